/*
 * Connects a MediaPreviewController to its layout: the constructor looks up the photo and video
 * views and wires the close button to onBtnClose, and unbind undoes each of those links.
 */
package com.jalvomex.vidmakeditor.trump.controllers;

import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;

public class MediaPreviewController_ViewBinding implements Unbinder {
  private MediaPreviewController target;

  /**
   * Holds the close button as a plain View so unbind can still reach it and detach its listener,
   * because the controller has no field for this button.
   */
  private View mBtnCloseView;

  public MediaPreviewController_ViewBinding(final MediaPreviewController target, View source) {
    this.target = target;

    target.mIvPhoto = Utils.findRequiredViewAsType(source, R.id.iv_photo, "field 'mIvPhoto'", ImageView.class);
    target.mVvVideo = Utils.findRequiredViewAsType(source, R.id.vv_video, "field 'mVvVideo'", VideoView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_close, "method 'onBtnClose'");
    mBtnCloseView = view;
    // The debouncing listener guards against rapid repeated taps and forwards an accepted tap to
    // the controller captured when the binding was built.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnClose();
      }
    });
  }

  @Override
  public void unbind() {
    MediaPreviewController target = this.target;
    // A second unbind fails here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvPhoto = null;
    target.mVvVideo = null;

    mBtnCloseView.setOnClickListener(null);
    mBtnCloseView = null;
  }
}
