/*
 * ButterKnife binding for DRImageTextButton2. ButterKnife.bind in DRFrameLayout.init finds it by
 * name, with the button as both target and source. It looks up four required child views by id and
 * stores them in the button's fields; unbind clears them again.
 */
package com.jalvomex.vidmakeditor.trump.utils.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;

public class DRImageTextButton2_ViewBinding implements Unbinder {
  private DRImageTextButton2 target;

  public DRImageTextButton2_ViewBinding(DRImageTextButton2 target) {
    this(target, target);
  }

  public DRImageTextButton2_ViewBinding(DRImageTextButton2 target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or its view has another type; the
    // quoted field name appears in that error.
    target.mIvBg = Utils.findRequiredViewAsType(source, R.id.iv_bg, "field 'mIvBg'", ImageView.class);
    target.mIvIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'mIvIcon'", ImageView.class);
    target.mIvMarkIcon = Utils.findRequiredViewAsType(source, R.id.iv_mark_icon, "field 'mIvMarkIcon'", ImageView.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    DRImageTextButton2 target = this.target;
    // Unbinding a second time throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvBg = null;
    target.mIvIcon = null;
    target.mIvMarkIcon = null;
    target.mTvTitle = null;
  }
}
