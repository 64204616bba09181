package com.syletia.vimoutil.event;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.syletia.vimoutil.util.CGPoint;

/**
 * Base of the touch recognizers; install one with View.setOnTouchListener. It remembers the
 * touched view and the last touch point in that view's coordinates, and tracks the finger in
 * screen coordinates for the deltas that subclasses report.
 */
public class DRGestureRecognizer implements View.OnTouchListener {
    protected Context mContext;
    protected View mTargetView;
    protected CGPoint mCurrentPoint = CGPoint.CGPointZero();

    /** Screen position at touch-down and at the previous event. */
    protected float mStartRawX, mStartRawY;
    protected float mLastRawX, mLastRawY;

    public DRGestureRecognizer(Context context) {
        mContext = context;
    }

    public View getTargetView() {
        return mTargetView;
    }

    public CGPoint getCurrentPoint() {
        return mCurrentPoint;
    }

    /** Total movement since touch-down, in screen pixels. */
    public CGPoint getTranslation() {
        return CGPoint.CGPointMake(mLastRawX - mStartRawX, mLastRawY - mStartRawY);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        mTargetView = view;
        mCurrentPoint.x = event.getX();
        mCurrentPoint.y = event.getY();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mStartRawX = mLastRawX = event.getRawX();
            mStartRawY = mLastRawY = event.getRawY();
        }
        return onTouchEvent(event);
    }

    protected boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    /** The movement since the previous event, which then becomes the reference. */
    protected float[] consumeDelta(MotionEvent event) {
        float[] delta = {event.getRawX() - mLastRawX, event.getRawY() - mLastRawY};
        mLastRawX = event.getRawX();
        mLastRawY = event.getRawY();
        return delta;
    }
}
