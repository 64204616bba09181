/*
 * Implements the Butter Knife Unbinder for DecoDurationBase: it looks up the four child views in a
 * source view and assigns them to the target's fields, and unbind sets them back to null.
 */
package com.jalvomex.vidmakeditor.trump.editor.deco.Timeline;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.utils.ui.PerformClickFrameLayout;

public class DecoDurationBase_ViewBinding implements Unbinder {
  private DecoDurationBase target;

  public DecoDurationBase_ViewBinding(DecoDurationBase target) {
    // Uses the view itself as the root to search.
    this(target, target);
  }

  public DecoDurationBase_ViewBinding(DecoDurationBase target, View source) {
    this.target = target;

    // Each required lookup fails with an exception when the id is missing or the view has the
    // wrong type, so the layout must contain all four.
    target.mActionFrameContainer = Utils.findRequiredViewAsType(source, R.id.action_frame_container, "field 'mActionFrameContainer'", FrameLayout.class);
    target.mBodyView = Utils.findRequiredViewAsType(source, R.id.body_view, "field 'mBodyView'", PerformClickFrameLayout.class);
    target.mBtnSelect = Utils.findRequiredViewAsType(source, R.id.btn_select, "field 'mBtnSelect'", Button.class);
    target.mSeparator = Utils.findRequiredView(source, R.id.v_separator, "field 'mSeparator'");
  }

  @Override
  public void unbind() {
    DecoDurationBase target = this.target;
    // A second unbind throws because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mActionFrameContainer = null;
    target.mBodyView = null;
    target.mBtnSelect = null;
    target.mSeparator = null;
  }
}
