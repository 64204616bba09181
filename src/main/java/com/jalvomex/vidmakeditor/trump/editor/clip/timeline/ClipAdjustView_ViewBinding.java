/*
 * Connects ClipAdjustView to the three containers and four icon views in its own inflated layout,
 * and detaches them again on unbind.
 */
package com.jalvomex.vidmakeditor.trump.editor.clip.timeline;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.utils.ui.PerformClickFrameLayout;

public class ClipAdjustView_ViewBinding implements Unbinder {
  private ClipAdjustView target;

  /**
   * A custom view binds its own children, so the view itself is the lookup source.
   */
  public ClipAdjustView_ViewBinding(ClipAdjustView target) {
    this(target, target);
  }

  public ClipAdjustView_ViewBinding(ClipAdjustView target, View source) {
    this.target = target;

    // Each required lookup throws if the ID is absent, and the typed form also throws if the view
    // has another class. The four icons are taken as plain View with no cast.
    target.mRightContainer = Utils.findRequiredViewAsType(source, R.id.right_container, "field 'mRightContainer'", PerformClickFrameLayout.class);
    target.mLeftContainer = Utils.findRequiredViewAsType(source, R.id.left_container, "field 'mLeftContainer'", PerformClickFrameLayout.class);
    target.mBodyContainer = Utils.findRequiredViewAsType(source, R.id.body_container, "field 'mBodyContainer'", FrameLayout.class);
    target.mIvLeftExpand = Utils.findRequiredView(source, R.id.iv_left_expand, "field 'mIvLeftExpand'");
    target.mIvLeftShrink = Utils.findRequiredView(source, R.id.iv_left_shrink, "field 'mIvLeftShrink'");
    target.mIvRightExpand = Utils.findRequiredView(source, R.id.iv_right_expand, "field 'mIvRightExpand'");
    target.mIvRightShrink = Utils.findRequiredView(source, R.id.iv_right_shrink, "field 'mIvRightShrink'");
  }

  @Override
  public void unbind() {
    ClipAdjustView target = this.target;
    // A second unbind throws instead of silently doing nothing. The target is cleared before its
    // fields are, so the binding keeps no reference to the view.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRightContainer = null;
    target.mLeftContainer = null;
    target.mBodyContainer = null;
    target.mIvLeftExpand = null;
    target.mIvLeftShrink = null;
    target.mIvRightExpand = null;
    target.mIvRightShrink = null;
  }
}
