/*
 * Drives the clip menu and its submenus under Robolectric. Each test starts from setUp's two-clip
 * project and a freshly started host. Clicks go to views of whichever controller is topmost on the
 * host router's backstack. Every click or tap is followed by an idle, so pushed controllers and
 * posted work settle before the next assertion. The Recorder delegate appends command strings to
 * one shared list and keeps the latest adjust and audio values. For speed and background commands
 * it also changes the clip and calls update, so tests can check both what the menu reported and
 * what the clip now holds.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.clip_menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bluelinelabs.conductor.RouterTransaction;
import com.jalvomex.vidmakeditor.trump.HostActivity;
import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.controllers.editor.ComplexPlayerController;
import com.jalvomex.vidmakeditor.trump.inapp.IAPProduct;
import com.jalvomex.vidmakeditor.trump.manager.ColorHistoryManager;
import com.jalvomex.vidmakeditor.trump.utils.ruler_ui.ProjectsRulerTest;
import com.jalvomex.vidmakeditor.trump.utils.ruler_ui.RulerView;
import com.syletia.vimomodule.VimoModuleInfo;
import com.syletia.vimomodule.clip.VisualClip;
import com.syletia.vimomodule.frame.FrameAdjust;
import com.syletia.vimomodule.project.Project;
import com.syletia.vimomodule.resourceManager.ColorManager2;
import com.syletia.vimomodule.resourceManager.TransitionManager;
import com.syletia.vimomodule.utils.BGInfo;
import com.syletia.vimomodule.utils.ColorInfo;
import com.syletia.vimoutil.time.CMTime;
import com.syletia.vimoutil.util.MatrixUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The clip menu and its submenus on a project of a 4 s video and a photo, with a delegate that
 * records each command and applies it to the project the way the editor does.
 */
@RunWith(RobolectricTestRunner.class)
public class ClipMenuTest {
    /**
     * Product id the lock button is expected to request once a paid filter is picked and the lock
     * menu shows.
     */
    private static final String ALL_FEATURES = "com.jalvomex.vidmakeditor.trump.allfeatures";

    private Project project;
    private VisualClip video;
    private VisualClip photo;
    private ClipMenuController menu;
    private HostActivity host;
    /**
     * Ordered log of delegate commands. Tests compare it whole, so each entry's wording, such as
     * "range 2" or "speed 2.0", must match the Recorder's format exactly.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Only the most recent value the menu reported is kept, and the Recorder never writes it to
     * the clip. Tests can therefore tell what the menu sends apart from what it writes to the clip
     * itself.
     */
    private FrameAdjust lastAdjust;
    private VisualClip.AudioSettings lastAudio;

    /**
     * Most commands are only logged; speed, background and apply-all also apply the change,
     * because the menus read the clip back after update.
     */
    private class Recorder implements ClipMenuController.Delegate {
        @Override public void ClipCmd_resizeClip(ClipMenuController vc) { calls.add("resize"); }
        @Override public void ClipCmd_splitClip(ClipMenuController vc) { calls.add("split"); }
        @Override public void ClipCmd_duplicateClip(ClipMenuController vc) { calls.add("duplicate"); }
        @Override public void ClipCmd_deleteClip(ClipMenuController vc) { calls.add("delete"); }
        @Override public void ClipCmd_moveClip(ClipMenuController vc, int cmd) { calls.add("move " + cmd); }
        @Override public void ClipCmd_changeTimeRange(ClipMenuController vc, int cmd) { calls.add("range " + cmd); }
        @Override public void ClipCmd_changeAdjustment(ClipMenuController vc, FrameAdjust adjust) { lastAdjust = adjust; }
        @Override public void ClipCmd_changeFilter(ClipMenuController vc, float strength, String name) { calls.add("filter '" + name + "' " + strength); }
        @Override public void ClipCmd_showInfo(ClipMenuController vc, VisualClip clip) { calls.add("info"); }
        @Override public void ClipCmd_requestIAP(ClipMenuController vc, String productID) { calls.add("iap " + productID); }
        @Override public void ClipCmd_finish(ClipMenuController vc) { calls.add("finish"); }

        @Override
        public void ClipCmd_changeAudioSettings(ClipMenuController vc, VisualClip.AudioSettings settings) {
            lastAudio = settings;
        }

        @Override
        public void ClipCmd_changeClipSpeed(ClipMenuController vc, float speed) {
            calls.add("speed " + speed);
            // The speed change sits inside a begin/commit update so the project recomputes display
            // ranges. The speed test relies on this: a 4 s clip at 2.0 shows as 2 s.
            project.beginUpdate();
            vc.getVisualClip().mSpeed = speed;
            project.commitUpdate();
            // The menu redraws from the clip only after the project has committed.
            vc.update();
        }

        @Override
        public void ClipCmd_changeBgOption(ClipMenuController vc, BGInfo bg) {
            vc.getVisualClip().mBgInfo = bg;
            vc.update();
        }

        @Override
        public void ClipCmd_bgOptionApplyAll(ClipMenuController vc, BGInfo bg) {
            // Each clip is given bg.copy() instead of sharing the bg object passed in.
            for (VisualClip clip : project.getVisualClipList()) clip.mBgInfo = bg.copy();
            vc.update();
        }
    }

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The module context and the transition, colour and purchase singletons are set up first,
        // before any clip or controller is created.
        VimoModuleInfo.context = context;
        TransitionManager.INSTANCE.setup(context);
        ColorManager2.INSTANCE.setup(context);
        IAPProduct.shared().setup(context);

        File movie = new File(context.getCacheDir(), "movie.mp4");
        // An empty file gives the video a real path. The shadow retriever then reports 4000 ms and
        // 320x180 for that path, so the clip reads as a 4 s 16:9 video without decoding anything.
        new FileOutputStream(movie).close();
        ShadowMediaMetadataRetriever.addMetadata(movie.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        ShadowMediaMetadataRetriever.addMetadata(movie.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(movie.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "180");
        File still = new File(context.getCacheDir(), "still.png");
        try (FileOutputStream os = new FileOutputStream(still)) {
            // A real 160x90 PNG, also 16:9, so the photo clip can decode its bitmap.
            Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
        }

        project = Project.createNewWithType("great_video");
        video = new VisualClip(1, movie.getPath(), "video");
        photo = new VisualClip(2, still.getPath(), "photo");
        project.addClipNoUpdate(video);
        project.addClipNoUpdate(photo);
        // An empty update cycle follows the default structure so derived values are in place
        // before any test reads them, such as the video's 4 s display range checked by the speed
        // test.
        project.composeDefaultStructure();
        project.beginUpdate();
        project.commitUpdate();

        // The menu opens on the video, the first clip; the player controller is built with nulls
        // for its other arguments.
        menu = new ClipMenuController(project, video, new ComplexPlayerController(project, null, null), new Recorder());
        host = HostActivity.start(menu);
    }

    /**
     * Returns the last backstack entry's view, so clicks reach the submenu pushed most recently
     * rather than the clip menu beneath it.
     */
    private View top() {
        List<RouterTransaction> backstack = host.router.getBackstack();
        return backstack.get(backstack.size() - 1).controller().getView();
    }

    private void click(int id) {
        top().findViewById(id).performClick();
        HostActivity.idle();
    }

    private static void tap(View cell) {
        cell.performClick();
        HostActivity.idle();
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row that is not laid out; the rows used
     * here are laid out after the preceding idle.
     */
    private RecyclerView.ViewHolder item(int listId, int position) {
        return ((RecyclerView) top().findViewById(listId)).findViewHolderForAdapterPosition(position);
    }

    /** Drags a ruler by a number of its steps; a positive count raises the value. */
    private void drag(int rulerId, int steps) {
        RulerView ruler = top().findViewById(rulerId);
        // Each step is 8 dp, and the sign is flipped because dragging left raises the value;
        // drag(id, 20) at density 1 moves -160 px.
        ProjectsRulerTest.drag(ruler, -steps * 8 * ruler.getResources().getDisplayMetrics().density);
        HostActivity.idle();
    }

    @Test
    public void menuShowsTheClipsCommandsAndSendsThem() {
        // The video is the first clip, so it shows audio and cannot move left.
        assertEquals(View.VISIBLE, top().findViewById(R.id.btn_audio).getVisibility());
        assertFalse(top().findViewById(R.id.btn_move_to_left).isEnabled());

        // Expected log: from_now sends "range 2", move right "move 1", split "split"; timerange
        // opens a submenu whose from_start and to_end send "range 1" and "range 4".
        click(R.id.btn_from_now);
        click(R.id.btn_move_to_right);
        click(R.id.btn_split);
        click(R.id.btn_timerange);
        click(R.id.btn_from_start);
        click(R.id.btn_to_end);
        click(R.id.btn_done);
        // The first Done only closes the time-range submenu, leaving the clip menu alone on the
        // backstack; the second Done sends "finish".
        assertEquals(1, host.router.getBackstackSize());
        click(R.id.btn_done);
        assertEquals(List.of("range 2", "move 1", "split", "range 1", "range 4", "finish"), calls);

        // A photo has no speed, audio or trim commands.
        menu.switchVisualClip(photo);
        assertEquals(View.GONE, top().findViewById(R.id.btn_speed).getVisibility());
        assertEquals(View.GONE, top().findViewById(R.id.btn_audio).getVisibility());
        assertEquals(View.VISIBLE, top().findViewById(R.id.btn_filter_fx).getVisibility());
        // The photo is the last clip, so it cannot move right.
        assertFalse(top().findViewById(R.id.btn_move_to_right).isEnabled());
    }

    @Test
    public void speedTwoHalvesTheClipsDisplayDuration() {
        // 4 s comes from the shadowed 4000 ms duration.
        assertEquals(4f, video.mDisplayTimeRange.duration.getSeconds(), 1e-3);
        click(R.id.btn_speed);
        click(R.id.btn_speed2x);
        assertEquals(List.of("speed 2.0"), calls);
        // 4 s at speed 2.0 gives 2 s, because the Recorder applied the speed inside an update.
        assertEquals(2f, video.mDisplayTimeRange.duration.getSeconds(), 1e-3);
    }

    @Test
    public void filterAndStrengthLandOnTheClipAndAPaidFilterIsLocked() {
        click(R.id.btn_filter_fx);
        tap(item(R.id.rv_filter_items, 1).itemView);           // "filter_warm", free
        assertEquals("filter_warm", video.mFilterName);
        // -40 steps take the strength from 1.0 to 0.6, so one step is 0.01.
        drag(R.id.ruler_strength, -40);
        assertEquals(0.6f, video.mFilterStrength, 1e-3);
        // each change reports the values from before it; the clip holds the new ones
        assertEquals(List.of("filter '' 1.0", "filter 'filter_warm' 1.0"), calls);
        assertEquals(View.VISIBLE, top().findViewById(R.id.btn_done).getVisibility());

        tap(item(R.id.rv_filter_items, 2).itemView);           // "filter_mono", paid
        // The paid cell shows its lock icon, and the lock menu takes the place of Done.
        assertEquals(View.VISIBLE, item(R.id.rv_filter_items, 2).itemView.findViewById(R.id.iv_lock).getVisibility());
        assertEquals(View.VISIBLE, top().findViewById(R.id.container_lock_menu).getVisibility());
        assertEquals(View.GONE, top().findViewById(R.id.btn_done).getVisibility());
        click(R.id.btn_lock);
        assertEquals("iap " + ALL_FEATURES, calls.get(calls.size() - 1));

        // Leaving the locked filter by cancel (here back) takes it off the clip.
        click(R.id.btn_filter_fx);
        host.onBackPressed();
        HostActivity.idle();
        assertEquals("", video.mFilterName);
        assertEquals(1f, video.mFilterStrength, 0);
        assertEquals(1, host.router.getBackstackSize());
    }

    /**
     * Brightness is written to the clip as the ruler moves, while the delegate gets the adjust it
     * replaced; cancel swaps them back.
     */
    @Test
    public void adjustWritesTheClipReportsTheOldAdjustAndLocksUnpurchased() {
        click(R.id.btn_filter_adjust);
        click(R.id.btn_brightness);
        // 20 steps give brightness 20, so one step is one brightness unit here.
        drag(R.id.ruler_adjust_option, 20);
        assertEquals(20f, video.mAdjust.mBrightness, 1e-3);
        assertTrue(lastAdjust.isIdentity());
        // No purchase is made in tests, so any adjust shows the lock menu.
        assertEquals(View.VISIBLE, top().findViewById(R.id.container_lock_menu).getVisibility());

        click(R.id.btn_cancel);
        assertTrue(video.mAdjust.isIdentity());
        // Cancel reports the adjust it undoes, brightness 20, while the clip returns to identity.
        assertEquals(20f, lastAdjust.mBrightness, 1e-3);
        assertEquals(1, host.router.getBackstackSize());
    }

    @Test
    public void audioSendsNewSettingsAndLeavesTheClipAlone() {
        click(R.id.btn_audio);
        // 50 steps take the volume from 1.0 to 1.5, 0.01 per step.
        drag(R.id.ruler_volume, 50);
        assertEquals(1.5f, lastAudio.mVolume, 1e-3);
        click(R.id.btn_mute);
        click(R.id.btn_fade_out);
        // Mute keeps the chosen 1.5 volume but disables the volume ruler.
        assertTrue(lastAudio.mMute && lastAudio.mAudioFadeOut && !lastAudio.mAudioFadeIn);
        assertEquals(1.5f, lastAudio.mVolume, 1e-3);
        assertFalse(top().findViewById(R.id.ruler_volume).isEnabled());
        // The clip's own settings stay at their defaults because the Recorder only stores what is
        // sent.
        assertFalse(video.mAudioSettings.mMute);
        assertEquals(1f, video.mAudioSettings.mVolume, 0);
    }

    @Test
    public void backgroundColourAndApplyAllLandOnEveryClipAndBlurIsLocked() {
        click(R.id.btn_bg_option);
        RecyclerView.ViewHolder cell = item(R.id.recycler_recent_colors, 1);
        tap(cell.itemView.findViewById(R.id.view_container));
        // The tapped colour is expected at the head of the colour history.
        ColorInfo chosen = ColorHistoryManager.INSTANCE.getColorList().get(0);
        assertEquals(chosen.getArgb(), video.mBgInfo.getFillInfo().getArgb());
        // Only the clip the menu is on gets the colour until apply-all.
        assertFalse(photo.mBgInfo.getFillInfo().getArgb() == chosen.getArgb());

        // Apply-all goes through the Recorder, which sets the background on every clip.
        click(R.id.btn_apply_all);
        for (VisualClip clip : project.getVisualClipList()) {
            assertEquals(chosen.getArgb(), clip.mBgInfo.getFillInfo().getArgb());
        }

        click(R.id.btn_blur);
        assertTrue(video.mBgInfo.isBlur());
        // Blur is applied to the clip at once but shows the lock menu instead of Done.
        assertEquals(View.VISIBLE, top().findViewById(R.id.container_lock_menu).getVisibility());
        assertEquals(View.GONE, top().findViewById(R.id.btn_done).getVisibility());
    }

    @Test
    public void moreOpensThePickerAndTheGradientsWhosePicksLandOnTheClip() {
        click(R.id.btn_bg_option);
        click(R.id.btn_show_more);
        tap(item(R.id.recycler_detail_colors, 1).itemView.findViewById(R.id.view_container));
        // Item 1 of the detail grid is palette 0's colour at index 1.
        assertEquals(ColorManager2.INSTANCE.getPaletteDetailColorAt(0, 1).getArgb(), video.mBgInfo.getFillInfo().getArgb());
        click(R.id.btn_done);
        // Done closes the picker and leaves the clip menu and the background menu.
        assertEquals(2, host.router.getBackstackSize());

        click(R.id.btn_gradient);
        click(R.id.btn_show_more);
        tap(item(R.id.recycler_view, 1).itemView.findViewById(R.id.view_container));
        // Item 1 of the full gradient list lands on the clip, compared by gradient identifier.
        assertEquals(ColorManager2.INSTANCE.getGradientItemsAll().get(1).getColorValue().getGradientInfo().getIdentifier(),
                video.mBgInfo.getFillInfo().getGradientInfo().getIdentifier());
        click(R.id.btn_done);
        assertEquals(2, host.router.getBackstackSize());
    }

    @Test
    public void resizeScreenTurnsFlipsAndFramesTheFirstClip() {
        List<String> done = new ArrayList<>();
        // A second host opens the resize screen directly at time zero; its delegate only logs
        // which way it closed.
        host = HostActivity.start(new ClipResizeController(project, CMTime.kCMTimeZero(), new ClipResizeController.Delegate() {
            @Override public void onComplete(ClipResizeController c) { done.add("complete"); }
            @Override public void onCancel(ClipResizeController c) { done.add("cancel"); }
        }));
        float aspect = project.getAspectRatio();

        click(R.id.btn_rotate_left);
        // The absolute value is taken so only the quarter turn is checked, not its sign.
        assertEquals(90f, Math.abs(MatrixUtil.getRotation(video.getRotation())), 1e-3);
        click(R.id.btn_yflip);
        float[] flip = new float[9];
        video.getFlip().getValues(flip);
        // A y flip is expected as -1 in the matrix's x scale.
        assertEquals(-1f, flip[Matrix.MSCALE_X], 0);

        // Fill, fit and margin frame the turned 16:9 picture in the turned frame (1 wide, aspect high).
        click(R.id.btn_fill_mode);
        assertEquals(aspect, video.getRect().size.height, 1e-3);
        click(R.id.btn_fill_mode);
        assertEquals(1f, video.getRect().size.width, 1e-3);
        click(R.id.btn_fill_mode);
        assertEquals(0.7f, video.getRect().size.width, 1e-3);

        click(R.id.btn_done);
        // Done reports completion only, with no cancel.
        assertEquals(List.of("complete"), done);
    }
}
