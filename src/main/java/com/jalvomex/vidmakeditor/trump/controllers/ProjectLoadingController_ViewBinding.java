/*
 * Binds the three views that ProjectLoadingController uses: the SWF indicator, the progress bar
 * and the progress text, each found by id and checked for type. No click listeners are set, so
 * unbind only clears these fields and the target reference, and it fails if called twice.
 */
package com.jalvomex.vidmakeditor.trump.controllers;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvomex.swfinterface.SWFView;
import com.jalvomex.vidmakeditor.trump.R;

public class ProjectLoadingController_ViewBinding implements Unbinder {
  private ProjectLoadingController target;

  public ProjectLoadingController_ViewBinding(ProjectLoadingController target, View source) {
    this.target = target;

    target.mViewIndicator = Utils.findRequiredViewAsType(source, R.id.view_indicator, "field 'mViewIndicator'", SWFView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_loading, "field 'mProgressBar'", ProgressBar.class);
    target.mTvProgress = Utils.findRequiredViewAsType(source, R.id.tv_progress, "field 'mTvProgress'", TextView.class);
  }

  @Override
  public void unbind() {
    ProjectLoadingController target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewIndicator = null;
    target.mProgressBar = null;
    target.mTvProgress = null;
  }
}
