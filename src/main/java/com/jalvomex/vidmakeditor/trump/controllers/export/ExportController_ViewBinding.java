/*
 * Wires ExportController's export-option screen: resolution, frame-rate, format, duration and
 * alarm choices, the wait indicator, and the action buttons. The constructor finds each view by id
 * in source, casts it into the matching target field, and gives clickable views a ButterKnife
 * DebouncingOnClickListener that forwards to one target method. Each clickable view is also kept
 * in a private field here, so unbind() can null the target's fields and then clear every listener.
 * Construction must come first, and unbind() may run only once.
 */
package com.jalvomex.vidmakeditor.trump.controllers.export;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvomex.swfinterface.SWFView;
import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.utils.ruler_ui.RulerView;

/**
 * Binds ExportController's option views and click handlers; a missing id throws at once, naming
 * the field or method. unbind() works once.
 */
public class ExportController_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind(); unbind() uses it to detect a second call.
   */
  private ExportController target;

  /**
   * One field per view that received a listener, twenty-one in all; these are the only handles
   * unbind() uses to remove listeners. Plain display views have no entry here.
   */
  private View view_btn_cancel;
  private View view_btn_export;
  private View view_btn_format_gif;
  private View view_btn_format_video;
  private View view_view_resolution_option;
  private View view_resolution_low;
  private View view_resolution_medium;
  private View view_resolution_high;
  private View view_resolution_qhd;
  private View view_resolution_uhd;
  private View view_view_fps_option;
  private View view_fps_18;
  private View view_fps_24;
  private View view_fps_25;
  private View view_fps_30;
  private View view_view_time_option;
  private View view_btn_export_finish_alarm_on;
  private View view_btn_export_finish_alarm_off;
  private View view_btn_remove_ads;
  private View view_btn_test_1;
  private View view_btn_test_2;

  /**
   * Every lookup is required: a missing id or wrong view type throws from Utils immediately. The
   * description text names the field and method involved, so the failure points to the binding
   * that broke.
   */
  public ExportController_ViewBinding(final ExportController target, View source) {
    this.target = target;

    // One local is reused for each clickable view: found, cast into the target field, stored in a
    // view_ field, then given its listener.
    View view;
    view = Utils.findRequiredView(source, R.id.view_resolution_option, "field 'mResTitleView' and method 'onBtnResolutionOption'");
    target.mResTitleView = Utils.castView(view, R.id.view_resolution_option, "field 'mResTitleView'", ViewGroup.class);
    view_view_resolution_option = view;
    // The option-row handlers receive the clicked view itself, unlike the format, alarm and
    // resolution handlers, which take no argument.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnResolutionOption(p0);
      }
    });
    // The detail panel is only stored; it has no listener.
    target.mResDetailView = Utils.findRequiredViewAsType(source, R.id.view_resolution_detail, "field 'mResDetailView'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.view_fps_option, "field 'mFPSTitleView' and method 'onBtnFPSOption'");
    target.mFPSTitleView = Utils.castView(view, R.id.view_fps_option, "field 'mFPSTitleView'", ViewGroup.class);
    view_view_fps_option = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnFPSOption(p0);
      }
    });
    target.mFPSDetailView = Utils.findRequiredViewAsType(source, R.id.view_fps_detail, "field 'mFPSDetailView'", ViewGroup.class);
    // The format title row is stored without a listener; format changes come only from the video
    // and GIF buttons below.
    target.mFormatTitleView = Utils.findRequiredViewAsType(source, R.id.view_format_option, "field 'mFormatTitleView'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.view_time_option, "field 'mTimeTitleView' and method 'onBtnTimeOption'");
    target.mTimeTitleView = Utils.castView(view, R.id.view_time_option, "field 'mTimeTitleView'", ViewGroup.class);
    view_view_time_option = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnTimeOption(p0);
      }
    });
    // The duration ruler is a custom RulerView; the type check makes a layout using a different
    // class fail here.
    target.mRulerDuration = Utils.findRequiredViewAsType(source, R.id.ruler_duration, "field 'mRulerDuration'", RulerView.class);
    target.mRemoveAdsView = Utils.findRequiredViewAsType(source, R.id.view_remove_ads_option, "field 'mRemoveAdsView'", ViewGroup.class);
    // Video and GIF format buttons each call their own no-argument handler.
    view = Utils.findRequiredView(source, R.id.btn_format_video, "field 'mFormatVideoBtn' and method 'onBtnFormatVideo'");
    target.mFormatVideoBtn = Utils.castView(view, R.id.btn_format_video, "field 'mFormatVideoBtn'", Button.class);
    view_btn_format_video = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnFormatVideo();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_format_gif, "field 'mFormatGifBtn' and method 'onBtnFormatGIF'");
    target.mFormatGifBtn = Utils.castView(view, R.id.btn_format_gif, "field 'mFormatGifBtn'", Button.class);
    view_btn_format_gif = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnFormatGIF();
      }
    });
    target.mResSelectTv = Utils.findRequiredViewAsType(source, R.id.tv_current_resolution, "field 'mResSelectTv'", TextView.class);
    target.mTvCurrentFPS = Utils.findRequiredViewAsType(source, R.id.tv_current_fps, "field 'mTvCurrentFPS'", TextView.class);
    target.mTimeSelectTv = Utils.findRequiredViewAsType(source, R.id.tv_current_time, "field 'mTimeSelectTv'", TextView.class);
    target.mResolutionIconIv = Utils.findRequiredViewAsType(source, R.id.iv_icon_resolution, "field 'mResolutionIconIv'", ImageView.class);
    target.mTimeIconIv = Utils.findRequiredViewAsType(source, R.id.iv_icon_time, "field 'mTimeIconIv'", ImageView.class);
    // The alarm toggles are ImageViews, yet they get click listeners: off calls onBtnAlarmOff, on
    // calls onBtnAlarmOn.
    view = Utils.findRequiredView(source, R.id.btn_export_finish_alarm_off, "field 'mIvAlarmOff' and method 'onBtnAlarmOff'");
    target.mIvAlarmOff = Utils.castView(view, R.id.btn_export_finish_alarm_off, "field 'mIvAlarmOff'", ImageView.class);
    view_btn_export_finish_alarm_off = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnAlarmOff();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_export_finish_alarm_on, "field 'mIvAlarmOn' and method 'onBtnAlarmOn'");
    target.mIvAlarmOn = Utils.castView(view, R.id.btn_export_finish_alarm_on, "field 'mIvAlarmOn'", ImageView.class);
    view_btn_export_finish_alarm_on = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnAlarmOn();
      }
    });
    target.mTvRemoveAdsPrice = Utils.findRequiredViewAsType(source, R.id.tv_remove_ads_price, "field 'mTvRemoveAdsPrice'", TextView.class);
    // The wait container and its SWFView indicator are stored for the controller's use; neither is
    // clickable.
    target.mContainerWait = Utils.findRequiredViewAsType(source, R.id.container_wait, "field 'mContainerWait'", ViewGroup.class);
    target.mWaitIndicator = Utils.findRequiredViewAsType(source, R.id.view_indicator, "field 'mWaitIndicator'", SWFView.class);
    // Each resolution row calls its own no-argument handler, so the handler alone decides which
    // resolution is meant.
    view = Utils.findRequiredView(source, R.id.resolution_low, "field 'mResLowView' and method 'onBtnLowResolution'");
    target.mResLowView = Utils.castView(view, R.id.resolution_low, "field 'mResLowView'", ViewGroup.class);
    view_resolution_low = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnLowResolution();
      }
    });
    view = Utils.findRequiredView(source, R.id.resolution_medium, "field 'mResMediumView' and method 'onBtnMediumResolution'");
    target.mResMediumView = Utils.castView(view, R.id.resolution_medium, "field 'mResMediumView'", ViewGroup.class);
    view_resolution_medium = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnMediumResolution();
      }
    });
    view = Utils.findRequiredView(source, R.id.resolution_high, "field 'mResHighView' and method 'onBtnHighResolution'");
    target.mResHighView = Utils.castView(view, R.id.resolution_high, "field 'mResHighView'", ViewGroup.class);
    view_resolution_high = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnHighResolution();
      }
    });
    view = Utils.findRequiredView(source, R.id.resolution_qhd, "field 'mResQHDView' and method 'onBtnQHDResolution'");
    target.mResQHDView = Utils.castView(view, R.id.resolution_qhd, "field 'mResQHDView'", ViewGroup.class);
    view_resolution_qhd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnQHDResolution();
      }
    });
    // The id resolution_uhd feeds the field mResBestView and the handler onBtnBestResolution; the
    // UHD row goes by these names in the controller.
    view = Utils.findRequiredView(source, R.id.resolution_uhd, "field 'mResBestView' and method 'onBtnBestResolution'");
    target.mResBestView = Utils.castView(view, R.id.resolution_uhd, "field 'mResBestView'", ViewGroup.class);
    view_resolution_uhd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnBestResolution();
      }
    });
    // All four frame-rate rows share onBtnFPSItem and pass the clicked view, so the handler picks
    // the rate by which row it receives; a fifth rate needs a lookup and a stored view here too.
    view = Utils.findRequiredView(source, R.id.fps_18, "field 'mFPS18' and method 'onBtnFPSItem'");
    target.mFPS18 = Utils.castView(view, R.id.fps_18, "field 'mFPS18'", ViewGroup.class);
    view_fps_18 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnFPSItem(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fps_24, "field 'mFPS24' and method 'onBtnFPSItem'");
    target.mFPS24 = Utils.castView(view, R.id.fps_24, "field 'mFPS24'", ViewGroup.class);
    view_fps_24 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnFPSItem(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fps_25, "field 'mFPS25' and method 'onBtnFPSItem'");
    target.mFPS25 = Utils.castView(view, R.id.fps_25, "field 'mFPS25'", ViewGroup.class);
    view_fps_25 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnFPSItem(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fps_30, "field 'mFPS30' and method 'onBtnFPSItem'");
    target.mFPS30 = Utils.castView(view, R.id.fps_30, "field 'mFPS30'", ViewGroup.class);
    view_fps_30 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnFPSItem(p0);
      }
    });
    // Title and value text pairs for each resolution and frame-rate row; they are display-only and
    // get no listeners.
    target.mTvResLowTitle = Utils.findRequiredViewAsType(source, R.id.tv_resolution_low_title, "field 'mTvResLowTitle'", TextView.class);
    target.mTvResLowValue = Utils.findRequiredViewAsType(source, R.id.tv_resolution_low_value, "field 'mTvResLowValue'", TextView.class);
    target.mTvResMediumTitle = Utils.findRequiredViewAsType(source, R.id.tv_resolution_medium_title, "field 'mTvResMediumTitle'", TextView.class);
    target.mTvResMediumValue = Utils.findRequiredViewAsType(source, R.id.tv_resolution_medium_value, "field 'mTvResMediumValue'", TextView.class);
    target.mTvResHighTitle = Utils.findRequiredViewAsType(source, R.id.tv_resolution_high_title, "field 'mTvResHighTitle'", TextView.class);
    target.mTvResHighValue = Utils.findRequiredViewAsType(source, R.id.tv_resolution_high_value, "field 'mTvResHighValue'", TextView.class);
    // The resolution_uhd title and value views are stored as mTvRes4KTitle and mTvRes4KValue.
    target.mTvRes4KTitle = Utils.findRequiredViewAsType(source, R.id.tv_resolution_uhd_title, "field 'mTvRes4KTitle'", TextView.class);
    target.mTvRes4KValue = Utils.findRequiredViewAsType(source, R.id.tv_resolution_uhd_value, "field 'mTvRes4KValue'", TextView.class);
    target.mTvResQHDTitle = Utils.findRequiredViewAsType(source, R.id.tv_resolution_qhd_title, "field 'mTvResQHDTitle'", TextView.class);
    target.mTvResQHDValue = Utils.findRequiredViewAsType(source, R.id.tv_resolution_qhd_value, "field 'mTvResQHDValue'", TextView.class);
    target.mTvFPS18Title = Utils.findRequiredViewAsType(source, R.id.tv_fps_18_title, "field 'mTvFPS18Title'", TextView.class);
    target.mTvFPS18Value = Utils.findRequiredViewAsType(source, R.id.tv_fps_18_value, "field 'mTvFPS18Value'", TextView.class);
    target.mTvFPS24Title = Utils.findRequiredViewAsType(source, R.id.tv_fps_24_title, "field 'mTvFPS24Title'", TextView.class);
    target.mTvFPS24Value = Utils.findRequiredViewAsType(source, R.id.tv_fps_24_value, "field 'mTvFPS24Value'", TextView.class);
    target.mTvFPS25Title = Utils.findRequiredViewAsType(source, R.id.tv_fps_25_title, "field 'mTvFPS25Title'", TextView.class);
    target.mTvFPS25Value = Utils.findRequiredViewAsType(source, R.id.tv_fps_25_value, "field 'mTvFPS25Value'", TextView.class);
    target.mTvFPS30Title = Utils.findRequiredViewAsType(source, R.id.tv_fps_30_title, "field 'mTvFPS30Title'", TextView.class);
    target.mTvFPS30Value = Utils.findRequiredViewAsType(source, R.id.tv_fps_30_value, "field 'mTvFPS30Value'", TextView.class);
    target.mIvFPSIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon_fps, "field 'mIvFPSIcon'", ImageView.class);
    // The cancel, export, remove-ads and test buttons are method-only bindings: no target field is
    // set, and only this class keeps a reference, for unbind().
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onBtnCancel'");
    view_btn_cancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnCancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_export, "method 'onBtnExport'");
    view_btn_export = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnExport();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_remove_ads, "method 'onBtnRemoveAds'");
    view_btn_remove_ads = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnRemoveAds();
      }
    });
    // Both test buttons are required like every other view, so a layout without them fails to
    // bind.
    view = Utils.findRequiredView(source, R.id.btn_test_1, "method 'onBtnTest1'");
    view_btn_test_1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnTest1();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_test_2, "method 'onBtnTest2'");
    view_btn_test_2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnTest2();
      }
    });
  }

  @Override
  public void unbind() {
    ExportController target = this.target;
    // A second call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field the constructor set on the target is cleared, so the controller holds no views
    // after unbind.
    target.mResTitleView = null;
    target.mResDetailView = null;
    target.mFPSTitleView = null;
    target.mFPSDetailView = null;
    target.mFormatTitleView = null;
    target.mTimeTitleView = null;
    target.mRulerDuration = null;
    target.mRemoveAdsView = null;
    target.mFormatVideoBtn = null;
    target.mFormatGifBtn = null;
    target.mResSelectTv = null;
    target.mTvCurrentFPS = null;
    target.mTimeSelectTv = null;
    target.mResolutionIconIv = null;
    target.mTimeIconIv = null;
    target.mIvAlarmOff = null;
    target.mIvAlarmOn = null;
    target.mTvRemoveAdsPrice = null;
    target.mContainerWait = null;
    target.mWaitIndicator = null;
    target.mResLowView = null;
    target.mResMediumView = null;
    target.mResHighView = null;
    target.mResQHDView = null;
    target.mResBestView = null;
    target.mFPS18 = null;
    target.mFPS24 = null;
    target.mFPS25 = null;
    target.mFPS30 = null;
    target.mTvResLowTitle = null;
    target.mTvResLowValue = null;
    target.mTvResMediumTitle = null;
    target.mTvResMediumValue = null;
    target.mTvResHighTitle = null;
    target.mTvResHighValue = null;
    target.mTvRes4KTitle = null;
    target.mTvRes4KValue = null;
    target.mTvResQHDTitle = null;
    target.mTvResQHDValue = null;
    target.mTvFPS18Title = null;
    target.mTvFPS18Value = null;
    target.mTvFPS24Title = null;
    target.mTvFPS24Value = null;
    target.mTvFPS25Title = null;
    target.mTvFPS25Value = null;
    target.mTvFPS30Title = null;
    target.mTvFPS30Value = null;
    target.mIvFPSIcon = null;

    // No null checks are needed: each view_ field was set by a required lookup that would have
    // thrown. Each listener is detached before its reference is dropped.
    view_btn_cancel.setOnClickListener(null);
    view_btn_cancel = null;
    view_btn_export.setOnClickListener(null);
    view_btn_export = null;
    view_btn_format_gif.setOnClickListener(null);
    view_btn_format_gif = null;
    view_btn_format_video.setOnClickListener(null);
    view_btn_format_video = null;
    view_view_resolution_option.setOnClickListener(null);
    view_view_resolution_option = null;
    view_resolution_low.setOnClickListener(null);
    view_resolution_low = null;
    view_resolution_medium.setOnClickListener(null);
    view_resolution_medium = null;
    view_resolution_high.setOnClickListener(null);
    view_resolution_high = null;
    view_resolution_qhd.setOnClickListener(null);
    view_resolution_qhd = null;
    view_resolution_uhd.setOnClickListener(null);
    view_resolution_uhd = null;
    view_view_fps_option.setOnClickListener(null);
    view_view_fps_option = null;
    view_fps_18.setOnClickListener(null);
    view_fps_18 = null;
    view_fps_24.setOnClickListener(null);
    view_fps_24 = null;
    view_fps_25.setOnClickListener(null);
    view_fps_25 = null;
    view_fps_30.setOnClickListener(null);
    view_fps_30 = null;
    view_view_time_option.setOnClickListener(null);
    view_view_time_option = null;
    view_btn_export_finish_alarm_on.setOnClickListener(null);
    view_btn_export_finish_alarm_on = null;
    view_btn_export_finish_alarm_off.setOnClickListener(null);
    view_btn_export_finish_alarm_off = null;
    view_btn_remove_ads.setOnClickListener(null);
    view_btn_remove_ads = null;
    view_btn_test_1.setOnClickListener(null);
    view_btn_test_1 = null;
    view_btn_test_2.setOnClickListener(null);
    view_btn_test_2 = null;
  }
}
