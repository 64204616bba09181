/*
 * Looks up the four views by id in the bound layout and stores them in the controller's fields,
 * throwing if any id is missing or has the wrong type. unbind nulls the same fields and drops the
 * target.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;

/**
 * Binds the clip timeline's views. unbind reverses every binding.
 */
public class ClipTimelineController_ViewBinding implements Unbinder {
  private ClipTimelineController target;

  public ClipTimelineController_ViewBinding(ClipTimelineController target, View source) {
    this.target = target;

    target.mContainerClips = Utils.findRequiredViewAsType(source, R.id.container_clips, "field 'mContainerClips'", FrameLayout.class);
    target.mViewDimLeft = Utils.findRequiredView(source, R.id.view_dim_left, "field 'mViewDimLeft'");
    target.mViewDimRight = Utils.findRequiredView(source, R.id.view_dim_right, "field 'mViewDimRight'");
    target.mTvHelp = Utils.findRequiredViewAsType(source, R.id.tv_clip_help, "field 'mTvHelp'", TextView.class);
  }

  @Override
  public void unbind() {
    ClipTimelineController target = this.target;
    // A second unbind throws, because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContainerClips = null;
    target.mViewDimLeft = null;
    target.mViewDimRight = null;
    target.mTvHelp = null;
  }
}
