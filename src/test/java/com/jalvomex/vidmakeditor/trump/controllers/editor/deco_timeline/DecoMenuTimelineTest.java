/*
 * Robolectric tests of DecoTimelineController on a project of two photos with a sticker, a text
 * and a music deco, built by DecoProject, which DecoMenuTest also uses. The timeline runs in
 * HostActivity with its own player and scroll view, and a Recorder writes each page change,
 * selection and handle callback into calls. With the scale fixed at 100 px per second, one test
 * checks each deco's page, layer, x and width, and another feeds synthetic touch sequences to the
 * edge handles and checks the new time ranges and the order of the callbacks. Each step idles the
 * host before its assertions.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.deco_timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dd.plist.NSDictionary;
import com.jalvomex.vidmakeditor.trump.HostActivity;
import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.controllers.EditorHarness;
import com.jalvomex.vidmakeditor.trump.controllers.editor.ComplexPlayerController;
import com.jalvomex.vidmakeditor.trump.editor.deco.DecoUXDef;
import com.jalvomex.vidmakeditor.trump.editor.deco.Timeline.DecoDurationBase;
import com.jalvomex.vidmakeditor.trump.manager.FontManager.FontManager;
import com.jalvomex.vidmakeditor.trump.utils.ui.VLHScrollView;
import com.syletia.vimomodule.VimoModuleInfo;
import com.syletia.vimomodule.conveter.TimePixelConverter;
import com.syletia.vimomodule.deco.DecoData;
import com.syletia.vimomodule.deco.DecoHelper;
import com.syletia.vimomodule.deco.Overlay.OverlayDecoData;
import com.syletia.vimomodule.deco.Overlay.text.TextDecoData;
import com.syletia.vimomodule.deco.sound.SoundBGMData;
import com.syletia.vimomodule.project.Project;
import com.syletia.vimomodule.resourceManager.AssetPackAccess;
import com.syletia.vimomodule.resourceManager.AssetTextManager;
import com.syletia.vimomodule.resourceManager.ColorManager2;
import com.syletia.vimomodule.resourceManager.DecoManagerFacade;
import com.syletia.vimomodule.resourceManager.DecoSoundManager2;
import com.syletia.vimomodule.resourceManager.TransitionManager;
import com.syletia.vimoutil.time.CMTime;
import com.syletia.vimoutil.time.CMTimeRange;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The deco timeline on a project of two photos with a sticker (0-3 s), a text (1-4 s) and a music
 * deco (2-3 s), with a delegate that records what the timeline reports.
 */
@RunWith(RobolectricTestRunner.class)
public class DecoMenuTimelineTest {

    /** A project of two 3 s photos with a sticker, a text and a music deco; also used by the deco menu test. */
    public static class DecoProject {
        /**
         * Public so the deco menu test can open menus on these decos.
         */
        public Project project;
        public OverlayDecoData sticker;
        public TextDecoData text;
        public SoundBGMData sound;

        public DecoProject() throws Exception {
            // The context and the managers are set up first, since the asset lookups below go
            // through them.
            Context context = RuntimeEnvironment.getApplication();
            VimoModuleInfo.context = context;
            DecoManagerFacade.setup();
            FontManager.shared().setup(context);
            TransitionManager.INSTANCE.setup(context);
            ColorManager2.INSTANCE.setup(context);
            DecoSoundManager2.shared().setup(context);
            // 100 px per second: the position checks and the handle drags below depend on this
            // scale.
            TimePixelConverter.shared().setSecondToPixelRatio(100);

            project = EditorHarness.twoPhotos();

            // The sticker spans 0-3 s.
            sticker = (OverlayDecoData) DecoHelper.INSTANCE.createDecoDataFromAsset(DecoManagerFacade.assetInfoForName("sticker_circle"));
            sticker.setTimeRange(range(0, 3));
            // Each overlay deco gets its first action frame from the project's aspect ratio.
            sticker.setupInitialActionFrameWithAspectRatio(project.getAspectRatio());
            project.addDeco(sticker);
            // The text is built from the first asset of the first text package.
            text = new TextDecoData((NSDictionary) AssetPackAccess.getAssetList(
                    (NSDictionary) AssetTextManager.shared().getPackageList().objectAtIndex(0)).objectAtIndex(0));
            // A range is a start and a duration, so this text spans 1-4 s.
            text.setTimeRange(range(1, 3));
            text.setupInitialActionFrameWithAspectRatio(project.getAspectRatio());
            project.addDeco(text);
            sound = new SoundBGMData();
            sound.loadFromAssetInfo(DecoSoundManager2.shared().getSoundInfoFromName("bgm_calm"));
            // The music spans 2-3 s.
            sound.setTimeRange(range(2, 1));
            project.addDeco(sound);
        }
    }

    /**
     * A timescale of 10^9, so times are held in nanoseconds.
     */
    static CMTime seconds(float s) {
        return CMTime.NewWithSeconds(s, 1000000000L);
    }

    /**
     * Takes a start and a duration, not an end.
     */
    static CMTimeRange range(float start, float duration) {
        return CMTimeRange.Make(seconds(start), seconds(duration));
    }

    private DecoProject decos;
    private DecoTimelineController timeline;
    private final List<String> calls = new ArrayList<>();

    /**
     * Writes page changes, selections with their type and page, and the will, start, end and did
     * steps of a handle drag.
     */
    private class Recorder implements DecoTimelineController.Delegate {
        @Override public void DecoTimeline_onScrollY(DecoTimelineController c, int offsetY) { }
        @Override public void DecoTimeline_onChangeDecoGroup(int pageNo) { calls.add("page " + pageNo); }
        @Override public void DecoTimeline_onSelectDeco(DecoTimelineController c, DecoTimelinePageController page, DecoLayer2 layer, DecoDurationBase d) {
            calls.add("select " + d.getDecoData().type() + " on page " + page.getPageNo());
        }
        @Override public void DecoTimeline_onSelectActionFrame(DecoTimelineController c, DecoTimelinePageController page, CMTime time) { }
        @Override public void DecoTimeline_willChangeDecoDuration(DecoTimelineController c, DecoTimelinePageController page, DecoLayer2 layer, DecoDurationBase d) { calls.add("will"); }
        @Override public void DecoTimeline_isChangingDecoStartTime(DecoTimelineController c, DecoDurationBase d) { calls.add("start"); }
        @Override public void DecoTimeline_isChangingDecoEndTime(DecoTimelineController c, DecoDurationBase d) { calls.add("end"); }
        @Override public void DecoTimeline_didChangeDecoDuration(DecoTimelineController c, DecoTimelinePageController page, DecoLayer2 layer, DecoDurationBase d, boolean changed) { calls.add("did"); }
        @Override public void DecoTimeline_willMoveDecoDuration(DecoTimelineController c, DecoDurationBase d) { }
        @Override public void DecoTimeline_isMovingDecoDuration(DecoTimelineController c, DecoDurationBase d) { }
        @Override public void DecoTimeline_didMoveDecoDuration(DecoTimelineController c, DecoDurationBase d) { }
    }

    @Before
    public void setUp() throws Exception {
        decos = new DecoProject();
        ComplexPlayerController player = new ComplexPlayerController(decos.project, null, null);
        // The timeline gets its own new scroll view.
        timeline = new DecoTimelineController(decos.project, player, new VLHScrollView(RuntimeEnvironment.getApplication()), new Recorder());
        HostActivity.start(timeline);
    }

    @Test
    public void eachDecoStandsOnItsPageAndLayerAtItsTime() {
        // The sticker on page 1, the text on page 2 and the music on page 0.
        check(decos.sticker, 1, DecoUXDef.LAYER_ID_STICKER0);
        check(decos.text, 2, DecoUXDef.LAYER_ID_TEXT0);
        check(decos.sound, 0, DecoUXDef.LAYER_ID_SOUND_BGM0);

        // a tap on a deco selects it; a page switch is reported
        timeline.getDecoLayerByType("text").decoDuration(decos.text).findViewById(R.id.btn_select).performClick();
        timeline.setCurrentPageNo(2);
        HostActivity.idle();
        // The selection is reported before the page switch.
        assertEquals("[select text on page 2, page 2]", calls.toString());
    }

    /**
     * The layer found by type must be the one found by id, with the deco's layer id; the span's x
     * must be 100 px per second of start within half a pixel, and its width the rounded 100 px per
     * second of duration, for the text 100 px and 300 px.
     */
    private void check(DecoData deco, int pageNo, String layerID) {
        DecoLayer2 layer = timeline.getDecoLayerByType(deco.type());
        assertNotNull(layer);
        assertEquals(pageNo, layer.getDecoPageNo());
        assertSame(layer, timeline.getDecoLayerByID(layerID));
        assertEquals(layerID, deco.getLayerID());
        DecoDurationBase span = layer.decoDuration(deco);
        assertEquals(100 * deco.getTimeRange().start.getSeconds(), span.getX(), 0.5f);
        assertEquals(Math.round(100 * deco.getTimeRange().duration.getSeconds()), span.getLayoutParams().width);
    }

    @Test
    public void draggingAHandleChangesTheRangeByTheDragsTime() {
        DecoLayer2 layer = timeline.getDecoLayerByType("text");
        // Entering edit mode on the text switches to its page, reported as page 2.
        timeline.enterDecoEditMode(layer, decos.text);
        HostActivity.idle();
        assertEquals("[page 2]", calls.toString());
        calls.clear();

        // 100 px is one second: the start moves from 1 s to 2 s, the end stays
        drag(layer.findViewById(R.id.left_adjust), 100);
        assertEquals(2f, decos.text.getTimeRange().start.getSeconds(), 1e-3);
        assertEquals(4f, decos.text.getTimeRange().getEnd().getSeconds(), 1e-3);
        // One start report for each of the two moves, between will and did.
        assertEquals("[will, start, start, did]", calls.toString());

        // the end handle back by 50 px: 3.5 s
        calls.clear();
        // -50 px is -0.5 s, so the end goes from 4 s to 3.5 s.
        drag(layer.findViewById(R.id.right_adjust), -50);
        assertEquals(2f, decos.text.getTimeRange().start.getSeconds(), 1e-3);
        assertEquals(3.5f, decos.text.getTimeRange().getEnd().getSeconds(), 1e-3);
        assertEquals("[will, end, end, did]", calls.toString());

        // past the end the start stops the minimum duration before it
        drag(layer.findViewById(R.id.left_adjust), 1000);
        assertEquals(0.1f, decos.text.getTimeRange().duration.getSeconds(), 1e-3);
        timeline.exitEditMode();

        // the music's start moves its offset into the sound by the same time; it cannot end past its sound
        layer = timeline.getDecoLayerByType("sound_bgm");
        timeline.enterDecoEditMode(layer, decos.sound);
        HostActivity.idle();
        // 40 px is 0.4 s: the start goes from 2 s to 2.4 s.
        drag(layer.findViewById(R.id.left_adjust), 40);
        assertEquals(2.4f, decos.sound.getTimeRange().start.getSeconds(), 1e-3);
        assertEquals(0.4f, decos.sound.getSoundStartOffsetTime().getSeconds(), 1e-3);
        // 100 px would take the end to 3.4 s, but it stays at 3 s.
        drag(layer.findViewById(R.id.right_adjust), 100);
        assertEquals(3f, decos.sound.getTimeRange().getEnd().getSeconds(), 1e-3);
    }

    /** Down, two moves reaching dx, up, on the handle itself (its own coordinates). */
    private static void drag(View handle, float dx) {
        long t = SystemClock.uptimeMillis();
        // Down at 10, moves to half and then all of dx, and up where the last move ended.
        float[] xs = {10, 10 + dx / 2, 10 + dx, 10 + dx};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent event = MotionEvent.obtain(t, t + i * 16, actions[i], xs[i], 10, 0);
            handle.dispatchTouchEvent(event);
            // Each event goes back to the pool once it has been sent.
            event.recycle();
        }
        // Lets the timeline finish its updates before the ranges are read.
        HostActivity.idle();
    }
}
