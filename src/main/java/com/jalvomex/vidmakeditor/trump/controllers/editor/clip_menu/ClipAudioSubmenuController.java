/*
 * Shows a clip's audio settings and turns user edits into new settings for the delegate, without
 * ever writing to the clip. The constructor copies the clip's settings into mSettings. Each button
 * press or ruler release then copies mSettings, changes one value, stores the result as mSettings,
 * redraws and sends a further copy to the delegate. updateState runs from onAttach through update
 * and replaces mSettings with a fresh copy of the clip's settings, so whatever the delegate
 * applied to the clip wins. Volume is a fraction on the clip and a percent on the ruler.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.clip_menu;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.controllers.base.TimedControllerBase;
import com.jalvomex.vidmakeditor.trump.utils.ruler_ui.RulerView;
import com.jalvomex.vidmakeditor.trump.utils.ui.DRImageTextButton2;
import com.syletia.vimomodule.clip.VisualClip;

/**
 * Clip audio submenu: volume ruler (0 to 200 %), mute and fade in/out toggles. The clip is not
 * changed here; every change is sent to the delegate as a new settings object.
 */
public class ClipAudioSubmenuController extends TimedControllerBase implements IClipSubmenuController {

    /**
     * Receives every outcome of the submenu; each call is skipped while mDelegate is null, which
     * includes after onDestroy.
     */
    public interface Delegate {
        /**
         * Sent when the volume ruler starts to change, ahead of the onClipAudio_settingChanged
         * that its release brings.
         */
        void onClipAudio_willChangeVolume(ClipAudioSubmenuController sender);
        /**
         * newSettings is a copy of the controller's own state, so the receiver may keep or change
         * it without affecting mSettings.
         */
        void onClipAudio_settingChanged(ClipAudioSubmenuController sender, VisualClip.AudioSettings newSettings);
        void onClipAudio_finish(ClipAudioSubmenuController sender);
    }

    // the ruler shows the volume in percent
    private static final float VOLUME_MAX = 200.f;
    /**
     * Where the ruler starts before updateState shows the clip's value; 100 % is a clip volume of
     * 1.0.
     */
    private static final float VOLUME_DEFAULT = 100.f;

    @BindView(R.id.view_top_space) protected View mViewTopSpace;
    @BindView(R.id.ruler_volume)   protected RulerView mRulerVolume;
    @BindView(R.id.btn_mute)       protected DRImageTextButton2 mBtnMute;
    @BindView(R.id.btn_fade_in)    protected DRImageTextButton2 mBtnFadeIn;
    @BindView(R.id.btn_fade_out)   protected DRImageTextButton2 mBtnFadeOut;

    /**
     * Height in pixels of the blank space above the menu, applied in onViewBound.
     */
    private int mTopSpace;
    protected VisualClip mVisualClip;
    private Delegate mDelegate = null;
    /** The settings last shown, the clip's until a change is sent. */
    private VisualClip.AudioSettings mSettings;

    public ClipAudioSubmenuController(int topSpace, VisualClip visualClip, Delegate delegate) {
        mTopSpace = topSpace;
        mVisualClip = visualClip;
        mDelegate = delegate;
        // Working on a copy lets the handlers change values without touching the clip until the
        // delegate applies them.
        mSettings = visualClip.mAudioSettings.copy();
    }

    public ClipAudioSubmenuController(Bundle args) {
        // Builds the controller from saved arguments only; the clip, delegate and settings fields
        // are left at their defaults.
        super(args);
    }

    @Override
    protected int layoutResID() {
        return R.layout.controller_clip_submenu_audio;
    }

    @Override
    protected void onViewBound(View view) {
        super.onViewBound(view);
        // Sizes the top spacer to mTopSpace pixels at full width.
        mViewTopSpace.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mTopSpace));

        // Title, format and range are set inside one begin/commit pair; the range is 0 to 200 in
        // steps of 1, so the clip volume runs from 0.0 to 2.0 in steps of 0.01.
        mRulerVolume.beginUpdate();
        mRulerVolume.setTitle(getResources().getString(R.string.clipmenu_volume));
        mRulerVolume.setValueFormat("%.0f%%");
        mRulerVolume.setValueRange(0.f, VOLUME_MAX, VOLUME_DEFAULT, 1.f);
        mRulerVolume.commitUpdate();
        mRulerVolume.setDelegate(new RulerView.Delegate() {
            @Override
            public void Ruler_willChangeValue(RulerView ruler, float value) {
                if (mDelegate != null) mDelegate.onClipAudio_willChangeVolume(ClipAudioSubmenuController.this);
            }

            // Nothing is sent while dragging; the volume only goes out when the ruler is released.
            @Override
            public void Ruler_isChangingValue(RulerView ruler, float value) {
            }

            @Override
            public void Ruler_didChangeValue(RulerView ruler, float value) {
                // A copy keeps mSettings changing only through sendSettings; a ruler value of 75
                // becomes volume 0.75.
                VisualClip.AudioSettings settings = mSettings.copy();
                settings.mVolume = value / 100.f;
                sendSettings(settings);
            }
        });
    }

    @Override
    protected void onAttach(View view) {
        super.onAttach(view);
        // Loads the clip's current settings into the views each time the view attaches.
        update();
    }

    @Override
    protected void onDestroyView(View view) {
        // The ruler is released before the base class tears the view down.
        mRulerVolume.destroy();
        super.onDestroyView(view);
    }

    @Override
    protected void onDestroy() {
        mVisualClip = null;
        // Clearing mDelegate turns later delegate calls into no-ops.
        mDelegate = null;
        super.onDestroy();
    }

    /** Back is always consumed and closes the submenu like Done. */
    @Override
    public boolean handleBack() {
        // The base class gets the first chance; the submenu finishes only when the base does not
        // handle Back.
        if (super.handleBack()) return true;
        onBtnDone();
        return true;
    }

    @OnClick(R.id.btn_done)
    protected void onBtnDone() {
        if (mDelegate != null) mDelegate.onClipAudio_finish(this);
    }

    @OnClick(R.id.btn_mute)
    protected void onBtnMute() {
        VisualClip.AudioSettings settings = mSettings.copy();
        // Toggles on each press; muting leaves mVolume unchanged, so unmuting brings back the
        // earlier level.
        settings.mMute = !settings.mMute;
        sendSettings(settings);
    }

    @OnClick(R.id.btn_fade_in)
    protected void onBtnFadeIn() {
        VisualClip.AudioSettings settings = mSettings.copy();
        settings.mAudioFadeIn = !settings.mAudioFadeIn;
        sendSettings(settings);
    }

    @OnClick(R.id.btn_fade_out)
    protected void onBtnFadeOut() {
        VisualClip.AudioSettings settings = mSettings.copy();
        settings.mAudioFadeOut = !settings.mAudioFadeOut;
        sendSettings(settings);
    }

    private void sendSettings(VisualClip.AudioSettings settings) {
        // mSettings is set before the delegate call so the views show the change at once, before
        // the clip is updated and updateState runs.
        mSettings = settings;
        updateUI();
        // Passes a copy so the delegate cannot alter mSettings through it.
        if (mDelegate != null) mDelegate.onClipAudio_settingChanged(this, settings.copy());
    }

    /** Re-reads the clip, which holds the settings once the delegate has applied them. */
    @Override
    public void updateState() {
        // Skipped once the view is gone, because updateUI touches bound views.
        if (isViewDestroyed()) return;
        super.updateState();
        mSettings = mVisualClip.mAudioSettings.copy();
        updateUI();
    }

    private void updateUI() {
        // A volume of 1.5 shows as 150 on the ruler.
        mRulerVolume.setCurrentValue(mSettings.mVolume * 100.f);
        // While muted, the ruler is disabled and faded to 40 % opacity, and the mute button's
        // focus shows the same state.
        mRulerVolume.setEnabled(!mSettings.mMute);
        mRulerVolume.setAlpha(mSettings.mMute ? 0.4f : 1.f);
        mBtnMute.setFocus(mSettings.mMute);
        mBtnFadeIn.setFocus(mSettings.mAudioFadeIn);
        mBtnFadeOut.setFocus(mSettings.mAudioFadeOut);
    }

    @Override
    public void setVisualClip(VisualClip visualClip) {
        // Only swaps the clip; the shown settings follow it at the next updateState.
        mVisualClip = visualClip;
    }

    @Override
    public VisualClip getVisualClip() {
        return mVisualClip;
    }
}
