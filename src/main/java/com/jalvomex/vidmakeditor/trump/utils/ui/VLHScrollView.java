package com.jalvomex.vidmakeditor.trump.utils.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.syletia.vimoutil.util.CGRange2;

/**
 * The editor's timeline scroller. It tells its delegate when the user starts scrolling
 * (willScroll, on touch-down), each offset change (onScrollChanged) and when the scroll, fling
 * included, has stopped (didScroll). Scrolling can be blocked, the callbacks muted, and scrollX
 * held inside a pixel range.
 */
public class VLHScrollView extends HorizontalScrollView {
    public interface Delegate {
        void willScroll(View scrollView);
        void onScrollChanged(View scrollView, int x, int y, int oldX, int oldY);
        void didScroll(View scrollView);
    }

    private static final long STOP_CHECK_INTERVAL = 50;  // milliseconds

    private Delegate mDelegate;
    private boolean mScrollEnable;
    private boolean mIgnoreScrollingEvent;
    private CGRange2 mScrollRange;
    private boolean mTouching;
    private int mLastCheckedX;

    private final Runnable mStopCheck = new Runnable() {
        @Override
        public void run() {
            if (mTouching)
                return;
            if (getScrollX() != mLastCheckedX) {
                mLastCheckedX = getScrollX();
                postDelayed(this, STOP_CHECK_INTERVAL);
                return;
            }
            if (!mIgnoreScrollingEvent && mDelegate != null)
                mDelegate.didScroll(VLHScrollView.this);
        }
    };

    public VLHScrollView(Context context) {
        super(context);
        init();
    }

    public VLHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VLHScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mScrollEnable = true;
        mIgnoreScrollingEvent = false;
        mScrollRange = CGRange2.newInfiniteRange();
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    /** false blocks the user's touch scrolling; code can still scroll. */
    public void setScrollEnable(boolean enable) {
        mScrollEnable = enable;
    }

    /** true mutes the delegate's callbacks. */
    public void setIgnoreScrollingEvent(boolean ignore) {
        mIgnoreScrollingEvent = ignore;
    }

    /**
     * Later scrolls are held inside range; the current scrollX stays (the range follows a deco while
     * its mover or handle is dragged, and the timeline must not slide under that finger). An
     * infinite range (or null) holds nothing.
     */
    public void setScrollRange(CGRange2 range) {
        mScrollRange = range != null ? range : CGRange2.newInfiniteRange();
    }

    /** Moves to x without telling the delegate. */
    public void setScrollX_NoCallbacks(int x) {
        boolean ignore = mIgnoreScrollingEvent;
        mIgnoreScrollingEvent = true;
        setScrollX(x);
        mIgnoreScrollingEvent = ignore;
    }

    private int clampX(int x) {
        // null only while the View constructor runs
        if (mScrollRange == null || mScrollRange.isInfiniteRange())
            return x;
        return (int) mScrollRange.valueInRange(x);
    }

    /** A move is held inside the range; the current x given again (as each layout pass does) stays. */
    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x == getScrollX() ? x : clampX(x), y);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mScrollEnable)
            return false;
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mScrollEnable)
            return false;

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouching = true;
                removeCallbacks(mStopCheck);
                if (!mIgnoreScrollingEvent && mDelegate != null)
                    mDelegate.willScroll(this);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouching = false;
                mLastCheckedX = getScrollX();
                postDelayed(mStopCheck, STOP_CHECK_INTERVAL);
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);

        // A fling moves scrollX without scrollTo; it is brought back into the range here.
        int clamped = clampX(x);
        if (clamped != x) {
            scrollTo(clamped, y);
            return;
        }

        if (!mIgnoreScrollingEvent && mDelegate != null)
            mDelegate.onScrollChanged(this, x, y, oldX, oldY);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mStopCheck);
        super.onDetachedFromWindow();
    }
}
