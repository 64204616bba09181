/*
 * Binds UIHueSatPicker's image and two handle views from its layout with ButterKnife. The
 * constructor fails if any id is missing, and unbind() clears the three fields. A second unbind()
 * throws, because target is set to null on the first call.
 */
package com.jalvomex.vidmakeditor.trump.utils.color_picker;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;

public class UIHueSatPicker_ViewBinding implements Unbinder {
  private UIHueSatPicker target;

  public UIHueSatPicker_ViewBinding(UIHueSatPicker target) {
    this(target, target);
  }

  public UIHueSatPicker_ViewBinding(UIHueSatPicker target, View source) {
    this.target = target;

    target.mIvHueSat = Utils.findRequiredViewAsType(source, R.id.iv_huesat, "field 'mIvHueSat'", ImageView.class);
    target.mViewHandleHue = Utils.findRequiredView(source, R.id.view_hue_position, "field 'mViewHandleHue'");
    target.mViewHandleSat = Utils.findRequiredView(source, R.id.view_sat_position, "field 'mViewHandleSat'");
  }

  @Override
  public void unbind() {
    UIHueSatPicker target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvHueSat = null;
    target.mViewHandleHue = null;
    target.mViewHandleSat = null;
  }
}
