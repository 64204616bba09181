/*
 * Binds and releases the eight views of a project grid cell. The constructor looks each view up by
 * id in the source view and assigns it to the matching field of the holder, and unbind clears
 * those fields again.
 */
package com.jalvomex.vidmakeditor.trump.controllers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;

public class ProjectListController$ProjectItemViewHolder_ViewBinding implements Unbinder {
  private ProjectListController.ProjectItemViewHolder target;

  /**
   * Each lookup is required, so the source layout must contain all eight ids with the listed view
   * types. The quoted field name is passed along as the label for the lookup's error message.
   */
  public ProjectListController$ProjectItemViewHolder_ViewBinding(ProjectListController.ProjectItemViewHolder target, View source) {
    this.target = target;

    target.mIvFish = Utils.findRequiredViewAsType(source, R.id.iv_fish, "field 'mIvFish'", ImageView.class);
    target.mProjectContainer = Utils.findRequiredViewAsType(source, R.id.project_container, "field 'mProjectContainer'", ViewGroup.class);
    target.mIvThumbnail = Utils.findRequiredViewAsType(source, R.id.iv_thumbnail, "field 'mIvThumbnail'", ImageView.class);
    target.mIvType = Utils.findRequiredViewAsType(source, R.id.iv_project_type, "field 'mIvType'", ImageView.class);
    target.mTvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'mTvDate'", TextView.class);
    target.mTvDuration = Utils.findRequiredViewAsType(source, R.id.tv_duration, "field 'mTvDuration'", TextView.class);
    target.mTvDisplayName = Utils.findRequiredViewAsType(source, R.id.tv_display_name, "field 'mTvDisplayName'", TextView.class);
    target.mCheckIv = Utils.findRequiredViewAsType(source, R.id.iv_check, "field 'mCheckIv'", ImageView.class);
  }

  @Override
  public void unbind() {
    ProjectListController.ProjectItemViewHolder target = this.target;
    // A second call to unbind throws because the first call nulled target. The holder is copied to
    // a local first so its fields can still be cleared after the field is nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvFish = null;
    target.mProjectContainer = null;
    target.mIvThumbnail = null;
    target.mIvType = null;
    target.mTvDate = null;
    target.mTvDuration = null;
    target.mTvDisplayName = null;
    target.mCheckIv = null;
  }
}
