/*
 * Turns pan gestures on two handles into edits of mCurrentTimeRange and reports them to a
 * Listener. A drag runs beginDrag on touch-down, which saves the range and finger x and fires the
 * will-change callback. applyDrag then runs on each pan and each auto-scroll tick. endDrag runs on
 * finish or cancel and fires did-change with whether auto-scroll moved the timeline. Both
 * recognizers share one set of drag fields, so a new touch-down overwrites the running drag.
 * Without a scroll view there is no auto-scroll. clean lets go of the views.
 */
package com.jalvomex.vidmakeditor.trump.editor.timecontroll;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.jalvomex.vidmakeditor.trump.utils.ui.VLHScrollView;
import com.syletia.vimomodule.conveter.TimePixelConverter;
import com.syletia.vimoutil.event.DRPanGestureRecognizer;
import com.syletia.vimoutil.time.CMTime;
import com.syletia.vimoutil.time.CMTimeRange;
import com.syletia.vimoutil.util.CGPoint;
import com.syletia.vimoutil.util.CoordConverter;
import com.syletia.vimoutil.util.DpConverter;

/**
 * Drives the start and end handles of a time range on a timeline. Each handle gets a pan
 * recognizer; the finger's travel, measured in the touch target's coordinates (so the timeline's
 * own scrolling counts too), becomes a time offset from the range at touch-down, clamped to the
 * available range and the minimum duration. A handle held near an edge of the scroll view scrolls
 * it on.
 */
public class TimeRangeAdjustControl {

    /**
     * Calls come as will-change, then any number of start or end changes, then did-change. A start
     * or end change is reported only when the clamped value really moves, and it passes a copy.
     */
    public interface Listener {
        void TimeAdjustView_willChangeTimeRange(TimeRangeAdjustControl control);
        void TimeAdjustView_onChangeStartTime(TimeRangeAdjustControl control, CMTime startTime);
        void TimeAdjustView_onChangeEndTime(TimeRangeAdjustControl control, CMTime endTime);
        void TimeAdjustView_didChangeTimeRange(TimeRangeAdjustControl control, boolean touchExtension);
    }

    /**
     * Width of the band at each side of the scroll view where a held finger starts auto-scroll.
     */
    private static final int EDGE_ZONE = DpConverter.dpToPx(40);
    /**
     * Each tick scrolls by this step and is posted again every AUTO_SCROLL_INTERVAL, so a held
     * finger moves the timeline 6 dp per 16 ms.
     */
    private static final int AUTO_SCROLL_STEP = DpConverter.dpToPx(6);
    private static final long AUTO_SCROLL_INTERVAL = 16;  // milliseconds

    private Listener mListener = null;
    /**
     * Zero by default, which lets a dragged handle reach the other edge's time.
     */
    private CMTime mMinimumDuration = CMTime.kCMTimeZero();
    /**
     * When null, only the minimum-duration clamp applies, so the start may go below zero and the
     * end has no upper limit.
     */
    private CMTimeRange mAvailableTimeRange = null;
    private CMTimeRange mCurrentTimeRange = CMTimeRange.kCMTimeRangeZero();
    private VLHScrollView mScrollView = null;
    private ViewGroup mTouchTargetView = null;

    private final DRPanGestureRecognizer mStartGesture;
    private final DRPanGestureRecognizer mEndGesture;
    /**
     * Runs the auto-scroll ticks on the main looper.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    // drag state
    private boolean mDragging = false;
    private boolean mDragStart;
    private CMTimeRange mRangeAtTouchDown;
    private float mFingerXAtTouchDown;
    private float mFingerX;
    private int mAutoScrollDirection = 0;
    /**
     * Set once auto-scroll moves the timeline during a drag, and reported by didChangeTimeRange.
     */
    private boolean mTouchExtension = false;

    public TimeRangeAdjustControl(Context context) {
        mStartGesture = new DRPanGestureRecognizer(context, new HandleHandler(true));
        mEndGesture = new DRPanGestureRecognizer(context, new HandleHandler(false));
    }

    public void setListener(Listener listener) { mListener = listener; }

    /** Stops any drag and auto-scroll and lets go of the views; the listener stays. */
    public void clean() {
        stopAutoScroll();
        mDragging = false;
        mScrollView = null;
        mTouchTargetView = null;
    }

    public void setMinimumDuration(CMTime minimumDuration) { mMinimumDuration = minimumDuration.copy(); }

    public void setAvailableTimeRange(CMTimeRange range) { mAvailableTimeRange = range == null ? null : range.copy(); }

    /**
     * A null range throws on copy(), unlike setAvailableTimeRange, which accepts null.
     */
    public void setCurrentTimeRange(CMTimeRange range) { mCurrentTimeRange = range.copy(); }

    public CMTimeRange getCurrentTimeRange() { return mCurrentTimeRange.copy(); }

    public void setScrollView(VLHScrollView scrollView) { mScrollView = scrollView; }

    public void setTouchTargetView(ViewGroup touchTargetView) { mTouchTargetView = touchTargetView; }

    public DRPanGestureRecognizer getStartGesture() { return mStartGesture; }

    public DRPanGestureRecognizer getEndGesture() { return mEndGesture; }

    //----------------------------------------------------------------------------------------------
    // Drag
    //----------------------------------------------------------------------------------------------
    /** The finger's x in the touch target's coordinates, or its screen x when there is none. */
    private float fingerX(DRPanGestureRecognizer recognizer, MotionEvent event) {
        CGPoint point = CGPoint.CGPointZero();
        // Maps the recognizer's current point from its target view into mTouchTargetView. If the
        // conversion fails, the raw screen x is used, and that ignores the timeline's scroll.
        if (CoordConverter.convertCoordinate(recognizer.getTargetView(), mTouchTargetView, recognizer.getCurrentPoint(), point))
            return point.x;
        return event.getRawX();
    }

    private void beginDrag(boolean start, float fingerX) {
        mDragging = true;
        mDragStart = start;
        mTouchExtension = false;
        // Later pans are measured from this snapshot instead of adding up step by step, so small
        // pixel-to-time roundings do not pile up.
        mRangeAtTouchDown = mCurrentTimeRange.copy();
        // Both are set to the same value, so the first applyDrag sees zero travel.
        mFingerXAtTouchDown = mFingerX = fingerX;
        if (mListener != null)
            mListener.TimeAdjustView_willChangeTimeRange(this);
    }

    /** Sets the range from the finger's travel since touch-down and reports the moved edge. */
    private void applyDrag() {
        // For a finger 30 px right of touch-down, pixelToTime(30) is added to the dragged edge.
        // The other edge keeps its touch-down value.
        CMTime delta = TimePixelConverter.shared().pixelToTime(mFingerX - mFingerXAtTouchDown);
        CMTime start = mRangeAtTouchDown.start;
        CMTime end = mRangeAtTouchDown.getEnd();
        if (mDragStart) {
            CMTime newStart = CMTime.Add(start, delta);
            // Example with range 2–10 s, minimum 1 s and available 0–20 s. A delta of −3 s gives
            // max(−1, 0) = 0, then min(0, 9) = 0. A delta of +9 s gives 11, then min(11, 9) = 9.
            if (mAvailableTimeRange != null)
                newStart = CMTime.Max(newStart, mAvailableTimeRange.start);
            // The minimum-duration clamp comes last, so it wins if it conflicts with the available
            // start.
            newStart = CMTime.Min(newStart, CMTime.Sub(end, mMinimumDuration));
            // No callback when the clamped start equals the current one, for example while the
            // finger keeps pushing against a limit.
            if (CMTime.Compare(newStart, mCurrentTimeRange.start) == 0) return;
            mCurrentTimeRange = CMTimeRange.MakeFromTo(newStart, end);
            if (mListener != null)
                mListener.TimeAdjustView_onChangeStartTime(this, newStart.copy());
        } else {
            CMTime newEnd = CMTime.Add(end, delta);
            if (mAvailableTimeRange != null)
                newEnd = CMTime.Min(newEnd, mAvailableTimeRange.getEnd());
            // Applied after the available-end bound, so the minimum duration wins if the two
            // conflict.
            newEnd = CMTime.Max(newEnd, CMTime.Add(start, mMinimumDuration));
            if (CMTime.Compare(newEnd, mCurrentTimeRange.getEnd()) == 0) return;
            mCurrentTimeRange = CMTimeRange.MakeFromTo(start, newEnd);
            if (mListener != null)
                mListener.TimeAdjustView_onChangeEndTime(this, newEnd.copy());
        }
    }

    private void endDrag() {
        // Makes a second finish or cancel do nothing, as well as an end after clean.
        if (!mDragging) return;
        // Stops the ticks before did-change, so no tick changes the range after it has been
        // reported.
        stopAutoScroll();
        mDragging = false;
        if (mListener != null)
            mListener.TimeAdjustView_didChangeTimeRange(this, mTouchExtension);
    }

    //----------------------------------------------------------------------------------------------
    // Auto scroll near the scroll view's edges
    //----------------------------------------------------------------------------------------------
    private void updateAutoScroll(MotionEvent event) {
        int direction = 0;
        // With no scroll view, or one not yet laid out, direction stays 0 and any running scroll
        // stops.
        if (mScrollView != null && mScrollView.getWidth() > 0) {
            int[] location = new int[2];
            mScrollView.getLocationOnScreen(location);
            // Finger x relative to the scroll view's left edge. At density 2 the band is 80 px, so
            // in a 1000 px wide view x < 80 scrolls left and x > 920 scrolls right.
            float x = event.getRawX() - location[0];
            if (x < EDGE_ZONE) direction = -1;
            else if (x > mScrollView.getWidth() - EDGE_ZONE) direction = 1;
        }
        // In the same band as before, the running tick chain goes on instead of being restarted on
        // every pan.
        if (direction == mAutoScrollDirection) return;
        stopAutoScroll();
        mAutoScrollDirection = direction;
        // The first tick comes one interval later.
        if (direction != 0)
            mHandler.postDelayed(mAutoScroll, AUTO_SCROLL_INTERVAL);
    }

    private void stopAutoScroll() {
        mAutoScrollDirection = 0;
        mHandler.removeCallbacks(mAutoScroll);
    }

    private final Runnable mAutoScroll = new Runnable() {
        @Override
        public void run() {
            // Ends the chain without posting again once the drag ends, the scroll view is gone or
            // the direction is cleared.
            if (!mDragging || mScrollView == null || mAutoScrollDirection == 0) return;
            int before = mScrollView.getScrollX();
            mScrollView.scrollBy(mAutoScrollDirection * AUTO_SCROLL_STEP, 0);
            // Uses the distance actually scrolled, not the step. When it is 0 the chain stops, so
            // nothing is posted again once the view can scroll no further.
            int moved = mScrollView.getScrollX() - before;
            if (moved == 0) return;
            // the finger stays on the screen while the timeline slides under it
            mTouchExtension = true;
            // The content slid under a still finger, so the finger's timeline x grows by the
            // scrolled pixels. applyDrag then moves the dragged edge by that much.
            mFingerX += moved;
            applyDrag();
            mHandler.postDelayed(this, AUTO_SCROLL_INTERVAL);
        }
    };

    private class HandleHandler implements DRPanGestureRecognizer.DRGestureHandler {
        private final boolean mStart;

        HandleHandler(boolean start) { mStart = start; }

        @Override
        public boolean onStart(DRPanGestureRecognizer recognizer, MotionEvent event) {
            beginDrag(mStart, fingerX(recognizer, event));
            return true;
        }

        @Override
        public boolean onPan(DRPanGestureRecognizer recognizer, MotionEvent event, float dx, float dy) {
            // A pan without an active drag, such as one after clean or after the drag has ended,
            // is ignored and returns false.
            if (!mDragging) return false;
            mFingerX = fingerX(recognizer, event);
            applyDrag();
            // Re-evaluated on each pan after the range update, from the raw screen x.
            updateAutoScroll(event);
            return true;
        }

        @Override
        public boolean onFinish(DRPanGestureRecognizer recognizer, MotionEvent event) {
            // Finish and cancel end the drag the same way, and the range reached so far is kept.
            endDrag();
            return true;
        }

        @Override
        public boolean onCancel(DRPanGestureRecognizer recognizer, MotionEvent event) {
            endDrag();
            return true;
        }
    }
}
