/*
 * Installs a private recognizer as the view's touch listener and forwards its gestures to one
 * optional callback. The recognizer keeps a tap-candidate flag, a started flag, the down point,
 * the last drag point and the last two-finger span and angle. ACTION_DOWN resets the two flags and
 * both points. onStart fires once per gesture, at the first drag beyond the slop or when a second
 * finger lands. A started gesture ends with onFinish or onCancel. A single touch that never
 * started a gesture ends with onSingleTapConfirmed.
 */
package com.jalvomex.vidmakeditor.trump.video_ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.syletia.vimoutil.event.DRGestureRecognizer;

/**
 * Transparent surface over the clip preview that turns touches into drag, zoom, rotate and tap
 * callbacks. Every value it reports is incremental: a drag gives the pixels moved since the last
 * event, a zoom the factor since the last event, a rotation the degrees (clockwise) since the last
 * event.
 */
public class VideoEditGestureView extends FrameLayout {

    public interface GestureEventCallback {
        void onStart(DRGestureRecognizer recognizer, MotionEvent event);
        void onFinish(DRGestureRecognizer recognizer, MotionEvent event);
        void onCancel(DRGestureRecognizer recognizer, MotionEvent event);
        void onSingleTapConfirmed(DRGestureRecognizer recognizer, MotionEvent event);
        void onRotate(DRGestureRecognizer recognizer, MotionEvent event, float degree);
        void onDrag(DRGestureRecognizer recognizer, MotionEvent event, float distanceX, float distanceY);
        void onZoom(DRGestureRecognizer recognizer, MotionEvent event, float scale);
    }

    /**
     * Null means gestures are still tracked but nothing is reported. Every call site checks for
     * it.
     */
    private GestureEventCallback mCallback = null;

    public VideoEditGestureView(Context context) {
        this(context, null);
    }

    public VideoEditGestureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoEditGestureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnTouchListener(new MultiGestureRecognizer(context));
    }

    public void setCallback(GestureEventCallback callback) {
        mCallback = callback;
    }

    /**
     * One finger drags; two fingers zoom and rotate. A touch that never leaves the touch slop is a
     * tap.
     */
    private class MultiGestureRecognizer extends DRGestureRecognizer {
        /**
         * The platform's touch slop for this context, scaled to pixels.
         */
        private final int mTouchSlop;
        private boolean mStarted;
        private boolean mTapCandidate;
        /**
         * mDown is used only for the slop test, while mLast is the base for each incremental drag.
         */
        private float mDownX, mDownY;
        private float mLastX, mLastY;
        /**
         * The span and angle last reported for pointers 0 and 1, the base for the next zoom and
         * rotate values.
         */
        private float mLastSpan, mLastAngle;

        MultiGestureRecognizer(Context context) {
            super(context);
            mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        protected boolean onTouchEvent(MotionEvent event) {
            // Read once per event, so a callback swapped mid-event does not mix within that event.
            GestureEventCallback callback = mCallback;

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mStarted = false;
                    mTapCandidate = true;
                    mDownX = mLastX = event.getX();
                    mDownY = mLastY = event.getY();
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    mTapCandidate = false;
                    // The baseline is taken only when exactly the second finger lands. A third
                    // finger neither resets it nor changes which pointers are measured.
                    if (event.getPointerCount() == 2) {
                        mLastSpan = span(event);
                        mLastAngle = angle(event);
                        begin(callback, event);
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (event.getPointerCount() >= 2) {
                        float span = span(event);
                        float angle = angle(event);
                        // The zoom is the ratio of spans, so going from 200 px to 220 px reports
                        // 1.1. A zero span skips the call, so the factor is never infinite or
                        // zero.
                        if (callback != null && mLastSpan > 0 && span > 0) callback.onZoom(this, event, span / mLastSpan);
                        // Going from 170° to -170° gives -340, which normalize turns into 20°, a
                        // small clockwise turn across the ±180 seam.
                        if (callback != null) callback.onRotate(this, event, normalize(angle - mLastAngle));
                        mLastSpan = span;
                        mLastAngle = angle;
                    } else {
                        float x = event.getX(), y = event.getY();
                        // Until the gesture starts, moves inside the slop are ignored and mLast
                        // stays at the down point. With a slop of 16, a first move 20 px right
                        // therefore fires onStart and then onDrag(20, 0).
                        if (!mStarted && Math.hypot(x - mDownX, y - mDownY) < mTouchSlop) break;
                        mTapCandidate = false;
                        begin(callback, event);
                        if (callback != null) callback.onDrag(this, event, x - mLastX, y - mLastY);
                        mLastX = x;
                        mLastY = y;
                    }
                    break;

                case MotionEvent.ACTION_POINTER_UP: {
                    // The finger that stays down becomes the drag anchor, so the drag does not jump.
                    int remaining = event.getActionIndex() == 0 ? 1 : 0;
                    // The span and angle are left as they are, since a new second finger takes a
                    // fresh baseline.
                    mLastX = event.getX(remaining);
                    mLastY = event.getY(remaining);
                    break;
                }

                case MotionEvent.ACTION_UP:
                    // A tap needs both a gesture that never started and no second finger having
                    // landed.
                    if (mStarted) {
                        if (callback != null) callback.onFinish(this, event);
                    } else if (mTapCandidate && callback != null) {
                        callback.onSingleTapConfirmed(this, event);
                    }
                    mStarted = false;
                    break;

                case MotionEvent.ACTION_CANCEL:
                    // A cancelled touch never reports a tap, and only a started gesture gets
                    // onCancel.
                    if (mStarted && callback != null) callback.onCancel(this, event);
                    mStarted = false;
                    break;
            }
            // Every action is consumed, including ones this switch ignores.
            return true;
        }

        private void begin(GestureEventCallback callback, MotionEvent event) {
            // This guard is what keeps onStart to once per gesture.
            if (mStarted) return;
            mStarted = true;
            if (callback != null) callback.onStart(this, event);
        }

        private float span(MotionEvent event) {
            return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
        }

        /**
         * Degrees of the line from the first to the second finger; y grows downward, so a positive
         * change is clockwise on screen.
         */
        private float angle(MotionEvent event) {
            return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
        }

        /**
         * Maps into (-180, 180], so 190 becomes -170 and -180 becomes 180.
         */
        private float normalize(float degree) {
            while (degree > 180f) degree -= 360f;
            while (degree <= -180f) degree += 360f;
            return degree;
        }
    }
}
