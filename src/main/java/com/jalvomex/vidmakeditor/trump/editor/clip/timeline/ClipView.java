/*
 * Draws one clip on the editing timeline as a row of thumbnail tiles, with an optional audio
 * waveform strip, transition overlays at both ends, a duration label and small info icons.
 * setVisualClip has to come first: it hands the clip to the inner TimelineView, starts the
 * waveform load and fills the labels, and the later update methods all read that clip.
 * updateLayout sizes the row from the clip duration through the shared time-to-pixel converter.
 * Resizing the inner timeline rebuilds the thumbnails, and the waveform is then trimmed to the
 * part of the row on screen. The view fields are filled by ClipView_ViewBinding.
 */
package com.jalvomex.vidmakeditor.trump.editor.clip.timeline;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.utils.audio_waveform.AudioWaveformData;
import com.jalvomex.vidmakeditor.trump.utils.audio_waveform.AudioWaveformManager;
import com.jalvomex.vidmakeditor.trump.utils.audio_waveform.AudioWaveformView;
import com.jalvomex.vidmakeditor.trump.utils.ui.DRFrameLayout;
import com.syletia.vimomodule.clip.VisualClip;
import com.syletia.vimomodule.conveter.TimePixelConverter;
import com.syletia.vimoutil.time.CMTimeRange;
import com.syletia.vimoutil.time.TimeConvert;
import com.syletia.vimoutil.util.DpConverter;

public class ClipView extends DRFrameLayout {

    /**
     * Waveform height while the clip is not selected; a selected clip stretches the waveform to
     * the full row height.
     */
    private static final int WAVEFORM_HEIGHT = DpConverter.dpToPx(30);

    @BindView(R.id.timeline_view)
    public TimelineView mTimelineView;
    public float mXPos = 0;

    @BindView(R.id.view_waveform)
    protected AudioWaveformView mViewWaveform;
    @BindView(R.id.start_trans_view)
    protected FrameLayout mStartTransitionView;
    @BindView(R.id.end_trans_view)
    protected FrameLayout mEndTransitionView;
    @BindView(R.id.border_selected)
    protected View mFocusedBorder;
    @BindView(R.id.textContainer)
    protected FrameLayout mTextContainer;
    @BindView(R.id.duration_tv)
    protected TextView mTvDuration;
    @BindView(R.id.iv_info_audio_set)
    protected View mViewInfoAudioSet;
    @BindView(R.id.iv_info_mute)
    protected View mViewInfoMute;
    @BindView(R.id.iv_info_speed)
    protected View mViewInfoSpeed;
    @BindView(R.id.round_rect_view)
    protected FrameLayout mRoundRectView;

    protected VisualClip mVisualClip;
    protected boolean mSelected;

    public boolean mEnabled;

    @Override
    protected boolean hasLayoutResource() {
        return true;
    }

    public ClipView(Context context) {
        super(context);
    }

    public ClipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ClipView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.clip_clipview;
    }

    @Override
    protected void getUIReferences() {

    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);
    }

    @Override
    protected void addEvent() {

    }

    /**
     * Releases the inner timeline's thumbnail tiles before the base class teardown runs.
     */
    @Override
    public void destroy() {
        mTimelineView.destroy();

        super.destroy();
    }

    /**
     * Binds the clip to this row and, through a shared field, to its TimelineView, so both views
     * show the same clip; the clip must be non-null because its audio flag is read at once.
     */
    public void setVisualClip(VisualClip visualClip) {
        mVisualClip = visualClip;
        mTimelineView.mVisualClip = visualClip;

        if (mVisualClip.canContainAudio()) {
            mViewWaveform.setVisibility(View.VISIBLE);
            mViewWaveform.mColor = Color.WHITE;
            mViewWaveform.mMode = 1;

            // Waveform data arrives through a callback; a failed load leaves the strip visible but
            // without data.
            AudioWaveformManager.shared().loadWaveformForClip(mVisualClip, new AudioWaveformManager.onLoadCompleteCallback() {
                @Override
                public void onLoadComplete(AudioWaveformData data) {
                    // The null check covers a callback that arrives after unbind has cleared the
                    // bound views.
                    if (mViewWaveform != null) {
                        mViewWaveform.setWaveformData(data);
                        // The redraw is queued with post rather than run inside the callback, so
                        // the trim to the visible rect runs from the view's own message queue.
                        mViewWaveform.post(() -> updateWaveform());
                    }
                }

                @Override
                public void onLoadFail() {
                }
            });
        } else {
            mViewWaveform.setVisibility(View.GONE);
        }

        // Labels are filled whether or not a waveform applies.
        updateInfo();
    }

    public VisualClip getVisualClip() {
        return mVisualClip;
    }

    /**
     * With no clip this is the zero range, so the width math below gets a zero duration instead of
     * a null.
     */
    public CMTimeRange getTimeRange() {
        return mVisualClip != null ? mVisualClip.mClipTimeRange : CMTimeRange.kCMTimeRangeZero();
    }

    /**
     * Converts the clip duration to pixels with the shared converter and rounds to the nearest
     * pixel, so rows of equal duration get equal widths.
     */
    public int getTotalWidth() {
        return Math.round(TimePixelConverter.shared().timeToPixel(getTimeRange().duration));
    }

    /**
     * Selection only changes the waveform height: the full row height when selected, the 30 dp
     * strip otherwise. The flag is kept here for isSelected.
     */
    @Override
    public void setSelected(boolean b) {
        mSelected = b;

        if (mViewWaveform != null) {
            ViewGroup.LayoutParams params = mViewWaveform.getLayoutParams();
            params.height = mSelected ? ViewGroup.LayoutParams.MATCH_PARENT : WAVEFORM_HEIGHT;
            mViewWaveform.setLayoutParams(params);
            mViewWaveform.invalidate();
        }
    }

    @Override
    public boolean isSelected() {
        return mSelected;
    }

    @Override
    public void setEnabled(boolean e) {
        mEnabled = e;
    }

    /**
     * The border is hidden with INVISIBLE rather than GONE, so it keeps its space in the layout.
     */
    public void setInFocus(boolean b) {
        mFocusedBorder.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
    }

    public void reload() {
        updateLayout();
        updateInfo();
    }

    /**
     * Needs layout params from a parent and a bound clip before it can run.
     */
    public void updateLayout() {
        int viewWidth = getTotalWidth();
        ViewGroup.LayoutParams totalParams = getLayoutParams();
        totalParams.width = viewWidth;
        setLayoutParams(totalParams);

        // Setting the timeline's params also rebuilds its thumbnails, because TimelineView
        // overrides setLayoutParams.
        mTimelineView.setLayoutParams(new LayoutParams(viewWidth, totalParams.height));

        // Overlay widths are the time each transition spends inside this clip, converted to pixels
        // and truncated rather than rounded.
        int startTransWidth = (int) TimePixelConverter.shared().timeToPixel(mVisualClip.getStartTransition().uiDurationInAfterClip());
        int endTransWidth = (int) TimePixelConverter.shared().timeToPixel(mVisualClip.getEndTransition().uiDurationInBeforeClip());
        mStartTransitionView.setLayoutParams(new LayoutParams(startTransWidth, LayoutParams.MATCH_PARENT));
        mEndTransitionView.setLayoutParams(new LayoutParams(endTransWidth, LayoutParams.MATCH_PARENT));
        // Pins the end overlay to the right edge: a 400 px row with a 50 px end transition places
        // it at x = 350.
        mEndTransitionView.setX(viewWidth - mEndTransitionView.getLayoutParams().width);

        // The waveform update comes last so it sees the new row width.
        updateDynamicUI();
    }

    public void updateInfo() {
        if (mVisualClip == null) {
            return;
        }

        // The label shows the playback length after speed scaling, formatted as minutes and
        // seconds.
        long durationInMillisec = (long) mVisualClip.getSpeedScaledDuration().getMilliseconds();
        String strDurationDisp = TimeConvert.timeToStringMMSS(durationInMillisec);
        mTvDuration.setText(strDurationDisp);

        // Hide all info icons by default
        mViewInfoSpeed.setVisibility(View.GONE);
        mViewInfoAudioSet.setVisibility(View.GONE);
        mViewInfoMute.setVisibility(View.GONE);

        // The mute and volume icons only apply to clips that can carry audio; other clips keep
        // both hidden.
        if (mVisualClip.canContainAudio()) {
            mViewInfoMute.setVisibility(mVisualClip.mAudioSettings.mMute ? View.VISIBLE : View.GONE);

            boolean bAudioSet = false;
            // Volume counts as changed only outside the band from 0.99 to 1.01, and only when the
            // clip is not muted, so a muted clip shows the mute icon alone. An unmuted volume of
            // 0.5 shows this icon; 1.005 does not.
            bAudioSet |= !mVisualClip.mAudioSettings.mMute && ((mVisualClip.mAudioSettings.mVolume <= 0.99f) || (mVisualClip.mAudioSettings.mVolume >= 1.01f));
            mViewInfoAudioSet.setVisibility(bAudioSet ? View.VISIBLE : View.GONE);
        }

        if (mVisualClip.isMovieClip()) {
            boolean bSpeed = false;
            // The same tolerance band applies to speed on movie clips: a speed of 2.0 shows the
            // icon, 1.005 does not.
            bSpeed |= (mVisualClip.mSpeed <= 0.99f) || (mVisualClip.mSpeed >= 1.01f);
            mViewInfoSpeed.setVisibility(bSpeed ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Passes the clip's source range and speed to the waveform so it draws the matching slice of
     * audio, then trims it to the visible area.
     */
    public void updateDynamicUI() {
        if (mVisualClip.canContainAudio() && mViewWaveform != null) {
            mViewWaveform.setTimeRange(mVisualClip.getSourceTimeRange());
            mViewWaveform.setSpeed(mVisualClip.mSpeed);

            updateWaveform();
        }
    }

    private void updateWaveform() {
        if (mViewWaveform == null) {
            return;
        }

        Rect visibleRect = new Rect();
        // getLocalVisibleRect returns false when no part of this row is on screen; the waveform
        // then keeps its previous size and position.
        boolean successful = getLocalVisibleRect(visibleRect);
        if (successful == false) {
            return;
        }

        // The waveform is shrunk to the visible width and moved to the visible left edge, so it
        // covers only the on-screen part of the row. A 1000 px row visible from 300 to 800 gets a
        // 500 px waveform at x = 300.
        ViewGroup.LayoutParams layoutParams = mViewWaveform.getLayoutParams();
        layoutParams.width = visibleRect.width();
        mViewWaveform.setLayoutParams(layoutParams);

        mViewWaveform.setX(visibleRect.left);
        mViewWaveform.setVisibleRect(visibleRect);
        mViewWaveform.invalidate();
    }
}
