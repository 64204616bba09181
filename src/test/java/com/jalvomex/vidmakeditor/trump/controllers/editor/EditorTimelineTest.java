/*
 * Builds a two-photo project directly, hosts the clip timeline controller, and drives it with
 * made-up MotionEvents. The inner Delegate appends every timeline callback to log, either as a
 * short string or as the reported object. That way each step checks both what was reported and
 * where the views were laid out. The one test runs in a fixed order: layout, taps, a right-handle
 * trim, play-head focus in clip and transition modes, then a pinch zoom. The later positions
 * depend on the trim having shortened the first clip to 3.8 s.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.jalvomex.vidmakeditor.trump.HostActivity;
import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.editor.clip.timeline.ClipAdjustView;
import com.jalvomex.vidmakeditor.trump.editor.clip.timeline.ClipTransitionView;
import com.jalvomex.vidmakeditor.trump.editor.clip.timeline.ClipView;
import com.jalvomex.vidmakeditor.trump.utils.ui.VLHScrollView;
import com.syletia.vimomodule.VimoModuleInfo;
import com.syletia.vimomodule.clip.VisualClip;
import com.syletia.vimomodule.conveter.TimePixelConverter;
import com.syletia.vimomodule.project.Project;
import com.syletia.vimomodule.resourceManager.ColorManager2;
import com.syletia.vimomodule.resourceManager.TransitionManager;
import com.syletia.vimoutil.time.CMTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The clip strip on a project of two 5 s photos, at 100 px a second in a 400 px scroll view. */
@RunWith(RobolectricTestRunner.class)
public class EditorTimelineTest {

    /**
     * Holds strings, views and clips in callback order; steps clear it first and compare either
     * single entries or the whole toString.
     */
    private final List<Object> log = new ArrayList<>();

    @Test
    public void tapsTrimFocusAndZoomAreReportedAndLaidOut() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        VimoModuleInfo.context = context;
        TransitionManager.INSTANCE.setup(context);
        ColorManager2.INSTANCE.setup(context);
        Project project = Project.createNewWithType("great_video");
        for (int i = 0; i < 2; i++) {
            File photo = new File(context.getCacheDir(), "photo" + i + ".png");
            try (FileOutputStream os = new FileOutputStream(photo)) {
                // Each clip is a blank 160 x 90 PNG written to the cache dir, enough for the
                // project to load it as a photo.
                Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            project.addClipNoUpdate(new VisualClip(i, photo.getPath(), "photo"));
        }
        project.composeDefaultStructure();
        project.beginUpdate();
        project.commitUpdate();
        VisualClip first = project.getVisualClipAtIndex(0), second = project.getVisualClipAtIndex(1);

        // At 100 px per second a 5 s clip is 500 px wide.
        TimePixelConverter.shared().setSecondToPixelRatio(100);
        VLHScrollView scrollView = new VLHScrollView(context);
        // The 400 px width gives the 200 px margin on each side. So the second clip starts at 200
        // + 500 = 700 and the root is 200 + 2 × 500 + 200 = 1400 wide.
        scrollView.layout(0, 0, 400, 100);
        ClipTimelineController timeline = new ClipTimelineController(project, scrollView, null, new Delegate());
        HostActivity.start(timeline);
        View root = timeline.getView();

        // The clips lie end to end after a 200 px margin; the root spans both margins.
        ClipView secondView = timeline.findClipViewByVisualClip(second);
        assertEquals(700f, secondView.getX(), 0.5f);
        assertEquals(1400, root.getLayoutParams().width);

        // A tap on a clip and on the transition between them are reported, not applied.
        tap(root, 900);
        assertEquals(secondView, log.get(0));
        root.findViewById(R.id.btn_transition).performClick();
        assertTrue(log.get(1) instanceof ClipTransitionView);
        // The transition was only reported, not selected.
        assertEquals(null, timeline.getSelectedTransitionView());

        // In clip-edit mode the right handle drawn 120 px left shortens the clip by 1.2 s, applied at once.
        timeline.setEditingClip(true);
        // The trim handles belong to the selected clip, so the first clip must be selected before
        // its handle is looked up.
        timeline.setSelectedClipView(timeline.findClipViewByVisualClip(first));
        log.clear();
        View handle = root.findViewById(R.id.right_container);
        assertEquals(500f + ClipAdjustView.ADJUST_BTN_WIDTH, handle.getX(), 0.5f);     // at the 5 s clip's end
        // Coordinates are local to the handle: down at 50, then 50 → -20 → -70, a 120 px move
        // left. At 100 px/s that is 1.2 s, so the clip goes from 5 s to 3.8 s.
        touch(handle, MotionEvent.ACTION_DOWN, 50, 10);
        touch(handle, MotionEvent.ACTION_MOVE, -20, 10);
        touch(handle, MotionEvent.ACTION_MOVE, -70, 10);
        touch(handle, MotionEvent.ACTION_UP, -70, 10);
        // DOWN gives "will", each MOVE gives "is", and UP gives "did".
        assertEquals("[will, is, is, did]", log.toString());
        assertEquals(3.8f, first.getSourceTimeRange().duration.getSeconds(), 1e-3);
        // 3.8 s + the second clip's 5 s = 8.8 s.
        assertEquals(8.8f, project.getDuration().getSeconds(), 1e-3);
        // The second clip now starts right after the trimmed first one: 200 + 380 = 580.
        assertEquals(580f, secondView.getX(), 0.5f);

        // The play-head entering the other clip moves the selection there and reports it.
        log.clear();
        // 6 s is past the first clip's 3.8 s end and inside the second clip, which spans 3.8 to
        // 8.8 s.
        timeline.updateToTime(CMTime.NewWithSeconds(6.f));
        assertSame(secondView, timeline.getSelectClipView());
        assertEquals(second, log.get(0));

        // In transition-edit mode the transition nearest the play-head takes the focus.
        timeline.setEditingClip(false);
        timeline.setEditingTransition(true);
        log.clear();
        // 4 s is next to the 3.8 s boundary, so the transition after the first clip is the one
        // reported, under the first clip's index.
        timeline.updateToTime(CMTime.NewWithSeconds(4.f));
        assertEquals("[transition " + first.mClipIndex + "]", log.toString());

        // Two fingers spreading apart zoom in and relay out the strip.
        log.clear();
        // One finger goes down at 400. The second event adds a finger at 600 (200 px apart), the
        // moves spread them to 300 and then 600 px apart, and the fingers lift in reverse order.
        // The threefold spread is why the ratio must end above 150 px/s.
        pinch(root, MotionEvent.ACTION_DOWN, 1, 500, 100);
        // The pointer index shifted into the action marks the second finger, index 1, as the one
        // going down.
        pinch(root, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 500, 100);
        pinch(root, MotionEvent.ACTION_MOVE, 2, 500, 150);
        pinch(root, MotionEvent.ACTION_MOVE, 2, 500, 300);
        pinch(root, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 500, 300);
        pinch(root, MotionEvent.ACTION_UP, 1, 500, 300);
        // Reads back the new scale as the pixels for one second.
        float ratio = TimePixelConverter.shared().timeToPixel(CMTime.NewWithSeconds(1.f));
        assertTrue(ratio > 150);
        // The second clip still starts after the 200 px margin plus the 3.8 s first clip, now at
        // the zoomed scale.
        assertEquals(200 + 3.8f * ratio, secondView.getX(), 1f);
        // The finished report comes last, after the zoom reports.
        assertEquals("finished", log.get(log.size() - 1));
        assertTrue(log.contains("zoom"));
    }

    /**
     * Drag callbacks log short strings; selection and focus callbacks log the reported view or
     * clip, so the test can compare them directly.
     */
    private class Delegate implements ClipTimelineController.Delegate {
        @Override public void ClipTimeline_willChangeClipTimeRange(VisualClip clip) { log.add("will"); }
        @Override public void ClipTimeline_isChangingClipTimeRange(VisualClip clip) { log.add("is"); }
        @Override public void ClipTimeline_didChangeClipTimeRange(VisualClip clip) { log.add("did"); }
        @Override public void ClipTimeline_selectClipView(ClipView clipView) { log.add(clipView); }
        @Override public void ClipTimeline_selectTransitionView(ClipTransitionView view) { log.add(view); }
        @Override public void ClipTimeline_zoom(ClipTimelineController c) { log.add("zoom"); }
        @Override public void ClipTimeline_finishedTouchEvent(ClipTimelineController c) { log.add("finished"); }
        @Override public void ClipTimeline_onFocusClipChanged(VisualClip clip) { log.add(clip); }
        @Override public void ClipTimeline_onFocusTransitionChanged(VisualClip clip) { log.add("transition " + clip.mClipIndex); }
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // One pointer, with down time and event time equal and meta state 0; recycle hands the
        // event back to the pool after dispatch.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    private static void tap(View view, float x) {
        // y = 40 lies inside the 100 px high strip.
        touch(view, MotionEvent.ACTION_DOWN, x, 40);
        touch(view, MotionEvent.ACTION_UP, x, 40);
    }

    /** count fingers on a horizontal line, each dist from cx. */
    private static void pinch(View view, int action, int count, float cx, float dist) {
        // Pointer 0 is put left of cx and pointer 1 right of it, so count 1 gives only the left
        // finger. The ids stay 0 and 1 across events, which lets the view track each finger.
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = cx + (i == 0 ? -dist : dist);
            coords[i].y = 40;
        }
        long now = SystemClock.uptimeMillis();
        // Precision 1 and zeros for device, edge flags, source and flags; only the pointers and
        // the action matter here.
        MotionEvent e = MotionEvent.obtain(now, now, action, count, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }
}
