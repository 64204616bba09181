/*
 * Adapts the shared time-range submenu to a single clip. Each button handler of
 * TimeRangeController is overridden to forward one Delegate command, and Back or Done ask the
 * Delegate to finish. updateToTime enables the "from now" and "until now" buttons only when the
 * playhead lies inside the clip's range and is far enough from the edges of the clip's source
 * range.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.clip_menu;

import android.os.Bundle;

import com.jalvomex.vidmakeditor.trump.controllers.editor.common.TimeRangeController;
import com.syletia.vimomodule.clip.VisualClip;
import com.syletia.vimoutil.time.CMTime;
import com.syletia.vimoutil.time.CMTimeRange;

public class ClipTimeRangeSubmenuController
        extends TimeRangeController
        implements IClipSubmenuController {

    public interface Delegate {
        void ClipTimeRangeCmd_onFinish();
        void ClipTimeRangeCmd_onSetStartFromStart();
        void ClipTimeRangeCmd_onSetStartFromCurrent();
        void ClipTimeRangeCmd_onSetEndToCurrent();
        void ClipTimeRangeCmd_onSetEndToEnd();
    }


    private Delegate mDelegate = null;

    protected VisualClip mVisualClip;

    public ClipTimeRangeSubmenuController(int topSpace, VisualClip visualClip, Delegate delegate) {
        mVisualClip = visualClip;
        mDelegate = delegate;

        mTopSpace = topSpace;
    }
    public ClipTimeRangeSubmenuController(Bundle bundle) {
        super(bundle);
    }

    @Override
    protected void onDestroy() {
        mVisualClip = null;
        mDelegate = null;

        super.onDestroy();
    }

    /**
     * Back is always consumed; when the base class does not handle it, the Delegate is told to
     * finish.
     */
    @Override
    public boolean handleBack() {
        if (super.handleBack()) {
            return true;
        }

        if (mDelegate != null)
            mDelegate.ClipTimeRangeCmd_onFinish();

        return true;
    }

    @Override
    protected void onBtnDone() {
        if (mDelegate != null)
            mDelegate.ClipTimeRangeCmd_onFinish();
    }
    @Override
    protected void onBtnFromStart() {
        if (mDelegate != null)
            mDelegate.ClipTimeRangeCmd_onSetStartFromStart();
    }
    @Override
    protected void onBtnFromNow() {
        if (mDelegate != null)
            mDelegate.ClipTimeRangeCmd_onSetStartFromCurrent();
    }
    @Override
    protected void onBtnToNow() {
        if (mDelegate != null)
            mDelegate.ClipTimeRangeCmd_onSetEndToCurrent();
    }
    @Override
    protected void onBtnToEnd() {
        if (mDelegate != null)
            mDelegate.ClipTimeRangeCmd_onSetEndToEnd();
    }

    @Override
    public void setVisualClip(VisualClip visualClip) {
        mVisualClip = visualClip;
    }

    @Override
    public VisualClip getVisualClip() {
        return mVisualClip;
    }

    @Override
    public void updateToTime(CMTime time) {
        if (isViewDestroyed()) {
            return;
        }

        super.updateToTime(time);

        // disable fromNOW & toNOW button if currentTime is outside visualClip.clipTimeRange
        if (!mVisualClip.mClipTimeRange.containsTime(time)) {
            mUntilNowBtn.setEnabled(false);
            mFromNowBtn.setEnabled(false);
            return;
        }

        // The timeline time is converted into the clip's source time, so the padding below is
        // measured against the source range rather than the timeline.
        CMTimeRange srcTimeRange = mVisualClip.getSourceTimeRange();
        CMTime srcTime = mVisualClip.toSrcTime(time);
        // Half a second of padding. For example, with a source range of 0 to 10 s and srcTime 9.7
        // s, fromNow is disabled because 9.7 is past 9.5, while untilNow stays enabled because 9.7
        // is at least 0.5.
        CMTime midPadding  = CMTime.NewWithSeconds(0.5f, 1000000000L);
        mFromNowBtn.setEnabled(CMTime.Compare(srcTime, CMTime.Sub(srcTimeRange.getEnd(), midPadding)) <= 0);
        mUntilNowBtn.setEnabled(CMTime.Compare(srcTime, CMTime.Add(srcTimeRange.start, midPadding)) >= 0);
    }

}
