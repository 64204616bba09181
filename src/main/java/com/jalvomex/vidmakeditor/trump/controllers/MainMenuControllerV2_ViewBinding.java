/*
 * Connects MainMenuControllerV2 to the main menu layout. The constructor stores seven views in the
 * controller's fields and sets debounced click listeners on the update-news, settings,
 * great-video, motion-photo and project-list buttons, keeping those five views here for unbind().
 * Only the update-news button is both a controller field and a listener target; the other four are
 * reachable only through this binding.
 */
package com.jalvomex.vidmakeditor.trump.controllers;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;

/**
 * Binds the main menu's views and its five buttons onto MainMenuControllerV2. unbind() clears the
 * listeners and the fields again.
 */
public final class MainMenuControllerV2_ViewBinding implements Unbinder {
  /**
   * Set once in the constructor and nulled by unbind(), which uses that null to detect a second
   * call.
   */
  private MainMenuControllerV2 target;

  /**
   * These are the views whose listeners unbind() must detach; settingsView, greatVideoView,
   * motionPhotoView and projectListView have no counterpart field on the controller.
   */
  private View updateNewsView;

  private View settingsView;

  private View greatVideoView;

  private View motionPhotoView;

  private View projectListView;

  public MainMenuControllerV2_ViewBinding(final MainMenuControllerV2 target, View source) {
    this.target = target;

    View view;
    target.llMyProjectArea = Utils.findRequiredViewAsType(source, R.id.my_projects_area, "field 'llMyProjectArea'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_update_news, "field 'btnUpdateNews' and method 'onBtnUpdateNews'");
    // The listener goes on the untyped view, and the controller field receives it only after
    // castView has checked that it is a Button.
    target.btnUpdateNews = Utils.castView(view, R.id.btn_update_news, "field 'btnUpdateNews'", Button.class);
    updateNewsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnUpdateNews();
      }
    });
    // The two video views and their containers are typed as VideoView and FrameLayout; a different
    // class at these ids throws during binding, with the field name in the message.
    target.containerGreatVideo = Utils.findRequiredViewAsType(source, R.id.fl_great_video_container, "field 'containerGreatVideo'", FrameLayout.class);
    target.videoViewGreatVideo = Utils.findRequiredViewAsType(source, R.id.videoview_great_video, "field 'videoViewGreatVideo'", VideoView.class);
    target.containerMotionPhoto = Utils.findRequiredViewAsType(source, R.id.fl_motion_photo_container, "field 'containerMotionPhoto'", FrameLayout.class);
    target.videoViewMotionPhoto = Utils.findRequiredViewAsType(source, R.id.videoview_motion_photo, "field 'videoViewMotionPhoto'", VideoView.class);
    target.rvProjectList = Utils.findRequiredViewAsType(source, R.id.rv_project_list, "field 'rvProjectList'", RecyclerView.class);
    // The four menu buttons below are bound by id only, so any view class is accepted for them.
    view = Utils.findRequiredView(source, R.id.btn_settings, "method 'onBtnSettings'");
    settingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnSettings();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_great_video, "method 'onBtnGreatVideo'");
    greatVideoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnGreatVideo();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_motion_photo, "method 'onBtnMotionPhoto'");
    motionPhotoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnMotionPhoto();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_project_list, "method 'onBtnProject'");
    projectListView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnProject();
      }
    });
  }

  @Override
  public void unbind() {
    MainMenuControllerV2 target = this.target;
    // Because target is cleared before anything else, a second call throws here instead of
    // repeating the work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llMyProjectArea = null;
    target.btnUpdateNews = null;
    target.containerGreatVideo = null;
    target.videoViewGreatVideo = null;
    target.containerMotionPhoto = null;
    target.videoViewMotionPhoto = null;
    target.rvProjectList = null;

    // Removing each listener drops the anonymous listener's reference to the controller before the
    // view field itself is cleared.
    updateNewsView.setOnClickListener(null);
    updateNewsView = null;
    settingsView.setOnClickListener(null);
    settingsView = null;
    greatVideoView.setOnClickListener(null);
    greatVideoView = null;
    motionPhotoView.setOnClickListener(null);
    motionPhotoView = null;
    projectListView.setOnClickListener(null);
    projectListView = null;
  }
}
