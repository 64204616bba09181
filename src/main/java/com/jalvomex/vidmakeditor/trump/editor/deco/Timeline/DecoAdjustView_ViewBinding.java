/*
 * Finds DecoAdjustView's mover button, border and two adjust handles by id in the source view and
 * assigns them to its fields; unbind clears those fields again.
 */
package com.jalvomex.vidmakeditor.trump.editor.deco.Timeline;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;

public class DecoAdjustView_ViewBinding implements Unbinder {
  private DecoAdjustView target;

  public DecoAdjustView_ViewBinding(DecoAdjustView target) {
    this(target, target);
  }

  public DecoAdjustView_ViewBinding(DecoAdjustView target, View source) {
    this.target = target;

    // Each lookup throws if the view is missing or of another type, naming the field in the
    // message, so a layout lacking one of these ids fails at bind time.
    target.mBtnMover = Utils.findRequiredViewAsType(source, R.id.btn_mover, "field 'mBtnMover'", ImageButton.class);
    target.mBorder = Utils.findRequiredViewAsType(source, R.id.fl_border, "field 'mBorder'", FrameLayout.class);
    target.mLeftAdjustView = Utils.findRequiredViewAsType(source, R.id.left_adjust, "field 'mLeftAdjustView'", ImageButton.class);
    target.mRightAdjustView = Utils.findRequiredViewAsType(source, R.id.right_adjust, "field 'mRightAdjustView'", ImageButton.class);
  }

  @Override
  public void unbind() {
    DecoAdjustView target = this.target;
    // Unbinding twice throws, since target is null after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnMover = null;
    target.mBorder = null;
    target.mLeftAdjustView = null;
    target.mRightAdjustView = null;
  }
}
