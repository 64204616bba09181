/*
 * Connects the SWF transition submenu to its inflated layout by storing the transition item list
 * in the controller's field, and clears that field on unbind. The lookup requires the view to
 * exist as a RecyclerView. unbind may run once only; a second call throws.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.transition_menu;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;

public final class TransitionSWFSubmenuController_ViewBinding implements Unbinder {
  private TransitionSWFSubmenuController target;

  @UiThread
  public TransitionSWFSubmenuController_ViewBinding(TransitionSWFSubmenuController target,
      View source) {
    this.target = target;

    target.rvItems = Utils.findRequiredViewAsType(source, R.id.rv_trans_items, "field 'rvItems'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TransitionSWFSubmenuController target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvItems = null;
  }
}
