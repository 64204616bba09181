/*
 * At touch-down it reports onStart and posts a delayed task on the main looper that reports
 * onLongPress with a copy of the down event. A lift or cancel before the timeout removes the task,
 * so onLongPress then never fires. The copy is recycled by whichever side ends first: the task
 * after its callback, or cancelTimer when it removes the task.
 */
package com.syletia.vimoutil.event;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Press and hold: onStart at touch-down, onLongPress once the finger has stayed down for the
 * system long-press timeout, onFinish when it lifts and onCancel when the stream is cancelled.
 */
public class DRLongGestureRecognizer extends DRGestureRecognizer {
    public interface DRGestureHandler {
        boolean onStart(DRLongGestureRecognizer recognizer, MotionEvent event);

        boolean onLongPress(DRLongGestureRecognizer recognizer, MotionEvent event);

        boolean onFinish(DRLongGestureRecognizer recognizer, MotionEvent event);

        boolean onCancel(DRLongGestureRecognizer recognizer, MotionEvent event);
    }

    private final DRGestureHandler mHandler;
    /**
     * A main-looper handler, so onLongPress runs on the UI thread.
     */
    private final Handler mTimer = new Handler(Looper.getMainLooper());
    private Runnable mLongPressRunnable;
    private MotionEvent mDownEvent;

    public DRLongGestureRecognizer(Context context, DRGestureHandler handler) {
        super(context);
        mHandler = handler;
    }

    @Override
    protected boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch-down before the last one ended drops the earlier pending task and
                // its copy before making new ones.
                cancelTimer();
                boolean handled = mHandler.onStart(this, event);
                // obtain makes a copy because the system may reuse the original event after
                // dispatch.
                final MotionEvent downEvent = MotionEvent.obtain(event);
                mDownEvent = downEvent;
                mLongPressRunnable = () -> {
                    mLongPressRunnable = null;
                    mHandler.onLongPress(this, downEvent);
                    downEvent.recycle();
                };
                mTimer.postDelayed(mLongPressRunnable, ViewConfiguration.getLongPressTimeout());
                // Moves and other actions fall through to return true; only down, up and cancel
                // pass the handler's result back.
                return handled;
            case MotionEvent.ACTION_UP:
                cancelTimer();
                // onFinish is reported even when onLongPress has already fired during this press.
                return mHandler.onFinish(this, event);
            case MotionEvent.ACTION_CANCEL:
                cancelTimer();
                return mHandler.onCancel(this, event);
        }
        return true;
    }

    private void cancelTimer() {
        // After the task has run, the field is null, so its copy, already recycled by the task, is
        // not recycled again here.
        if (mLongPressRunnable != null) {
            mTimer.removeCallbacks(mLongPressRunnable);
            mLongPressRunnable = null;
            mDownEvent.recycle();
            mDownEvent = null;
        }
    }
}
