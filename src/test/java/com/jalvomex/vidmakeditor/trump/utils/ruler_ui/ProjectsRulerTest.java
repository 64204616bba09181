/*
 * Drives RulerView with synthetic slow drags under Robolectric. It checks how drag distance maps
 * to value steps, how values clamp to the range, and which delegate callbacks fire. The drag
 * helper sends a down, two moves to the same point and an up. The test lays out a 400 by 80 ruler
 * with values from 1 to 10, drags one way, then drags far the other way.
 */
package com.jalvomex.vidmakeditor.trump.utils.ruler_ui;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProjectsRulerTest {
    /** Drags the ruler slowly (no fling) by dx pixels. */
    public static void drag(RulerView ruler, float dx) {
        // The events are spaced a second apart so the speed at release stays low. Because the last
        // position is repeated, the second move changes nothing, and only one isChanging call is
        // logged per drag.
        long t = SystemClock.uptimeMillis();
        float x = ruler.getWidth() / 2f;
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x + dx, 10, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_MOVE, x + dx, 10, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, x + dx, 10, 0));
    }

    @Test
    public void dragStepsClampsAndReportsWillIsDid() {
        RulerView ruler = new RulerView(RuntimeEnvironment.getApplication());
        ruler.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        ruler.layout(0, 0, 400, 80);
        ruler.setValueRange(1f, 10f, 5f, 0.1f);
        ruler.setCurrentValue(5f);
        StringBuilder log = new StringBuilder();
        ruler.setDelegate(new RulerView.Delegate() {
            @Override public void Ruler_willChangeValue(RulerView r, float v) { log.append("will "); }
            @Override public void Ruler_isChangingValue(RulerView r, float v) { log.append("is "); }
            @Override public void Ruler_didChangeValue(RulerView r, float v) { log.append("did ").append(v); }
        });
        // One tick is 8 dp in pixels, and each tick is one 0.1 step. So 20 ticks move the value by
        // 2, taking 5 down to 3, and the extra third of a tick snaps away.
        float tick = 8 * ruler.getResources().getDisplayMetrics().density;

        drag(ruler, 20 * tick + tick / 3);      // right lowers the value, a third of a step snaps back
        assertEquals(3f, ruler.getCurrentValue(), 1e-4);
        // Each delegate stage fires once per drag, and did reports the snapped value.
        assertEquals("will is did 3.0", log.toString());

        // Minus 200 ticks would raise the value by 20, to 25, but it stops at the maximum of 10.
        drag(ruler, -200 * tick);               // far past the end stops at max
        assertEquals(10f, ruler.getCurrentValue(), 1e-4);
        ruler.setCurrentValue(-4f);             // values from code are clamped too
        assertEquals(1f, ruler.getCurrentValue(), 1e-4);
    }
}
