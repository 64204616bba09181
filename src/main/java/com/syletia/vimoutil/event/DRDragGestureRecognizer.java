/*
 * A drag recognizer on top of DRGestureRecognizer, whose onTouch records the touch-down screen
 * position before calling onTouchEvent here. Each move asks consumeDelta for the step since the
 * previous event and passes it to the handler. The handler's return values are ignored, and every
 * event is reported as consumed.
 */
package com.syletia.vimoutil.event;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Reports a one-finger drag: onStart at touch-down, onDrag with the movement since the previous
 * event, then onFinish or onCancel. It consumes the whole touch stream.
 */
public class DRDragGestureRecognizer extends DRGestureRecognizer {
    public interface DRGestureHandler {
        boolean onStart(DRDragGestureRecognizer recognizer, MotionEvent event);

        boolean onDrag(DRDragGestureRecognizer recognizer, MotionEvent event, float dx, float dy);

        boolean onFinish(DRDragGestureRecognizer recognizer, MotionEvent event);

        boolean onCancel(DRDragGestureRecognizer recognizer, MotionEvent event);
    }

    private final DRGestureHandler mHandler;

    public DRDragGestureRecognizer(Context context, DRGestureHandler handler) {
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
                // consumeDelta also moves the reference point, so the deltas of one drag add up to
                // getTranslation.
                float[] delta = consumeDelta(event);
                mHandler.onDrag(this, event, delta[0], delta[1]);
                break;
            case MotionEvent.ACTION_UP:
                // The lift's last movement is folded in, so getTranslation in onFinish includes it
                // even though no onDrag reports it.
                consumeDelta(event);
                mHandler.onFinish(this, event);
                break;
            case MotionEvent.ACTION_CANCEL:
                mHandler.onCancel(this, event);
                break;
        }
        // Returning true for every action, handled or not, keeps the view sending this recognizer
        // the rest of the stream.
        return true;
    }
}
