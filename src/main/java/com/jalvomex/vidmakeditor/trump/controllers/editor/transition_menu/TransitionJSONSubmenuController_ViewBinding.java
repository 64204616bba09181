/*
 * Connects the JSON transition submenu to its inflated layout by looking up the duration ruler and
 * the transition item list and storing them in the controller's fields. unbind clears both fields
 * again. Each lookup requires its view to exist with the expected type, so a layout missing either
 * id fails during construction.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.transition_menu;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.utils.ruler_ui.RulerView;

public final class TransitionJSONSubmenuController_ViewBinding implements Unbinder {
  private TransitionJSONSubmenuController target;

  @UiThread
  public TransitionJSONSubmenuController_ViewBinding(TransitionJSONSubmenuController target,
      View source) {
    this.target = target;

    target.rulerDuration = Utils.findRequiredViewAsType(source, R.id.ruler_duration, "field 'rulerDuration'", RulerView.class);
    target.rvItems = Utils.findRequiredViewAsType(source, R.id.rv_trans_items, "field 'rvItems'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TransitionJSONSubmenuController target = this.target;
    // Unbinding works only once, because the target is cleared right after this check and a second
    // call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rulerDuration = null;
    target.rvItems = null;
  }
}
