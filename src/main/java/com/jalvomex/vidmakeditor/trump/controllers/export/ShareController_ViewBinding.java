/*
 * Connects the share screen's views to a ShareController. The constructor looks up each view by id
 * in source, stores eight of them in the controller's fields, and attaches a debouncing click
 * listener to eight clickable views that forwards each tap to the matching onBtn method on the
 * controller. Each clickable view is also kept in its own field so that unbind can detach its
 * listener later. unbind is meant to run once after construction: it nulls the controller's view
 * fields and the listeners, and a second call throws.
 */
package com.jalvomex.vidmakeditor.trump.controllers.export;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvomex.swfinterface.SWFView;
import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.utils.ui.DRTextView;

public class ShareController_ViewBinding implements Unbinder {
  /**
   * Controller that receives the views and clicks. It is set to null in unbind, which is how a
   * repeated unbind is detected.
   */
  private ShareController target;

  /**
   * Each of these fields holds the clickable view for one id in the constructor, kept only so that
   * unbind can clear its listener.
   */
  private View view2131296466;

  private View view2131296498;

  private View view2131296480;

  private View view2131296479;

  private View view2131296336;

  private View view2131296359;

  private View view2131296468;

  private View view2131296503;

  /**
   * Utils.findRequiredView throws if an id is missing from source, so the layout must contain
   * every id used here. The quoted text names the field and method in that error message.
   */
  public ShareController_ViewBinding(final ShareController target, View source) {
    this.target = target;

    target.mVideoSaveTv = Utils.findRequiredViewAsType(source, R.id.tv_video_saved, "field 'mVideoSaveTv'", DRTextView.class);
    View view;
    // This view backs both a field and a click method, so it is found once and then cast to
    // ImageView with castView.
    view = Utils.findRequiredView(source, R.id.target_instagram, "field 'mIvInstagram' and method 'onBtnInstagram'");
    target.mIvInstagram = Utils.castView(view, R.id.target_instagram, "field 'mIvInstagram'", ImageView.class);
    view2131296466 = view;
    // DebouncingOnClickListener ignores repeat clicks until it re-enables itself on the main
    // thread, so a fast double tap calls onBtnInstagram only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnInstagram();
      }
    });
    view = Utils.findRequiredView(source, R.id.target_youtube, "field 'mIvYoutube' and method 'onBtnYouTube'");
    target.mIvYoutube = Utils.castView(view, R.id.target_youtube, "field 'mIvYoutube'", ImageView.class);
    view2131296498 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnYouTube();
      }
    });
    view = Utils.findRequiredView(source, R.id.target_facebook, "field 'mIvFacebook' and method 'onBtnFacebook'");
    target.mIvFacebook = Utils.castView(view, R.id.target_facebook, "field 'mIvFacebook'", ImageView.class);
    view2131296480 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnFacebook();
      }
    });
    view = Utils.findRequiredView(source, R.id.target_email, "field 'mIvEmail' and method 'onBtnEmail'");
    target.mIvEmail = Utils.castView(view, R.id.target_email, "field 'mIvEmail'", ImageView.class);
    view2131296479 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnEmail();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_preview, "field 'mBtnPreview' and method 'onBtnPreview'");
    target.mBtnPreview = Utils.castView(view, R.id.btn_preview, "field 'mBtnPreview'", ImageButton.class);
    view2131296336 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnPreview();
      }
    });
    // The indicator container and the indicator are fields only, with no click method, so no view
    // field is kept for them and unbind only nulls them.
    target.mIndicatorContainer = Utils.findRequiredViewAsType(source, R.id.container_indicator, "field 'mIndicatorContainer'", ViewGroup.class);
    target.mIndicator = Utils.findRequiredViewAsType(source, R.id.swf_indicator, "field 'mIndicator'", SWFView.class);
    // Back, home and others have only a click method. No controller field is set, but each view is
    // still kept so its listener can be removed.
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onBtnGoBack'");
    view2131296359 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnGoBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_home, "method 'onBtnGoHome'");
    view2131296468 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnGoHome();
      }
    });
    view = Utils.findRequiredView(source, R.id.target_others, "method 'onBtnOthers'");
    view2131296503 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnOthers();
      }
    });
  }

  @Override
  public void unbind() {
    ShareController target = this.target;
    // target is cleared before anything else, so a second call fails here instead of clearing the
    // views twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVideoSaveTv = null;
    target.mIvInstagram = null;
    target.mIvYoutube = null;
    target.mIvFacebook = null;
    target.mIvEmail = null;
    target.mBtnPreview = null;
    target.mIndicatorContainer = null;
    target.mIndicator = null;

    // Removing the listeners stops the views from holding callbacks that reference the controller
    // after unbind.
    view2131296466.setOnClickListener(null);
    view2131296466 = null;
    view2131296498.setOnClickListener(null);
    view2131296498 = null;
    view2131296480.setOnClickListener(null);
    view2131296480 = null;
    view2131296479.setOnClickListener(null);
    view2131296479 = null;
    view2131296336.setOnClickListener(null);
    view2131296336 = null;
    view2131296359.setOnClickListener(null);
    view2131296359 = null;
    view2131296468.setOnClickListener(null);
    view2131296468 = null;
    view2131296503.setOnClickListener(null);
    view2131296503 = null;
  }
}
