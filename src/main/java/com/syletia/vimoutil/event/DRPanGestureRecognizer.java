package com.syletia.vimoutil.event;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Reports a one-finger pan: onStart at touch-down, onPan with the movement since the previous
 * event (getTranslation gives the total since touch-down), then onFinish or onCancel. It
 * consumes the whole touch stream.
 */
public class DRPanGestureRecognizer extends DRGestureRecognizer {
    public interface DRGestureHandler {
        boolean onStart(DRPanGestureRecognizer recognizer, MotionEvent event);

        boolean onPan(DRPanGestureRecognizer recognizer, MotionEvent event, float dx, float dy);

        boolean onFinish(DRPanGestureRecognizer recognizer, MotionEvent event);

        boolean onCancel(DRPanGestureRecognizer recognizer, MotionEvent event);
    }

    private final DRGestureHandler mHandler;

    public DRPanGestureRecognizer(Context context, DRGestureHandler handler) {
        super(context);
        mHandler = handler;
    }

    @Override
    protected boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mHandler.onStart(this, event);
                break;
            case MotionEvent.ACTION_MOVE:
                float[] delta = consumeDelta(event);
                mHandler.onPan(this, event, delta[0], delta[1]);
                break;
            case MotionEvent.ACTION_UP:
                consumeDelta(event);
                mHandler.onFinish(this, event);
                break;
            case MotionEvent.ACTION_CANCEL:
                mHandler.onCancel(this, event);
                break;
        }
        return true;
    }
}
