/*
 * Binds the photo-duration group holder in ProjectSettingsController. The constructor finds the
 * required RulerView and stores it in the holder, throwing IllegalStateException if the view is
 * absent or of another class. unbind nulls the field and rejects a second call with
 * IllegalStateException.
 */
package com.jalvomex.vidmakeditor.trump.controllers;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.utils.ruler_ui.RulerView;

public class ProjectSettingsController$GroupViewHolder_PhotoDuration_ViewBinding implements Unbinder {
  private ProjectSettingsController.GroupViewHolder_PhotoDuration target;

  public ProjectSettingsController$GroupViewHolder_PhotoDuration_ViewBinding(ProjectSettingsController.GroupViewHolder_PhotoDuration target,
      View source) {
    this.target = target;

    target.mRulerPhotoDuration = Utils.findRequiredViewAsType(source, R.id.ruler_photo_duration, "field 'mRulerPhotoDuration'", RulerView.class);
  }

  @Override
  public void unbind() {
    ProjectSettingsController.GroupViewHolder_PhotoDuration target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRulerPhotoDuration = null;
  }
}
