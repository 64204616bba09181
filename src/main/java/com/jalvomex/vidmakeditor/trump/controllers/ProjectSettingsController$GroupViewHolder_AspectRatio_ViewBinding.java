/*
 * Binds the aspect-ratio group header holder in ProjectSettingsController. The constructor looks
 * up the one required TextView for the current ratio and writes it to the holder. unbind clears
 * that field and throws IllegalStateException if it is called a second time.
 */
package com.jalvomex.vidmakeditor.trump.controllers;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;

public class ProjectSettingsController$GroupViewHolder_AspectRatio_ViewBinding implements Unbinder {
  private ProjectSettingsController.GroupViewHolder_AspectRatio target;

  public ProjectSettingsController$GroupViewHolder_AspectRatio_ViewBinding(ProjectSettingsController.GroupViewHolder_AspectRatio target,
      View source) {
    this.target = target;

    target.mTvCurrentAspectRatio = Utils.findRequiredViewAsType(source, R.id.tv_current_aspect_ratio, "field 'mTvCurrentAspectRatio'", TextView.class);
  }

  @Override
  public void unbind() {
    ProjectSettingsController.GroupViewHolder_AspectRatio target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvCurrentAspectRatio = null;
  }
}
