/*
 * Feeds VideoEditGestureView hand-built touch events and adds up what its callback reports. This
 * shows that drag, zoom and rotation arrive as increments whose sum equals the whole gesture. A
 * one-finger drag, a two-finger stretch and turn, and a short tap run one after another through
 * the same view and callback. The log records the order of start, finish, cancel and tap.
 */
package com.jalvomex.vidmakeditor.trump.video_ui;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import com.syletia.vimoutil.event.DRGestureRecognizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The clip resize surface: incremental drags, zooms and turns, and taps. */
@RunWith(RobolectricTestRunner.class)
public class PlayerGestureTest {
    private final float[] sum = new float[4];   // dx, dy, product of zooms, degrees
    private final StringBuilder log = new StringBuilder();

    @Test
    public void reportsIncrementalDragZoomRotateAndTap() {
        VideoEditGestureView view = new VideoEditGestureView(RuntimeEnvironment.getApplication());
        // Zoom steps multiply, so their running product starts at 1.
        sum[2] = 1f;
        view.setCallback(new VideoEditGestureView.GestureEventCallback() {
            @Override public void onStart(DRGestureRecognizer r, MotionEvent e) { log.append("start "); }
            @Override public void onFinish(DRGestureRecognizer r, MotionEvent e) { log.append("finish "); }
            @Override public void onCancel(DRGestureRecognizer r, MotionEvent e) { log.append("cancel "); }
            @Override public void onSingleTapConfirmed(DRGestureRecognizer r, MotionEvent e) { log.append("tap "); }
            @Override public void onRotate(DRGestureRecognizer r, MotionEvent e, float degree) { sum[3] += degree; }
            @Override public void onDrag(DRGestureRecognizer r, MotionEvent e, float dx, float dy) { sum[0] += dx; sum[1] += dy; }
            @Override public void onZoom(DRGestureRecognizer r, MotionEvent e, float scale) { sum[2] *= scale; }
        });

        // One finger: the deltas add up to the whole drag.
        send(view, MotionEvent.ACTION_DOWN, 100, 100);
        // The two moves are (+30, -10) and (+30, +30), which sum to (60, 20).
        send(view, MotionEvent.ACTION_MOVE, 130, 90);
        send(view, MotionEvent.ACTION_MOVE, 160, 120);
        send(view, MotionEvent.ACTION_UP, 160, 120);
        assertEquals(60f, sum[0], 1e-3);
        assertEquals(20f, sum[1], 1e-3);

        // Two fingers 40 px apart move to 80 px apart at a right angle: zoom 2, a quarter turn clockwise.
        send(view, MotionEvent.ACTION_DOWN, 100, 100);
        // The second finger goes down 40 px right of the first, with pointer index 1 packed into
        // the action.
        send(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 140, 100);
        // The second finger moves to (120, 120), about 28.3 px away at 45 degrees.
        send(view, MotionEvent.ACTION_MOVE, 100, 100, 120, 120);
        // At (100, 180) the second finger is 80 px straight below the first. The zoom is 80 / 40 =
        // 2 and the turn is 90 degrees, positive because screen y grows downward.
        send(view, MotionEvent.ACTION_MOVE, 100, 100, 100, 180);
        send(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 100, 180);
        send(view, MotionEvent.ACTION_UP, 100, 100);
        assertEquals(2f, sum[2], 1e-3);
        assertEquals(90f, sum[3], 1e-3);
        // The two-finger phase adds no drag, even though the midpoint between the fingers moved.
        assertEquals(60f, sum[0], 1e-3);

        send(view, MotionEvent.ACTION_DOWN, 50, 50);
        // A 1 px slip between down and up still counts as a tap.
        send(view, MotionEvent.ACTION_UP, 51, 50);
        // The tap gets no start and finish pair of its own.
        assertEquals("start finish start finish tap ", log.toString());
    }

    /** An event with one finger at (x0, y0), or two with (x1, y1). */
    private static void send(VideoEditGestureView view, int action, float... xy) {
        // Each pair of coordinates becomes a pointer with ids 0, 1 and so on. The down time and
        // event time are both 0.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        MotionEvent e = MotionEvent.obtain(0, 0, action, count, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
        view.dispatchTouchEvent(e);
        // The event is recycled after dispatch, so its data must not be used afterwards.
        e.recycle();
    }
}
