/*
 * Binds TextStyleAngleControl's views by id. The background is looked up as AngleImageView, the
 * handle as ImageView and the four angle labels as plain views. There are no click bindings, so
 * unbind only nulls the fields, and it throws if called twice.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.deco_menu.text_style_submenu;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;

public class TextStyleAngleControl_ViewBinding implements Unbinder {
  private TextStyleAngleControl target;

  public TextStyleAngleControl_ViewBinding(TextStyleAngleControl target) {
    // The control inflates its own layout, so it serves as both the target and the root to search.
    this(target, target);
  }

  public TextStyleAngleControl_ViewBinding(TextStyleAngleControl target, View source) {
    this.target = target;

    target.mIvAngleBg = Utils.findRequiredViewAsType(source, R.id.iv_angle_control_bg, "field 'mIvAngleBg'", TextStyleAngleControl.AngleImageView.class);
    target.mIvHandle = Utils.findRequiredViewAsType(source, R.id.iv_handle, "field 'mIvHandle'", ImageView.class);
    target.mTvAngle0 = Utils.findRequiredView(source, R.id.tv_angle0, "field 'mTvAngle0'");
    target.mTvAngle90 = Utils.findRequiredView(source, R.id.tv_angle90, "field 'mTvAngle90'");
    target.mTvAngle180 = Utils.findRequiredView(source, R.id.tv_angle180, "field 'mTvAngle180'");
    target.mTvAngle270 = Utils.findRequiredView(source, R.id.tv_angle270, "field 'mTvAngle270'");
  }

  @Override
  public void unbind() {
    TextStyleAngleControl target = this.target;
    // A one-shot guard, since the target is nulled just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvAngleBg = null;
    target.mIvHandle = null;
    target.mTvAngle0 = null;
    target.mTvAngle90 = null;
    target.mTvAngle180 = null;
    target.mTvAngle270 = null;
  }
}
