/*
 * Tests the editor's ComplexPlayerController, hosted in a test activity, on a two-photo project
 * with the two decos added in setUp. The player does its work on a HandlerThread named
 * "ComplexPlayer". sync therefore idles that thread's looper and then the main looper, and advance
 * moves the clock in 40 ms steps with a sync after each. Delegate and Listener append the player's
 * and the overlay layer's callbacks to a synchronized log, which tests filter or compare whole.
 * Listener also keeps the last before-edit snapshot and removes a deco from both project and
 * player when asked. The tests cover seeking and how playback ends, touch editing of decos, and
 * playing right after the codecs were released.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioTrack;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.dd.plist.NSDictionary;
import com.jalvomex.vidmakeditor.trump.HostActivity;
import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.controllers.EditorHarness;
import com.jalvomex.vidmakeditor.trump.manager.FontManager.FontManager;
import com.syletia.vimomodule.VimoModuleInfo;
import com.syletia.vimomodule.deco.DecoData;
import com.syletia.vimomodule.deco.DecoHelper;
import com.syletia.vimomodule.deco.Overlay.OverlayDeco;
import com.syletia.vimomodule.deco.Overlay.OverlayDecoData;
import com.syletia.vimomodule.deco.Overlay.text.TextDecoData;
import com.syletia.vimomodule.frame.ActionFrameOverlay;
import com.syletia.vimomodule.player.DecoPlayer.OverlayDecoPlayer;
import com.syletia.vimomodule.project.Project;
import com.syletia.vimomodule.resourceManager.AssetPackAccess;
import com.syletia.vimomodule.resourceManager.AssetTextManager;
import com.syletia.vimomodule.resourceManager.ColorManager2;
import com.syletia.vimomodule.resourceManager.TransitionManager;
import com.syletia.vimomodule.resourceManager.DecoManagerFacade;
import com.syletia.vimoutil.time.CMTime;
import com.syletia.vimoutil.time.CMTimeRange;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The editor's preview on a project of two photos with a sticker (0-3 s) and a text (5-8 s). */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    private Project project;
    private OverlayDecoData sticker;
    private TextDecoData text;
    private ComplexPlayerController player;
    /**
     * Synchronized because callbacks may be added from the player thread while the test thread
     * reads the list.
     */
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    /**
     * The action frames from before the last edit, as handed to didChangeActionFrames.
     */
    private NSDictionary snapshot;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        VimoModuleInfo.context = context;
        DecoManagerFacade.setup();
        FontManager.shared().setup(context);
        TransitionManager.INSTANCE.setup(context);
        ColorManager2.INSTANCE.setup(context);

        // The decos below need this project's aspect ratio, so it must be built first.
        project = EditorHarness.twoPhotos();

        sticker = (OverlayDecoData) DecoHelper.INSTANCE.createDecoDataFromAsset(DecoManagerFacade.assetInfoForName("sticker_circle"));
        // Make takes a start and a duration, so the sticker covers 0 to 3 s and the text below
        // covers 5 to 8 s.
        sticker.setTimeRange(CMTimeRange.Make(seconds(0), seconds(3)));
        sticker.setupInitialActionFrameWithAspectRatio(project.getAspectRatio());
        project.addDeco(sticker);
        // The text uses the first asset of the first text package.
        text = new TextDecoData((NSDictionary) AssetPackAccess.getAssetList(
                (NSDictionary) AssetTextManager.shared().getPackageList().objectAtIndex(0)).objectAtIndex(0));
        text.setTimeRange(CMTimeRange.Make(seconds(5), seconds(3)));
        text.setupInitialActionFrameWithAspectRatio(project.getAspectRatio());
        project.addDeco(text);

        player = new ComplexPlayerController(project, new Delegate(), new Listener());
        HostActivity.start(player);
        // Lets the player finish starting, so "ready" is logged and the view size is known before
        // any test runs.
        sync();
    }

    @Test
    public void seekShowsTheDecosOfThatTimeAndPlayStopsAtTheEnd() {
        assertTrue(log.contains("ready"));
        // Positions in the frames are fractions of this view size, so it must be non-zero for the
        // touch math.
        assertTrue(player.mAspectViewSize.width > 0 && player.mAspectViewSize.height > 0);

        seek(1);
        assertEquals(1f, player.getCurrentTime().getSeconds(), 1e-3);
        assertTrue(shown(sticker));
        assertFalse(shown(text));
        seek(6);
        assertFalse(shown(sticker));
        assertTrue(shown(text));

        // A range ends with didStop at its end; the time advances on the way.
        seek(1);
        log.clear();
        // Plays 1 s to 2 s.
        player.play(CMTimeRange.Make(seconds(1), seconds(1)));
        advance(500);
        assertTrue(player.mIsPlaying);
        float midway = player.getCurrentTime().getSeconds();
        // After 13 steps of 40 ms (520 ms) the time is near 1.5 s; the bounds allow for the step
        // size.
        assertTrue(midway > 1.3f && midway < 1.7f);
        advance(1000);
        assertFalse(player.mIsPlaying);
        assertEquals(2f, player.getCurrentTime().getSeconds(), 1e-3);
        assertTrue(log.contains("didStop"));
        // Reaching the end of a given range reports didStop, not onEOS.
        assertFalse(log.contains("eos"));
        assertTrue(log.contains("time"));

        // Playing the whole project ends with onEOS at the project's end.
        seek(project.getDuration().getSeconds() - 0.5f);
        log.clear();
        player.play(null);
        advance(1000);
        assertFalse(player.mIsPlaying);
        assertEquals(project.getDuration().getSeconds(), player.getCurrentTime().getSeconds(), 1e-3);
        // At the project's end only onEOS comes, not didStop.
        assertEquals(Collections.singletonList("eos"), filter("eos", "didStop"));
    }

    @Test
    public void touchesSelectMoveScaleAndDeleteTheDecos() {
        View layer = player.getView().findViewById(R.id.container_overlay);
        // w and h are the preview size in pixels, used to turn frame fractions into touch points.
        float w = player.mAspectViewSize.width, h = player.mAspectViewSize.height;
        seek(1);

        // A tap on the sticker asks to edit it and selects it; a tap beside it is a tap on the screen.
        float[] c = centre(sticker);
        tap(layer, c[0], c[1]);
        assertSame(sticker, player.getOverlayDecoPlayer().getEditDecoData());
        // (2, 2) lies outside the sticker's box, so this counts as a tap on the screen.
        tap(layer, 2, 2);
        assertEquals("[willEdit, tapScreen]", filter("willEdit", "tapScreen").toString());

        // A drag moves it by the drag's share of the frame and is reported with the frame before.
        log.clear();
        touch(layer, MotionEvent.ACTION_DOWN, c[0], c[1]);
        touch(layer, MotionEvent.ACTION_MOVE, c[0] + 20, c[1] + 5);
        touch(layer, MotionEvent.ACTION_MOVE, c[0] + 40, c[1] + 10);
        // The finger moved +40, +10 px in total, so the sticker's centre must move by the same
        // pixels.
        touch(layer, MotionEvent.ACTION_UP, c[0] + 40, c[1] + 10);
        float[] moved = centre(sticker);
        assertEquals(c[0] + 40, moved[0], 0.01f);
        assertEquals(c[1] + 10, moved[1], 0.01f);
        OverlayDecoData before = (OverlayDecoData) DecoHelper.INSTANCE.createDecoDataFromAsset(snapshot);
        // The snapshot holds the position from before the drag, c[0] as a fraction of the width.
        assertEquals(c[0] / w, frame(before).mTransform.mPosition.x, 1e-4);
        // One session: begin, a "changing" for each move, then didChange and finish.
        assertEquals("[begin, changing, changing, didChange, finish]", log.toString());

        // Two fingers spreading to twice their distance double the text's width.
        seek(6);
        c = centre(text);
        tap(layer, c[0], c[1]);
        assertSame(text, player.getOverlayDecoPlayer().getEditDecoData());
        float width = frame(text).mTransform.mWidth;
        // The box is width × w px wide, so d is a quarter of it and the two fingers start half a
        // box apart. For example, with width 0.4 and w 1000 the box is 400 px, d = 100, and the
        // fingers spread from 200 to 400 px apart, which doubles the width to 0.8.
        float d = width * w / 4;
        // The first finger goes down alone on the left; the pinch events add the second one at
        // index 1.
        touch(layer, MotionEvent.ACTION_DOWN, c[0] - d, c[1]);
        pinch(layer, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), c, d);
        pinch(layer, MotionEvent.ACTION_MOVE, c, 2 * d);
        pinch(layer, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), c, 2 * d);
        touch(layer, MotionEvent.ACTION_UP, c[0] - 2 * d, c[1]);
        assertEquals(2 * width, frame(text).mTransform.mWidth, 1e-4);

        // The delete handle (top-left corner) reports the deco; the editor then removes it.
        log.clear();
        float[] corner = corner(text);
        // The delete handle sits at the top-left corner of the box.
        tap(layer, corner[0], corner[1]);
        assertEquals("[delete]", log.toString());
        assertNull(player.findOverlayDeco(text));
        // Removing the deco also clears the edit selection.
        assertNull(player.getOverlayDecoPlayer().getEditDecoData());
        assertFalse(project.containsDeco(text));
    }

    @Test
    public void playRightAfterTheCodecsWereReleasedStartsTheNewAudioTrack() throws Exception {
        // The first tick rebuilds the composition with a new audio track, which must play too.
        player.releaseCodecs();
        sync();
        player.play(null);
        advance(200);
        assertTrue(player.mIsPlaying);
        // Reads the private mAudio field and then its mTrack field by reflection, so renaming
        // either field breaks this test.
        Field audio = ComplexPlayerController.class.getDeclaredField("mAudio");
        audio.setAccessible(true);
        Object preview = audio.get(player);
        Field track = preview.getClass().getDeclaredField("mTrack");
        track.setAccessible(true);
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, ((AudioTrack) track.get(preview)).getPlayState());
        // Stops playback and drains the player thread so no work is left running after the test.
        player.stop();
        sync();
    }

    //region helpers

    private class Delegate implements ComplexPlayerController.Delegate {
        @Override public void ComplexPlayer_onReady(ComplexPlayerController c) { log.add("ready"); }
        @Override public void ComplexPlayer_onUpdateTime(ComplexPlayerController c, CMTime time) { log.add("time"); }
        @Override public void ComplexPlayer_onEOS(ComplexPlayerController c) { log.add("eos"); }
        @Override public void ComplexPlayer_willFinish(ComplexPlayerController c) { }
        @Override public void ComplexPlayer_didStop() { log.add("didStop"); }
    }

    /** Does what the editor does: edit on tap, delete through the project and the player. */
    private class Listener implements OverlayDecoPlayer.Listener {
        @Override public void OverlayDecoPlayer_onBeginEditSession() { log.add("begin"); }
        @Override public void OverlayDecoPlayer_onFinishEditSession() { log.add("finish"); }
        @Override public boolean OverlayDecoPlayer_willEditOverlayDeco(OverlayDecoPlayer p, OverlayDeco deco, MotionEvent e) { log.add("willEdit"); return true; }
        @Override public void OverlayDecoPlayer_isChangingActionFrame(OverlayDecoPlayer p, DecoData data) { log.add("changing"); }
        @Override public void OverlayDecoPlayer_didChangeActionFrames(OverlayDecoPlayer p, DecoData data, NSDictionary before) {
            log.add("didChange");
            snapshot = before;
        }
        @Override public void OverlayDecoPlayer_onDoubleTapOverlayDeco(OverlayDecoPlayer p, OverlayDeco deco) { log.add("doubleTap"); }
        @Override public void OverlayDecoPlayer_onDeleteOverlayDeco(OverlayDecoPlayer p, DecoData data) {
            log.add("delete");
            project.removeDeco(data, false);
            player.removeDeco(data);
        }
        @Override public void OverlayDecoPlayer_onTapScreen(OverlayDecoPlayer p) { log.add("tapScreen"); }
    }

    private static CMTime seconds(float s) {
        // A timescale of 10^9 gives nanosecond steps, so 1.5 s is held exactly.
        return CMTime.NewWithSeconds(s, 1000000000L);
    }

    private List<String> filter(String... names) {
        List<String> out = new ArrayList<>();
        // Iterating a synchronizedList needs its lock held by hand. The result keeps the log's
        // order, with one entry per match.
        synchronized (log) {
            for (String s : log) for (String n : names) if (s.equals(n)) out.add(s);
        }
        return out;
    }

    /** Runs the player thread's due work, then the main looper's. */
    private void sync() {
        // The player thread is found by its name among all live threads. If none is running, only
        // the main looper is idled.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof HandlerThread && "ComplexPlayer".equals(t.getName()) && t.isAlive()) {
                shadowOf(((HandlerThread) t).getLooper()).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void seek(float s) {
        player.seekToTime(seconds(s), null);
        sync();
    }

    /** Moves the clock on in player-frame steps. */
    private void advance(long ms) {
        // 500 ms makes 13 steps at t = 0, 40, …, 480, so the clock moves 520 ms. SystemClock.sleep
        // moves Robolectric's clock instead of blocking.
        for (long t = 0; t < ms; t += 40) {
            SystemClock.sleep(40);
            sync();
        }
    }

    private boolean shown(OverlayDecoData data) {
        // Throws a NullPointerException if the player has no deco view for this data.
        return player.findOverlayDeco(data).getView().getVisibility() == View.VISIBLE;
    }

    private ActionFrameOverlay frame(OverlayDecoData data) {
        // Frames depend on time, so every caller must seek first.
        return (ActionFrameOverlay) data.genActionFrameProper(player.getCurrentTime());
    }

    private float[] centre(OverlayDecoData data) {
        ActionFrameOverlay f = frame(data);
        return new float[] { f.mTransform.mPosition.x * player.mAspectViewSize.width, f.mTransform.mPosition.y * player.mAspectViewSize.height };
    }

    /** The top-left corner of the deco's (unrotated) box. */
    private float[] corner(OverlayDecoData data) {
        float[] c = centre(data);
        float bw = frame(data).mTransform.mWidth * player.mAspectViewSize.width;
        // The box height is its pixel width divided by the deco's aspect ratio at the current
        // time.
        return new float[] { c[0] - bw / 2, c[1] - bw / data.aspectRatio(player.getCurrentTime()) / 2 };
    }

    private static void touch(View layer, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        layer.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Two fingers on a horizontal line through c, each dist from the centre. */
    private static void pinch(View layer, int action, float[] c, float dist) {
        MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
        MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
        for (int i = 0; i < 2; i++) {
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i].x = c[0] + (i == 0 ? -dist : dist);
            coords[i].y = c[1];
        }
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, 2, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
        layer.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Down and up in place, then the wait after which a single tap is confirmed. */
    private void tap(View layer, float x, float y) {
        touch(layer, MotionEvent.ACTION_DOWN, x, y);
        touch(layer, MotionEvent.ACTION_UP, x, y);
        // Idling past the double-tap timeout lets the gesture detector confirm a single tap
        // instead of waiting for a second one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 10));
    }

    //endregion
}
