/*
 * Runs the export settings screen, where the user picks output format, resolution, frame rate and,
 * for motion photos, a duration. Every choice goes into one ExportInfo that the video generation
 * and share screens receive. On the first view binding a wait indicator stays up while a
 * background thread probes the device and caps the resolution, first by opening a real AVC encoder
 * and decoders, then by project length. Defaults and option rows are filled in only after that
 * probe. Export may pass through an interstitial ad screen before the generation screen, which is
 * replaced by the share screen when it completes.
 */
package com.jalvomex.vidmakeditor.trump.controllers.export;

import android.app.Activity;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bluelinelabs.conductor.RouterTransaction;
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler;
import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler;
import com.jalvomex.swfinterface.SWFController;
import com.jalvomex.swfinterface.SWFView;
import com.jalvomex.vidmakeditor.trump.Answers.AnswersHelper;
import com.jalvomex.vidmakeditor.trump.AppConfig;
import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.controllers.StoreController3;
import com.jalvomex.vidmakeditor.trump.controllers.base.TAControllerBase;
import com.jalvomex.vidmakeditor.trump.controllers.utils.DialogController;
import com.jalvomex.vidmakeditor.trump.controllers.utils.ProjectHelper;
import com.jalvomex.vidmakeditor.trump.export_ui.ExportInfo;
import com.jalvomex.vidmakeditor.trump.inapp.IAPProduct;
import com.jalvomex.vidmakeditor.trump.utils.ruler_ui.RulerView;
import com.jalvomex.vidmakeditor.trump.utils.test_automation.TACommand;
import com.jalvomex.vidmakeditor.trump.utils.test_automation.TAScriptEngine;
import com.jalvomex.vidmakeditor.trump.utils.test_automation.VLTAUnit;
import com.syletia.vimomodule.VMMediaFramework.VMMediaBase;
import com.syletia.vimomodule.VMMediaFramework.composition.items.VMVideoItem;
import com.syletia.vimomodule.VMMediaFramework.composition.playUnits.VLPlayUnitVideo;
import com.syletia.vimomodule.base_definitions.VimoModuleConfig;
import com.syletia.vimomodule.clip.VisualClip;
import com.syletia.vimomodule.project.Project;
import com.syletia.vimomodule.renderer.VideoRendererGL;
import com.syletia.vimomodule.resourceManager.DecoManagerFacade;
import com.syletia.vimomodule.utils.AnimationHelper;
import com.syletia.vimomodule.utils.TestAudioPlayer;
import com.syletia.vimomodule.utils.VMMediaHelper;
import com.syletia.vimoutil.time.CMTime;
import com.syletia.vimoutil.util.CGSize;

import java.util.Locale;
import java.util.Random;

public class ExportController extends TAControllerBase {
    /**
     * Opacity for video resolution rows that supportVideoResMode rejects; the rows stay visible,
     * and the medium to UHD tap handlers ignore taps on them.
     */
    private static final float DISABLED_ALPHA = 0.3f;

    @BindView(R.id.view_resolution_option)
    protected ViewGroup mResTitleView;
    @BindView(R.id.view_resolution_detail)
    protected ViewGroup mResDetailView;
    @BindView(R.id.view_fps_option)
    protected ViewGroup mFPSTitleView;
    @BindView(R.id.view_fps_detail)
    protected ViewGroup mFPSDetailView;
    @BindView(R.id.view_format_option)
    protected ViewGroup mFormatTitleView;
    @BindView(R.id.view_time_option)
    protected ViewGroup mTimeTitleView;
    @BindView(R.id.ruler_duration)
    protected RulerView mRulerDuration;
    @BindView(R.id.view_remove_ads_option)
    protected ViewGroup mRemoveAdsView;

    @BindView(R.id.btn_format_video)
    protected Button mFormatVideoBtn;
    @BindView(R.id.btn_format_gif)
    protected Button mFormatGifBtn;

    @BindView(R.id.tv_current_resolution)
    protected TextView mResSelectTv;
    @BindView(R.id.tv_current_fps)
    protected TextView mTvCurrentFPS;
    @BindView(R.id.tv_current_time)
    protected TextView mTimeSelectTv;
    @BindView(R.id.iv_icon_resolution)
    protected ImageView mResolutionIconIv;
    @BindView(R.id.iv_icon_time)
    protected ImageView mTimeIconIv;

    @BindView(R.id.btn_export_finish_alarm_off)
    protected ImageView mIvAlarmOff;
    @BindView(R.id.btn_export_finish_alarm_on)
    protected ImageView mIvAlarmOn;

    @BindView(R.id.tv_remove_ads_price)
    protected TextView mTvRemoveAdsPrice;

    @BindView(R.id.container_wait)
    protected ViewGroup mContainerWait;
    @BindView(R.id.view_indicator)
    protected SWFView mWaitIndicator;

    @BindView(R.id.resolution_low)
    protected ViewGroup mResLowView;
    @BindView(R.id.resolution_medium)
    protected ViewGroup mResMediumView;
    @BindView(R.id.resolution_high)
    protected ViewGroup mResHighView;
    @BindView(R.id.resolution_qhd)
    protected ViewGroup mResQHDView;
    @BindView(R.id.resolution_uhd)
    protected ViewGroup mResBestView;

    @BindView(R.id.fps_18)
    protected ViewGroup mFPS18;
    @BindView(R.id.fps_24)
    protected ViewGroup mFPS24;
    @BindView(R.id.fps_25)
    protected ViewGroup mFPS25;
    @BindView(R.id.fps_30)
    protected ViewGroup mFPS30;

    @BindView(R.id.tv_resolution_low_title)
    protected TextView mTvResLowTitle;
    @BindView(R.id.tv_resolution_low_value)
    protected TextView mTvResLowValue;
    @BindView(R.id.tv_resolution_medium_title)
    protected TextView mTvResMediumTitle;
    @BindView(R.id.tv_resolution_medium_value)
    protected TextView mTvResMediumValue;
    @BindView(R.id.tv_resolution_high_title)
    protected TextView mTvResHighTitle;
    @BindView(R.id.tv_resolution_high_value)
    protected TextView mTvResHighValue;
    @BindView(R.id.tv_resolution_uhd_title)
    protected TextView mTvRes4KTitle;
    @BindView(R.id.tv_resolution_uhd_value)
    protected TextView mTvRes4KValue;
    @BindView(R.id.tv_resolution_qhd_title)
    protected TextView mTvResQHDTitle;
    @BindView(R.id.tv_resolution_qhd_value)
    protected TextView mTvResQHDValue;

    @BindView(R.id.tv_fps_18_title)
    protected TextView mTvFPS18Title;
    @BindView(R.id.tv_fps_18_value)
    protected TextView mTvFPS18Value;
    @BindView(R.id.tv_fps_24_title)
    protected TextView mTvFPS24Title;
    @BindView(R.id.tv_fps_24_value)
    protected TextView mTvFPS24Value;
    @BindView(R.id.tv_fps_25_title)
    protected TextView mTvFPS25Title;
    @BindView(R.id.tv_fps_25_value)
    protected TextView mTvFPS25Value;
    @BindView(R.id.tv_fps_30_title)
    protected TextView mTvFPS30Title;
    @BindView(R.id.tv_fps_30_value)
    protected TextView mTvFPS30Value;

    @BindView(R.id.iv_icon_fps)
    protected ImageView mIvFPSIcon;

    /**
     * Lookup arrays rebuilt on every view bind. The resolution arrays run low, medium, high, QHD,
     * UHD, so index i matches resolution mode i. The three option arrays share one index per
     * option row for arrangeUI.
     */
    private TextView[] mTvResTitles;
    private TextView[] mTvResValues;
    private ViewGroup[] mVOptionTitles;
    private ViewGroup[] mVOptionDetails;
    private ImageView[] mIvBulletIcon;
    private TextView[] mTvFPSTitles;
    private TextView[] mTvFPSValues;

    /**
     * Handle from SoundPool.load for the finish alarm preview, reloaded each time the view is
     * bound.
     */
    private int mSoundId;
    //instance data
    private Project mProject = null;
    /**
     * Passed by reference to VideoGenerationController and ShareController, so the values set here
     * are the ones they use.
     */
    private ExportInfo mExportInfo;
    private boolean mIsMotionPhoto;
    private boolean mIsGreatVideo;
    private SWFController mWaitSwfControl = null;
    private SWFController mWatermarkOnControl = null;
    private SWFController mWatermarkOffControl = null;
    private SoundPool mSoundPool;
    /**
     * Set once the background probe and default setup have run; it lives on the controller, so a
     * rebuilt view skips probing and shows the kept choices.
     */
    private boolean mIsConfigured = false;

    //region Life Cycle
    public ExportController(Project projectToExport) {
        super();
        mProject = projectToExport;
        // compareTo returning 0 means an exact string match, so each flag is true only for that
        // exact project type string.
        mIsMotionPhoto = mProject.getType().compareTo("motion_photo") == 0;
        mIsGreatVideo = mProject.getType().compareTo("great_video") == 0;
        // Created per controller and released in onDestroy, so the pool outlives every view
        // rebuild, unlike the bound views.
        mSoundPool = new SoundPool.Builder()
            .build();
        mExportInfo = new ExportInfo(mProject.getAspectRatio());
    }

    /**
     * Passes args to the base class and assigns none of this class's own fields.
     */
    public ExportController(Bundle args) {
        super(args);
    }

    @Override
    protected void onViewBound(View view) {
        super.onViewBound(view);
        AnswersHelper.currentContentView(AnswersHelper.EXPORT);
        // Builds the arrays that configureUI_Part2, setResolution and setFPS index, so it must run
        // before either branch below.
        configureUI_Part1();
        setupWaitScreen();
        // The settings are made once per screen: a view rebuilt on rotation shows the choices
        // already made, which the generation and share screens read from the same ExportInfo.
        if (mIsConfigured) {
            configureUI_Part2();
            hideWaitScreen();
            return;
        }
        showWaitScreen();

        // Codec probing runs off the UI thread. setupConfig and configureUI_Part2 run only in its
        // callback because they read the maximum resolution mode it computes, so the wait screen
        // stays up until then. It starts once the view is attached: the thread drops its callback
        // while getView() is still null, as it is until this method returns.
        view.post(() -> checkDeviceInBackground(() -> {
            setupConfig();
            mIsConfigured = true;
            configureUI_Part2();
            hideWaitScreen();
        }));
    }

    @Override
    protected void onDestroyView(View view) {
        // Releases only per-view resources; the sound pool and export settings belong to the
        // controller and are kept.
        releaseWaitScreen();

        if (mWatermarkOnControl != null) {
            mWatermarkOnControl.destroy();
        }
        mWatermarkOnControl = null;
        if (mWatermarkOffControl != null) {
            mWatermarkOffControl.destroy();
        }
        mWatermarkOffControl = null;
        mRulerDuration.destroy();
        super.onDestroyView(view);
    }

    @Override
    protected void onDestroy() {
        // Freed here, not in onDestroyView, because the pool was made in the constructor and is
        // shared by every view instance.
        mSoundPool.release();
        mSoundPool = null;
        super.onDestroy();
    }

    @Override
    protected void onAttach(View view) {
        super.onAttach(view);
        // Refreshes the remove-ads row each time the screen is attached again, for example after
        // the store or ad screen is popped.
        update();
    }

    @Override
    protected void onDetach(View view) {
        super.onDetach(view);
    }

    /**
     * Picks defaults from the probed maximum: max 1 gives 1, and max 2, 3 or 4 all give 2, so the
     * default never goes above mode 2. Any other value, including 0, gives 0. This overwrites the
     * current mode the probe thread also set to the maximum.
     */
    private void setupConfig() {

        // Format 0 is the value onBtnFormatVideo passes, so the screen opens on video.
        mExportInfo.mMediaFormat = 0;
        switch (mExportInfo.mVideoMaxResMode) {
            case 1:
                mExportInfo.mVideoCurResMode = 1;
                break;
            case 2:
                mExportInfo.mVideoCurResMode = 2;
                break;
            case 3:
                mExportInfo.mVideoCurResMode = 2;
                break;
            case 4:
                mExportInfo.mVideoCurResMode = 2;
                break;
            default:
                mExportInfo.mVideoCurResMode = 0;
                break;
        }
        mExportInfo.mGIFCurResMode = 1;
        // Called after both resolution modes are set so the derived output size reflects them.
        mExportInfo.updateOutputSize();
        mExportInfo.mVideoFPS = 30;
        // Starting duration in seconds, already inside the 1 to 30 range updateDuration clamps to.
        mExportInfo.mDuration = 5.0f;
    }
    //endregion

    //region UI Configuration
    private void configureUI_Part1() {

        mVOptionTitles = new ViewGroup[] {
                mResTitleView,
                mFPSTitleView,
                mTimeTitleView,};
        mVOptionDetails = new ViewGroup[] {
                mResDetailView,
                mFPSDetailView,
                mRulerDuration,};
        mIvBulletIcon = new ImageView[] {
                mResolutionIconIv,
                mIvFPSIcon,
                mTimeIconIv,};

        mTvResTitles = new TextView[] {
                mTvResLowTitle,
                mTvResMediumTitle,
                mTvResHighTitle,
                mTvResQHDTitle,
                mTvRes4KTitle,
        };
        mTvResValues = new TextView[] {
                mTvResLowValue,
                mTvResMediumValue,
                mTvResHighValue,
                mTvResQHDValue,
                mTvRes4KValue,
        };

        mTvFPSTitles = new TextView[] {
                mTvFPS18Title,
                mTvFPS24Title,
                mTvFPS25Title,
                mTvFPS30Title,
        };

        mTvFPSValues = new TextView[] {
                mTvFPS18Value,
                mTvFPS24Value,
                mTvFPS25Value,
                mTvFPS30Value,
        };

        // The format and time rows apply only to motion photos; other projects export video with
        // no duration choice.
        if (mIsMotionPhoto) {
            mFormatTitleView.setVisibility(View.VISIBLE);
            mTimeTitleView.setVisibility(View.VISIBLE);
        } else {
            mFormatTitleView.setVisibility(View.GONE);
            mTimeTitleView.setVisibility(View.GONE);
        }

        mSoundId = mSoundPool.load(getApplicationContext(), R.raw.export_finish_alarm, 1);
    }

    private void configureUI_Part2() {
        if (mIsMotionPhoto) {
            // Only the in-progress callback acts, so the duration label and ExportInfo track the
            // ruler while it is dragged.
            mRulerDuration.setDelegate(new RulerView.Delegate() {
                @Override
                public void Ruler_willChangeValue(RulerView rv, float value) {
                }

                @Override
                public void Ruler_didChangeValue(RulerView rv, float value) {

                }

                @Override
                public void Ruler_isChangingValue(RulerView rv, float value) {
                    // set duration
                    setMotionPhotoDuration(value);
                }

            });

            // Clamps the stored duration and pushes it into the ruler before the rest of the UI is
            // applied.
            updateDuration();
        }
        // Order matters: setResolution writes the video or GIF mode depending on the current
        // format, so the format is applied first.
        setMediaFormat(mExportInfo.mMediaFormat);
        setResolution(mExportInfo.mVideoCurResMode);
        setFPS(mExportInfo.mVideoFPS);

        initAlarmUI();
        updateRemoveAdsOption();
        update();
    }
    //endregion

    //region System Event Handlers

    @Override
    public boolean handleBack() {
        return super.handleBack();
    }

    //endregion

    //region Event Handlers
    @OnClick(R.id.btn_cancel)
    protected void onBtnCancel() {
        popCurrentControllerFromMainRouter();
    }

    @OnClick(R.id.btn_export)
    protected void onBtnExport() {
        // Without the remove-ads purchase, the interstitial screen is pushed first, and its
        // completion replaces it with the generation screen. Back from generation then returns
        // here, not to the ad.
        if (!IAPProduct.shared().purchasedRemoveAds()) {
            ExportInterAdController interController = new ExportInterAdController(new ExportInterAdController.Delegate() {
                @Override
                public void onComplete(ExportInterAdController me) {
                    showVideoGenerationScreen(true);
                }
            });

            pushControllerOnMainRouter(RouterTransaction
                .with(interController)
                .pushChangeHandler(new HorizontalChangeHandler(false))
                .popChangeHandler(new FadeChangeHandler()));
        } else {
            showVideoGenerationScreen(false);
        }
    }

    /**
     * isReplaceOnStack is true when the generation screen should take the place of the ad screen
     * on top, and false when it is pushed over this screen.
     */
    private void showVideoGenerationScreen(boolean isReplaceOnStack) {

        if (mIsMotionPhoto) {
            // The chosen duration in seconds is written into the project before generation. Both
            // completion and cancel reset it to VimoModuleConfig.MOTION_PHOTO_DEFAULT_PLAY_TIME,
            // so the change lasts only for this export.
            ProjectHelper.setMotionPhotoDuration(mProject, CMTime.NewWithSeconds(mExportInfo.mDuration, 1000000000L));
        }
        VideoGenerationController ctlr = new VideoGenerationController(mProject, mExportInfo, new VideoGenerationController.Delegate() {
            @Override
            public void onComplete(VideoGenerationController me) {
                // The share screen replaces the generation screen and gets the same project and
                // ExportInfo, so it sees the settings used for the file.
                replaceTopControllerOnMainRouter(
                    RouterTransaction.with(new ShareController(mProject, mExportInfo))
                        .pushChangeHandler(new HorizontalChangeHandler(false))
                        .popChangeHandler(new HorizontalChangeHandler()));
                if (mIsMotionPhoto) {
                    ProjectHelper.setMotionPhotoDuration(mProject, VimoModuleConfig.MOTION_PHOTO_DEFAULT_PLAY_TIME);
                }
            }

            @Override
            public void onCancel(VideoGenerationController me) {
                popCurrentControllerFromMainRouter();
                if (mIsMotionPhoto) {
                    ProjectHelper.setMotionPhotoDuration(mProject, VimoModuleConfig.MOTION_PHOTO_DEFAULT_PLAY_TIME);
                }
            }

        });

        RouterTransaction transaction = RouterTransaction
            .with(ctlr)
            .pushChangeHandler(new FadeChangeHandler(false))
            .popChangeHandler(new HorizontalChangeHandler());
        if (isReplaceOnStack) {
            replaceTopControllerOnMainRouter(transaction);
        } else {
            pushControllerOnMainRouter(transaction);
        }

    }

    @OnClick(R.id.btn_format_gif)
    protected void onBtnFormatGIF() {
        // The teal highlight marks the selected format button and white marks the other one; the
        // colours are ARGB.
        mFormatGifBtn.setTextColor(0xff26c0bb);
        mFormatVideoBtn.setTextColor(0xffffffff);

        // No setFPS call here, because setMediaFormat hides the FPS rows for non-video formats.
        setMediaFormat(1);
        // Reapplies the saved GIF resolution, so switching formats keeps each format's own choice.
        setResolution(mExportInfo.mGIFCurResMode);
        updateDuration();
    }

    @OnClick(R.id.btn_format_video)
    protected void onBtnFormatVideo() {

        mFormatVideoBtn.setTextColor(0xff26c0bb);
        mFormatGifBtn.setTextColor(0xffffffff);

        setMediaFormat(0);
        setResolution(mExportInfo.mVideoCurResMode);
        setFPS(mExportInfo.mVideoFPS);

        updateDuration();
    }

    // toggles the tapped option's detail view and collapses all others
    void arrangeUI(View v) {
        // For each row, the tapped one flips its detail view and every other row collapses.
        // Example: tapping the resolution title while its detail is GONE makes it VISIBLE and
        // turns its bullet to 90 degrees, while the FPS and time details go GONE and their bullets
        // return to 0.
        for (int i = 0; i < mVOptionTitles.length; ++i) {
            int visible;
            int toAngle = 0;
            if (v == mVOptionTitles[i]) {
                visible = mVOptionDetails[i].getVisibility() == View.GONE
                    ? View.VISIBLE
                    : View.GONE;

                if (visible == View.VISIBLE) {
                    toAngle = 90;
                }
            } else {
                visible = View.GONE;
            }

            mVOptionDetails[i].setVisibility(visible);
            // The rotation runs for every row, 300 ms each, so collapsed bullets animate back to 0
            // even if they were already there.
            AnimationHelper.animationRotation(mIvBulletIcon[i], toAngle, 300L, null);
        }
    }

    @OnClick(R.id.view_resolution_option)
    protected void onBtnResolutionOption(View v) {
        arrangeUI(v);
    }

    @OnClick(R.id.resolution_low)
    protected void onBtnLowResolution() {

        // Low resolution is always accepted, with no support check.
        setResolution(0);
    }

    @OnClick(R.id.resolution_medium)
    public void onBtnMediumResolution() {

        // A tap on an unsupported mode is ignored, leaving the previous selection and highlight in
        // place.
        if (mExportInfo.supportVideoResMode(1)) {
            setResolution(1);
        }
    }

    @OnClick(R.id.resolution_high)
    protected void onBtnHighResolution() {

        if (mExportInfo.supportVideoResMode(2)) {
            setResolution(2);
        }
    }

    @OnClick(R.id.resolution_qhd)
    protected void onBtnQHDResolution() {
        if (mExportInfo.supportVideoResMode(3)) {
            setResolution(3);
        }
    }

    @OnClick(R.id.resolution_uhd)
    protected void onBtnBestResolution() {
        if (mExportInfo.supportVideoResMode(4)) {
            setResolution(4);
        }
    }

    @OnClick(R.id.view_fps_option)
    protected void onBtnFPSOption(View v) {
        arrangeUI(v);
    }

    // each fps item carries its frame rate in the view tag
    @OnClick({ R.id.fps_18, R.id.fps_24, R.id.fps_25, R.id.fps_30 })
    protected void onBtnFPSItem(View v) {
        // The tag must be a decimal integer string, for example "24". Only 18, 24, 25 and 30 get a
        // highlight in setFPS.
        setFPS(Integer.valueOf(v.getTag().toString()));
    }

    @OnClick(R.id.view_time_option)
    protected void onBtnTimeOption(View v) {
        arrangeUI(v);
        // Posting defers the ruler refresh until after this handler returns, once arrangeUI has
        // changed the ruler's visibility.
        mRulerDuration.post(() -> mRulerDuration.update());
    }

    @OnClick(R.id.btn_export_finish_alarm_on)
    void onBtnAlarmOn() {
        mIvAlarmOn.setColorFilter(0xff26c0bb);
        mIvAlarmOff.setColorFilter(0xffffffff);
        // Previews the alarm at full left and right volume, priority 0, no loop and normal
        // playback rate.
        mSoundPool.play(mSoundId, 1, 1, 0, 0, 1);
        // Stored under the same key that initAlarmUI reads, so the choice carries across screens
        // and launches.
        AppConfig.setBooleanConfigValue(getApplicationContext(), "kAPP_CONFIG_EXPORT_FINISH_ALARM", true);
    }

    @OnClick(R.id.btn_export_finish_alarm_off)
    void onBtnAlarmOff() {
        mIvAlarmOff.setColorFilter(0xff26c0bb);
        mIvAlarmOn.setColorFilter(0xffffffff);
        AppConfig.setBooleanConfigValue(getApplicationContext(), "kAPP_CONFIG_EXPORT_FINISH_ALARM", false);
    }

    @OnClick(R.id.btn_remove_ads)
    protected void onBtnRemoveAds() { // store
        // On completion only the remove-ads row is refreshed. The store screen is not popped here,
        // so closing it is left to that controller.
        StoreController3 storeCtlr = new StoreController3("product_nonconsumable_remove_ads", new StoreController3.Delegate() {
            @Override
            public void onComplete(StoreController3 me) {
                update();
            }
        });

        pushControllerOnMainRouter(RouterTransaction
            .with(storeCtlr)
            .pushChangeHandler(new FadeChangeHandler(false))
            .popChangeHandler(new FadeChangeHandler()));
    }
    //endregion

    @Override
    public void update() {
        // Guard needed because update runs from the store callback and from onAttach, and the
        // store can finish after this view is gone.
        if (isViewDestroyed()) return;
        super.update();
        updateRemoveAdsOption();
    }

    private void checkDeviceInBackground(Runnable runnableAfterChecking) {
        // A new thread per call, and it writes the two mode fields of ExportInfo before any
        // UI-thread read. Example: if the encoder probe allows 3 and the duration cap allows 1,
        // both fields become 1.
        new Thread(() -> {
            int writableMode = maxEncodableResolution();
            int uiMode = maxRecordableResNotExceeding4GB();
            int maxMode = Math.min(writableMode, uiMode);
            mExportInfo.mVideoMaxResMode = maxMode;
            mExportInfo.mVideoCurResMode = maxMode;

            // Checked once here and again on the UI thread, because the view can be destroyed
            // between posting and running.
            if (!isViewDestroyed() && runnableAfterChecking != null) {
                Activity act = getActivity();
                if (act != null) {
                    act.runOnUiThread(() -> {
                        if (!isViewDestroyed()) runnableAfterChecking.run();
                    });
                }
            }
        })
            .start();
    }

    // return one of resolution modes
    private int maxEncodableResolution() {
        // Tries list positions from the last to the first, one full encoder and decoder probe
        // each, and returns the first position i that passes, or 0 if none pass. The probe uses
        // the largest video clip as its worst case.
        final int videoClipsCount = mProject.numOfVideoClips();
        final VisualClip largestVideoClip = mProject.getMaxSizeVideoClip();
        for (int i = ExportInfo.VIDEO_RES_MODE_LIST.length - 1; i >= 0; --i) { // decreases order
            final int resModeToCheck = ExportInfo.VIDEO_RES_MODE_LIST[i];
            // Format 0 is video, so each candidate is measured at the video size for that mode.
            final CGSize resOutput = mExportInfo.getSize(0, resModeToCheck);
            MediaCodecCapacityChecker checker = new MediaCodecCapacityChecker(resOutput, videoClipsCount, largestVideoClip);
            if (checker.isSupported()) {
                return i;
            }
        }

        return 0;
    }

    private int maxRecordableResNotExceeding4GB() {
        // The cast truncates toward zero, so a 4.9 s project counts as 4 s.
        int durationTime = (int) mProject.getDuration().getSeconds();
        // Returns the highest position whose time limit still covers the project. If the list held
        // limits 600, 300 and 120, a 200 s project would fail at position 2 (200 > 120) and pass
        // at position 1. If no position passes, it returns 0.
        for (int i = ExportInfo.VIDEO_MAX_TIME_LIST.length - 1; i >= 0; --i) {
            if (durationTime <= ExportInfo.VIDEO_MAX_TIME_LIST[i]) {
                return i;
            }
        }

        return 0;
    }

    private void updateRemoveAdsOption() {
        // Hidden once purchased; otherwise the price string from IAPProduct is refreshed on every
        // call.
        if (IAPProduct.shared().purchasedRemoveAds()) {
            mRemoveAdsView.setVisibility(View.GONE);
        } else {
            mRemoveAdsView.setVisibility(View.VISIBLE);
            mTvRemoveAdsPrice.setText(IAPProduct.shared().getProductPrice("product_nonconsumable_remove_ads"));
        }
    }

    private void updateDuration() {
        // Clamps the stored duration into 1 to 30 seconds, e.g. 0.5 becomes 1.0 and 45 becomes
        // 30.0, and stores the clamped value before the ruler is reset to it.
        float duration = Math.min(Math.max(1.0f, mExportInfo.mDuration), 30.0f);
        setMotionPhotoDuration(duration);

        // The range and current value are changed between beginUpdate and commitUpdate, so the
        // ruler takes them as one change.
        mRulerDuration.beginUpdate();
        mRulerDuration.setValueRange(1, 30, 5.f, 0.2f);
        mRulerDuration.setCurrentValue(duration);
        mRulerDuration.commitUpdate();
    }

    private void setMediaFormat(int newFormat) {
        mExportInfo.mMediaFormat = newFormat;
        configureResolutionUI();
        // For video the FPS title shows with its detail collapsed; for other formats both are
        // hidden.
        if (mExportInfo.isVideoFormat()) {
            mFPSTitleView.setVisibility(View.VISIBLE);
            mFPSDetailView.setVisibility(View.GONE);

        } else {
            mFPSTitleView.setVisibility(View.GONE);
            mFPSDetailView.setVisibility(View.GONE);
        }
    }

    private void configureResolutionUI() {

        // Every value label shows its size as width x height with fractions dropped, e.g. a 1280.0
        // by 720.0 size gives 1280x720. Locale.ENGLISH keeps the digits ASCII.
        if (mExportInfo.isVideoFormat()) {
            mResLowView.setVisibility(View.VISIBLE);
            mResMediumView.setVisibility(View.VISIBLE);
            mResHighView.setVisibility(View.VISIBLE);
            mResQHDView.setVisibility(View.VISIBLE);
            mResBestView.setVisibility(View.VISIBLE);

            // Unsupported modes are dimmed but not hidden, so the user sees what the device cannot
            // encode.
            mResLowView.setAlpha(mExportInfo.supportVideoResMode(0) ? 1.0f : DISABLED_ALPHA);
            mResMediumView.setAlpha(mExportInfo.supportVideoResMode(1) ? 1.0f : DISABLED_ALPHA);
            mResHighView.setAlpha(mExportInfo.supportVideoResMode(2) ? 1.0f : DISABLED_ALPHA);
            mResQHDView.setAlpha(mExportInfo.supportVideoResMode(3) ? 1.0f : DISABLED_ALPHA);
            mResBestView.setAlpha(mExportInfo.supportVideoResMode(4) ? 1.0f : DISABLED_ALPHA);

            CGSize size = mExportInfo.getSize(0, 0);
            mTvResLowValue.setText(String.format(Locale.ENGLISH, "%dx%d", (int) size.width, (int) size.height));

            size = mExportInfo.getSize(0, 1);
            mTvResMediumValue.setText(String.format(Locale.ENGLISH, "%dx%d", (int) size.width, (int) size.height));

            size = mExportInfo.getSize(0, 2);
            mTvResHighValue.setText(String.format(Locale.ENGLISH, "%dx%d", (int) size.width, (int) size.height));

            size = mExportInfo.getSize(0, 3);
            mTvResQHDValue.setText(String.format(Locale.ENGLISH, "%dx%d", (int) size.width, (int) size.height));

            size = mExportInfo.getSize(0, 4);
            mTvRes4KValue.setText(String.format(Locale.ENGLISH, "%dx%d", (int) size.width, (int) size.height));

        } else if (mExportInfo.isGIFFormat()) {
            mResLowView.setVisibility(View.VISIBLE);
            mResMediumView.setVisibility(View.VISIBLE);
            mResHighView.setVisibility(View.VISIBLE);
            mResQHDView.setVisibility(View.GONE);
            mResBestView.setVisibility(View.GONE);

            CGSize size = mExportInfo.getSize(1, 0);
            mTvResLowValue.setText(String.format(Locale.ENGLISH, "%dx%d", (int) size.width, (int) size.height));

            size = mExportInfo.getSize(1, 1);
            mTvResMediumValue.setText(String.format(Locale.ENGLISH, "%dx%d", (int) size.width, (int) size.height));

            size = mExportInfo.getSize(1, 2);
            mTvResHighValue.setText(String.format(Locale.ENGLISH, "%dx%d", (int) size.width, (int) size.height));
        }
    }

    private void setMotionPhotoDuration(float duration) {
        mExportInfo.mDuration = duration;
        // One decimal place plus the localized seconds suffix, e.g. 5.0 becomes "5.0" followed by
        // that string.
        mTimeSelectTv.setText(String.format(Locale.ENGLISH, "%.1f", duration) + getResources().getString(R.string.export_time_second));
    }

    private void setResolution(int resMode) {
        // Writes the mode for the current format only, so the other format's saved choice stays
        // untouched.
        if (mExportInfo.isVideoFormat()) {
            mExportInfo.mVideoCurResMode = resMode;
        } else {
            mExportInfo.mGIFCurResMode = resMode;
        }
        mExportInfo.updateOutputSize();

        // All rows are reset to white before one is highlighted, so only one row stays teal. A
        // mode outside 0 to 4 leaves every row white and the summary label unchanged.
        for (int i = 0; i < mTvResTitles.length; ++i) {
            mTvResTitles[i].setTextColor(0xffffffff);
        }
        for (int i = 0; i < mTvResValues.length; ++i) {
            mTvResValues[i].setTextColor(0xffffffff);
        }
        switch (resMode) {
            case 0:
                mTvResLowTitle.setTextColor(0xff26c0bb);
                mTvResLowValue.setTextColor(0xff26c0bb);
                mResSelectTv.setText(getResources().getString(R.string.export_video_low_resolution));
                break;
            case 1:
                mTvResMediumTitle.setTextColor(0xff26c0bb);
                mTvResMediumValue.setTextColor(0xff26c0bb);
                mResSelectTv.setText(getResources().getString(R.string.export_video_medium_resolution));
                break;
            case 2:
                mTvResHighTitle.setTextColor(0xff26c0bb);
                mTvResHighValue.setTextColor(0xff26c0bb);
                mResSelectTv.setText(getResources().getString(R.string.export_video_high_resolution));
                break;
            case 4:
                mTvRes4KTitle.setTextColor(0xff26c0bb);
                mTvRes4KValue.setTextColor(0xff26c0bb);
                mResSelectTv.setText(getResources().getString(R.string.export_video_big_high_resolution));
                break;
            case 3:
                mTvResQHDTitle.setTextColor(0xff26c0bb);
                mTvResQHDValue.setTextColor(0xff26c0bb);
                mResSelectTv.setText(getResources().getString(R.string.export_video_high_qhd));
                break;
        }

    }

    /**
     * Stores any value, but only 18, 24, 25 and 30 get a highlighted row. The summary label always
     * shows the number, e.g. 24 becomes "24 fps".
     */
    private void setFPS(int recentFPS) {
        mExportInfo.mVideoFPS = recentFPS;
        for (int i = 0; i < mTvFPSTitles.length; ++i) {
            mTvFPSTitles[i].setTextColor(0xffffffff);
        }

        for (int i = 0; i < mTvFPSValues.length; ++i) {
            mTvFPSValues[i].setTextColor(0xffffffff);
        }

        mTvCurrentFPS.setText(String.format(Locale.ENGLISH, "%d fps", recentFPS));

        switch (recentFPS) {
            case 18:
                mTvFPS18Value.setTextColor(0xff26c0bb);
                mTvFPS18Title.setTextColor(0xff26c0bb);
                break;

            case 24:
                mTvFPS24Value.setTextColor(0xff26c0bb);
                mTvFPS24Title.setTextColor(0xff26c0bb);
                break;

            case 25:
                mTvFPS25Value.setTextColor(0xff26c0bb);
                mTvFPS25Title.setTextColor(0xff26c0bb);
                break;

            case 30:
                mTvFPS30Value.setTextColor(0xff26c0bb);
                mTvFPS30Title.setTextColor(0xff26c0bb);
                break;
        }
    }

    private void initAlarmUI() {
        // The alarm counts as on when it was never set, because the default passed is true.
        if (AppConfig.getBooleanConfigValue(getApplicationContext(), "kAPP_CONFIG_EXPORT_FINISH_ALARM", true)) {
            mIvAlarmOn.setColorFilter(0xff26c0bb);
            mIvAlarmOff.setColorFilter(0xffffffff);
        } else {
            mIvAlarmOn.setColorFilter(0xffffffff);
            mIvAlarmOff.setColorFilter(0xff26c0bb);
        }
    }

    //region WaitScreen management

    private void setupWaitScreen() {
        // Rebuilt on every view bind because it targets the freshly bound indicator view. It loops
        // until stopped, and releaseWaitScreen destroys it.
        mWaitSwfControl = SWFController.build(DecoManagerFacade.getIndicatorMovie(), null).withRepeat(true).withTargetView(mWaitIndicator);
    }

    private void showWaitScreen() {
        mContainerWait.setVisibility(View.VISIBLE);
        // Null-guarded so show and hide are harmless after the controller has been released.
        if (mWaitSwfControl != null) mWaitSwfControl.start();
    }

    private void hideWaitScreen() {
        if (mWaitSwfControl != null) mWaitSwfControl.stop();
        mContainerWait.setVisibility(View.GONE);
    }

    private void releaseWaitScreen() {
        // Nulled after destroy, so a second call does nothing.
        if (mWaitSwfControl != null) {
            mWaitSwfControl.destroy();
            mWaitSwfControl = null;
        }
    }

    //endregion

    //region Debugging

    @OnClick(R.id.btn_test_1)
    protected void onBtnTest1() {
        TestAudioPlayer player = new TestAudioPlayer(mProject);
        // Same project, differing only in the resampler type field; each press starts a new
        // player.
        player.mResamplerType = 0;
        player.start();
    }

    @OnClick(R.id.btn_test_2)
    protected void onBtnTest2() {
        TestAudioPlayer player = new TestAudioPlayer(mProject);
        player.mResamplerType = 1;
        player.start();
    }

    private void showDeviceCapInfo() {
        String info = "";
        String title = getResources().getString(R.string.common_info);
        String lines[] = { getResources().getString(R.string.common_done) };

        // Both maxima come from static ExportInfo methods, not from this screen's probe, and are
        // used as indexes into VIDEO_RES_LIST to read the sizes shown.
        int resModeForGreatVideo = ExportInfo.getGreatVideoMaxExportableResMode();
        int resModeForMotionPhoto = ExportInfo.getMotionPhotoMaxExportableResMode();
        CGSize sizeGreatVideo = ExportInfo.VIDEO_RES_LIST[resModeForGreatVideo];
        CGSize sizeMotionPhoto = ExportInfo.VIDEO_RES_LIST[resModeForMotionPhoto];
        info += "great video max = " + (int) sizeGreatVideo.width + "x" + (int) sizeGreatVideo.height + "\n";
        info += "motion photo max = " + (int) sizeMotionPhoto.width + "x" + (int) sizeMotionPhoto.height + "\n";

        // Both the single button and cancel just pop the dialog.
        pushControllerOnMainRouter(RouterTransaction.with(new DialogController(title, info, lines, new DialogController.Delegate() {
            @Override
            public void onCancel(DialogController me) {
                popCurrentControllerFromMainRouter();
            }

            @Override
            public void onBtnClick(DialogController me, int idx) {
                popCurrentControllerFromMainRouter();
            }
        }))
            .pushChangeHandler(new FadeChangeHandler(false))
            .popChangeHandler(new FadeChangeHandler()));

    }
    //endregion

    //region Test Automation

    @Override
    protected boolean taEnabled() {
        return true;
    }

    @Override
    protected String taTestName() {
        return "ExportTA";
    }

    @Override
    protected boolean taHandleCommands(TACommand command, VLTAUnit unit) {
        // The base class gets the first chance, and its handled commands stop here.
        if (super.taHandleCommands(command, unit)) return true;

        boolean result = true;
        // Most commands call TAScriptEngine.INSTANCE.next() before acting. The wait commands
        // advance only when their condition holds and otherwise reschedule. Unknown names return
        // false.
        switch (command.name()) {
            case "enter": {
                TAScriptEngine.INSTANCE.next();
                result = taCmdEnter(command, unit);
                break;
            }
            case "cancel":
            case "exit": {
                TAScriptEngine.INSTANCE.next();
                onBtnCancel();
                unit.flow_finish();
                break;
            }
            case "setup": {
                TAScriptEngine.INSTANCE.next();
                // Argument 1 names the setup option and argument 2 is the delay before the next
                // flow step.
                String setupOption = command.argString(1);
                ta_setup(setupOption);
                int interval = command.argInt(2);
                unit.flow_scheduleNext(interval);
                break;
            }

            case "export": {
                TAScriptEngine.INSTANCE.next();
                onBtnExport();
                int interval = command.argInt(1);
                unit.flow_scheduleNext(interval);
                break;
            }

            case "waitForScreen": {
                result = waitForScreen(command, unit);
                break;
            }
            case "waitUntilReady": {
                int timeout = command.argInt(1);
                waitUntilReady(timeout, unit);
                break;
            }
            default:
                result = false;
        }
        return result;
    }

    private boolean taCmdEnter(TACommand command, VLTAUnit unit) {
        String screen = command.argString(1);
        // A missing target is reported and fails the command rather than reaching the switch.
        if (screen == null) {
            taPrintCmd(command, "ERROR: no enter target");
            return false;
        }

        switch (screen) {
            case "store":
                onBtnRemoveAds();
                // The store controller has just been pushed, so getTopController returns it, and
                // it is given a listener on this unit and started.
                getTopController().taConfigure(defaultTAListener(unit));
                getTopController().taStart();
                break;

            default:
                taPrintCmd(command, "ERROR: unknown target screen");
                return false;
        }

        return true;
    }

    private void waitUntilReady(int timeout, VLTAUnit unit) {
        // Advances the script only once the wait container is hidden. The next flow step is
        // scheduled after the timeout in both cases, so the check repeats until probing ends.
        if (mContainerWait.getVisibility() != View.VISIBLE) {
            TAScriptEngine.INSTANCE.next();
        }
        unit.flow_scheduleNext(timeout);
    }

    private boolean waitForScreen(TACommand command, VLTAUnit unit) {
        TAControllerBase targetScreen = getTopController();

        String target = command.argString(1);
        int timeout = command.argInt(2);
        boolean result = true;
        // "share" succeeds only once ShareController is on top; until then it reschedules without
        // advancing. Unknown targets report, advance and retry after 1000 ms.
        switch (target) {
            case "share":
                if (targetScreen instanceof ShareController) {
                    TAScriptEngine.INSTANCE.next();
                    targetScreen.taConfigure(defaultTAListener(unit));
                    targetScreen.taStart();
                } else {
                    unit.flow_scheduleNext(timeout);
                }
                break;

            default:
                result = false;
                taPrintCmd(command, "ERROR: unknown target");
                TAScriptEngine.INSTANCE.next();
                unit.flow_scheduleNext(1000);
        }

        return result;
    }

    private void ta_setup(String option) {
        int[] fps = new int[] { 18, 24, 25, 30 };
        // Only great_video projects are changed; other projects and unknown options leave the
        // settings as they are.
        if (mIsGreatVideo) {
            switch (option) {
                case "random": {
                    Random rng = new Random();
                    // nextInt(max + 1) covers 0 to max inclusive, e.g. max 2 picks 0, 1 or 2.
                    // setResolution applies it to the current format.
                    setResolution(rng.nextInt(mExportInfo.mVideoMaxResMode + 1));
                    setFPS(fps[rng.nextInt(fps.length)]);
                    break;
                }
                case "max":
                    setResolution(mExportInfo.mVideoMaxResMode);
                    setFPS(fps[fps.length - 1]);
                    break;

                case "min":
                    setResolution(0);
                    setFPS(fps[0]);
                    break;
            }

        }

    }
    //endregion

    private static class MediaCodecCapacityChecker {

        /**
         * Holds everything one probe opens. The constructor runs the whole probe, and isSupported
         * then only reports the result. Fields are kept so release can free whatever was created
         * before a failure or an early return.
         */
        private MediaCodec mEncoder = null;
        private Surface mEncodeSurface = null;
        private VLPlayUnitVideo mVUnit1 = null;
        private VLPlayUnitVideo mVUnit2 = null;
        private VideoRendererGL mRendererGL = null;
        private VMVideoItem mVideoItem = null;
        private boolean mSupported = false;

        /**
         * Opens an AVC encoder at the given size and, for projects with clips, decoders for the
         * largest clip feeding its surface. It reports support only if every piece opens and
         * reaches ready state.
         */
        public MediaCodecCapacityChecker(CGSize resSize, int videoClipsCount, VisualClip visualClipForDecoder) {
            mSupported = false;

            try {
                // A null encoder means the codec could not be created at this size, so the probe
                // ends as unsupported with nothing else to free.
                mEncoder = VMMediaBase.createVideoEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, (int) resSize.width, (int) resSize.height, 30, 1);
                if (mEncoder == null) {
                    mSupported = false;
                    return;
                }

                if (videoClipsCount == 0) { // it is encodable because there is no clips
                    mEncoder.release();
                    mSupported = true;
                    return;
                }

                // The encoder's input surface is created before start, and the GL renderer draws
                // into that surface at the probed size.
                mEncodeSurface = mEncoder.createInputSurface();
                mEncoder.start();

                float aspectRatio = resSize.width / resSize.height;
                mRendererGL = new VideoRendererGL(mEncodeSurface, resSize, 3, aspectRatio);

                // The largest clip stands in for every clip, so passing at its size is taken to
                // cover the smaller ones.
                mVideoItem = VMMediaHelper.createVideoItemFromVisualClip(visualClipForDecoder, null);
                mVideoItem.prepareExtractor();

                mVUnit1 = new VLPlayUnitVideo();
                mVUnit1.setMediaItem(mVideoItem);
                mVUnit1.setSurfaceTexture(mRendererGL.pollSurfaceTexture());

                // An empty begin/commit pair applies the configuration; isReadyState then shows
                // whether a decoder actually opened.
                mVUnit1.beginConfig();
                mVUnit1.commitConfig();

                if (!mVUnit1.isReadyState()) {
                    mSupported = false;
                    release();
                    return;
                }

                // One clip needs only one decoder, so a single ready unit is enough.
                if (videoClipsCount == 1) {
                    mSupported = true;
                    release();
                    return;
                }

                // With two or more clips, a second unit on the same item checks that two decoders
                // can run at once next to the encoder. Only two are tried, whatever the clip
                // count.
                mVUnit2 = new VLPlayUnitVideo();
                mVUnit2.setMediaItem(mVideoItem);
                mVUnit2.setSurfaceTexture(mRendererGL.pollSurfaceTexture());

                mVUnit2.beginConfig();
                mVUnit2.commitConfig();

                if (!mVUnit2.isReadyState()) {
                    mSupported = false;
                    release();
                    return;
                }

                mSupported = true;
                release();

            } catch (Exception e) {
                // Any exception during setup counts as unsupported, and release frees whatever was
                // created before it.
                e.printStackTrace();
                mSupported = false;
                release();
            }
        }

        /**
         * Frees each non-null resource and nulls it, so repeated calls do nothing more. Unit
         * surface textures go back to the renderer before the units and the renderer are released,
         * and the renderer is destroyed before its encoder surface.
         */
        public void release() {
            if (mEncoder != null) {
                mEncoder.release();
                mEncoder = null;
            }

            if (mVUnit1 != null) {
                // mVUnit1 and mVUnit2 are assigned only after mRendererGL exists, so the renderer
                // is there to reclaim their textures.
                mRendererGL.reclaimSurfaceTexture(mVUnit1.getSurfaceTexture());
                mVUnit1.release();
                mVUnit1 = null;
            }

            if (mVUnit2 != null) {
                mRendererGL.reclaimSurfaceTexture(mVUnit2.getSurfaceTexture());
                mVUnit2.release();
                mVUnit2 = null;
            }

            if (mRendererGL != null) {
                mRendererGL.destroy(null);
                mRendererGL = null;
            }

            if (mEncodeSurface != null) {
                mEncodeSurface.release();
                mEncodeSurface = null;
            }

            if (mVideoItem != null) {
                mVideoItem.release();
                mVideoItem = null;
            }
        }

        /**
         * Fixed when the constructor returns; later calls return the same answer.
         */
        public boolean isSupported() {
            return mSupported;
        }
    }

    @Override
    protected int layoutResID() {
        // Layout resource for this screen, whose view ids the @BindView and @OnClick annotations
        // above refer to.
        return R.layout.controller_export;
    }
}
