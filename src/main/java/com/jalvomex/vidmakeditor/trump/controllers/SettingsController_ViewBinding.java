/*
 * Binds SettingsController to its inflated layout. One TextView for the version text is stored in
 * the controller. Ten clickable items each get a debounced listener that forwards the click to a
 * controller method. Eight of those handlers receive the clicked view, while onItemVisitYouTube
 * and onItemPrivacyPolicy are called with no argument. The item views are held here only so unbind
 * can remove their listeners, and unbind may run only once.
 */
package com.jalvomex.vidmakeditor.trump.controllers;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;

public final class SettingsController_ViewBinding implements Unbinder {
  private SettingsController target;

  private View backView;

  private View storeView;

  private View restoreView;

  private View reviewView;

  private View facebookView;

  private View instagramView;

  private View youtubeView;

  private View emailView;

  private View privacyView;

  private View exitView;

  public SettingsController_ViewBinding(final SettingsController target, View source) {
    this.target = target;

    View view;
    // Only the version label is written into the controller; none of the ten clickable items is
    // stored there.
    target.mTextAppVersionInfo = Utils.findRequiredViewAsType(source, R.id.text_app_version_code, "field 'mTextAppVersionInfo'", TextView.class);
    // Each item follows the find, keep, listen sequence. A missing ID throws IllegalStateException
    // naming the handler method, and the kept view is what unbind later clears.
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onBtnBack'");
    backView = view;
    // Debounced, so rapid taps are collapsed and onBtnBack receives the tapped view once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnBack(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_item_store, "method 'onItemStore'");
    storeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemStore(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_item_restore, "method 'onItemRestore'");
    restoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemRestore(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_item_review, "method 'onItemReview'");
    reviewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemReview(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_item_visit_facebook, "method 'onItemVisitFacebook'");
    facebookView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemVisitFacebook(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_item_visit_insta, "method 'onItemVisitInstagram'");
    instagramView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemVisitInstagram(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_item_visit_youtube, "method 'onItemVisitYouTube'");
    youtubeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Called without the view, unlike most handlers here, so onItemVisitYouTube must keep a
        // parameterless signature.
        target.onItemVisitYouTube();
      }
    });
    view = Utils.findRequiredView(source, R.id.view_item_send_email, "method 'onItemSendMail'");
    emailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemSendMail(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_item_privacy, "method 'onItemPrivacyPolicy'");
    privacyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Also called with no argument, so onItemPrivacyPolicy must take no parameters.
        target.onItemPrivacyPolicy();
      }
    });
    view = Utils.findRequiredView(source, R.id.view_item_exit, "method 'onItemAppQuit'");
    exitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemAppQuit(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // target is nulled before the work begins, so a second unbind throws instead of touching
    // cleared fields.
    SettingsController target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The version label is the only controller field this binding writes, so it is the only one
    // cleared.
    target.mTextAppVersionInfo = null;

    // Each listener is removed before its view reference is dropped; skipping one would leave that
    // view holding the controller through the anonymous listener.
    backView.setOnClickListener(null);
    backView = null;
    storeView.setOnClickListener(null);
    storeView = null;
    restoreView.setOnClickListener(null);
    restoreView = null;
    reviewView.setOnClickListener(null);
    reviewView = null;
    facebookView.setOnClickListener(null);
    facebookView = null;
    instagramView.setOnClickListener(null);
    instagramView = null;
    youtubeView.setOnClickListener(null);
    youtubeView = null;
    emailView.setOnClickListener(null);
    emailView = null;
    privacyView.setOnClickListener(null);
    privacyView = null;
    exitView.setOnClickListener(null);
    exitView = null;
  }
}
