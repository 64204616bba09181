/*
 * ButterKnife binding for DRImageTextButton. It looks up the icon, title and lock views, and wires
 * a click on R.id.button to onBtnClick through a DebouncingOnClickListener. The clicked view is
 * kept so that unbind can detach the listener and clear the bound fields, and a second unbind
 * throws.
 */
package com.jalvomex.vidmakeditor.trump.utils.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;

public class DRImageTextButton_ViewBinding implements Unbinder {
  private DRImageTextButton target;

  /**
   * Holds the view with the click listener, so unbind can remove it later.
   */
  private View view7f070108;

  public DRImageTextButton_ViewBinding(DRImageTextButton target) {
    this(target, target);
  }

  public DRImageTextButton_ViewBinding(final DRImageTextButton target, View source) {
    this.target = target;

    View view;
    target.mIconIv = Utils.findRequiredViewAsType(source, R.id.icon_iv, "field 'mIconIv'", ImageView.class);
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'mTitleTv'", TextView.class);
    target.mLockIcon = Utils.findRequiredViewAsType(source, R.id.lock_iv, "field 'mLockIcon'", ImageView.class);
    // Throws if the layout has no R.id.button; the message names onBtnClick as the method that
    // needs it.
    view = Utils.findRequiredView(source, R.id.button, "method 'onBtnClick'");
    view7f070108 = view;
    // The debouncing listener suppresses quick repeated clicks before calling onBtnClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBtnClick();
      }
    });
  }

  @Override
  public void unbind() {
    DRImageTextButton target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIconIv = null;
    target.mTitleTv = null;
    target.mLockIcon = null;

    // Removing the listener drops the anonymous class that refers to the button.
    view7f070108.setOnClickListener(null);
    view7f070108 = null;
  }
}
