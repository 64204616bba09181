/*
 * Sets up the app's resource managers before each test, then works on projects built from
 * generated PNG photos plus a blank clip. One test saves a project full of decos and reads it back
 * through fresh ProjectManager instances, comparing representation() output, then renames, copies
 * and deletes it on disk. The other tests check that a keyframe container copy keeps its frames,
 * that transitions and clip speed set clip timings, snapping, where decos may be added or moved,
 * that decos follow their clip, and how paid items are tracked.
 */
package com.syletia.vimomodule.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dd.plist.NSDictionary;
import com.jalvomex.vidmakeditor.trump.inapp.IAPProduct;
import com.jalvomex.vidmakeditor.trump.manager.FontManager.FontManager;
import com.syletia.vimomodule.VimoModuleInfo;
import com.syletia.vimomodule.clip.VisualClip;
import com.syletia.vimomodule.conveter.TimePixelConverter;
import com.syletia.vimomodule.deco.DecoData;
import com.syletia.vimomodule.deco.DecoHelper;
import com.syletia.vimomodule.deco.Overlay.caption.CaptionDecoData2;
import com.syletia.vimomodule.deco.Overlay.mosaic.FxMosaicData;
import com.syletia.vimomodule.deco.Overlay.text.TextDecoData;
import com.syletia.vimomodule.deco.sound.SoundBGMData;
import com.syletia.vimomodule.frame.ActionFrameClip;
import com.syletia.vimomodule.frame.ActionFrameContainer;
import com.syletia.vimomodule.frame.ActionFrameOverlay;
import com.syletia.vimomodule.frame.FrameAdjust;
import com.syletia.vimomodule.frame.FrameTransform;
import com.syletia.vimomodule.resourceManager.AssetPackAccess;
import com.syletia.vimomodule.resourceManager.AssetTextManager;
import com.syletia.vimomodule.resourceManager.ColorManager2;
import com.syletia.vimomodule.resourceManager.DecoManagerFacade;
import com.syletia.vimomodule.resourceManager.DecoSoundManager2;
import com.syletia.vimomodule.resourceManager.ImageAssetManager;
import com.syletia.vimomodule.resourceManager.TransitionManager;
import com.syletia.vimomodule.utils.BGInfo;
import com.syletia.vimomodule.utils.ColorInfo;
import com.syletia.vimoutil.time.CMTime;
import com.syletia.vimoutil.time.CMTimeRange;
import com.syletia.vimoutil.util.CGRect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

/** Projects through ProjectManager and Project: save and reopen, and the timeline rules edits rest on. */
@RunWith(RobolectricTestRunner.class)
public class ModelTest {

    /**
     * This is reset for each test. The generated photos are written under its files directory.
     */
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        VimoModuleInfo.context = context;
        // SplashController.loadAppResourcesInBackground, in its order
        IAPProduct.shared().setup(context);
        DecoManagerFacade.setup();
        FontManager.shared().setup(context);
        TransitionManager.INSTANCE.setup(context);
        ImageAssetManager.shared().setup();
        DecoSoundManager2.shared().setup(context);
        ColorManager2.INSTANCE.setup(context);
        ProjectCompat.shared().setup(context);
    }

    private static CMTime sec(float s) {
        return CMTime.NewWithSeconds(s, 1000000000L);
    }

    /**
     * Writes a blank PNG of the given size and returns its path, so clips point at a real,
     * readable file.
     */
    private String photo(String name, int w, int h) throws Exception {
        File file = new File(context.getFilesDir(), name);
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getPath();
    }

    /** Two photos and a blank, 5 s each, as ProjectHelper.createProject builds them. */
    private Project newProject() throws Exception {
        // The three clips are 5 s each, so the project starts at 15 s, which later assertions rely
        // on.
        Project project = Project.createNewWithType("great_video");
        project.addClipNoUpdate(new VisualClip(1, photo("a.png", 64, 48), "photo"));
        project.addClipNoUpdate(new VisualClip(2, photo("b.png", 48, 64), "photo"));
        project.addClipNoUpdate(new VisualClip(-1, null, "blank"));
        // The clips were added with addClipNoUpdate, and the empty beginUpdate/commitUpdate pair
        // that follows runs one update pass over them.
        project.composeDefaultStructure();
        project.beginUpdate();
        project.commitUpdate();
        return project;
    }

    /**
     * The layer and time range are set before addDeco, which may clamp the range to the project,
     * as the late deco below shows.
     */
    private static <T extends DecoData> T place(Project project, T deco, String layer, float start, float duration) {
        deco.setLayerID(layer);
        deco.setTimeRange(CMTimeRange.Make(sec(start), sec(duration)));
        project.addDeco(deco);
        return deco;
    }

    /** A duplicate as the editor makes it: a copy under a new identifier. */
    private static DecoData copyOf(DecoData deco) {
        DecoData copy = deco.copy();
        copy.setIdentifier(UUID.randomUUID());
        return copy;
    }

    @Test
    public void projectSavesReopensAndIsRenamedCopiedAndDeleted() throws Exception {
        Project project = newProject();
        // A 1 s fade after clip 0 overlaps it with clip 1, so the project becomes 15 − 1 = 14 s.
        project.setTransition(project.getVisualClipAtIndex(0), "transition_fade", sec(1));
        project.getVisualClipAtIndex(1).mBgInfo = new BGInfo(ColorInfo.Companion.RED());

        DecoData sticker = place(project, DecoHelper.INSTANCE.createDecoDataFromAsset(DecoManagerFacade.assetInfoForName("sticker_circle")), "L1", 1, 2);
        ((ActionFrameOverlay) sticker.firstActionFrame()).mTransform.mRotation = 30;
        // Multiple keyframes must be enabled before a second frame is generated at 2 s. That frame
        // is moved and stored back, so two keyframes are saved.
        sticker.setMultiActionFrame(true);
        ActionFrameOverlay moved = (ActionFrameOverlay) sticker.genActionFrame(sec(2), true);
        moved.mTransform.mPosition.x = 0.8f;
        sticker.setActionFrame(moved);
        sticker.setStartAnimationType(DecoData.ANIMATION_FADE | DecoData.ANIMATION_SCALE);

        // Uses the first template of the first text package.
        NSDictionary template = (NSDictionary) AssetPackAccess.getAssetList((NSDictionary) AssetTextManager.shared().getPackageList().objectAtIndex(0)).objectAtIndex(0);
        TextDecoData text = place(project, (TextDecoData) DecoHelper.INSTANCE.createDecoDataFromAsset(template), "L2", 0, 3);
        text.mAttrText.setText("Hello");
        // Red is applied to the indexes in the list, here only 0.
        List<Integer> first = new ArrayList<>();
        first.add(0);
        text.mAttrText.setTextColor(first, ColorInfo.Companion.RED());
        text.mAttrText.enableShadow(true);

        CaptionDecoData2 caption = place(project, (CaptionDecoData2) DecoHelper.INSTANCE.createDecoDataFromAsset(DecoManagerFacade.Caption_getAssetInfo("basic", 1)), "L3", 4, 4);
        caption.setNameText("Host");
        caption.setText("Welcome");

        FxMosaicData mosaic = new FxMosaicData();
        mosaic.setMosaicRadius(0.3f);
        place(project, mosaic, "L4", 2, 2);

        SoundBGMData sound = new SoundBGMData();
        sound.loadFromAssetInfo(DecoSoundManager2.shared().getSoundInfoFromName("bgm_calm"));
        place(project, sound, "S1", 3, 5);
        sound.setEndAnimationType(DecoData.ANIMATION_FADE);

        ProjectManager manager = new ProjectManager();
        manager.saveProject(project, true);

        // A new ProjectManager is used so the project is read back from disk.
        Project reopened = new ProjectManager().projectByName(project.getName());
        assertNotNull(reopened);
        assertEquals(14.f, reopened.getDuration().getSeconds(), 1e-4);
        assertEquals(3, reopened.visualClipListCount());
        for (int i = 0; i < 3; i++) {
            VisualClip a = project.getVisualClipAtIndex(i), b = reopened.getVisualClipAtIndex(i);
            // Comparing representation() strings checks that each clip, including its red
            // background, round-trips. available() confirms the photo files still resolve.
            assertEquals(a.representation(), b.representation());
            assertTrue(b.available());
        }
        // The fade set as clip 0's end transition is read back as clip 1's start transition.
        assertEquals("transition_fade", reopened.getVisualClipAtIndex(1).getStartTransition().getType());
        assertEquals(0.3f, ((FxMosaicData) reopened.findDecoByID(mosaic.identifier())).getMosaicRadius(), 0);
        for (DecoData deco : new DecoData[] {sticker, text, caption, mosaic, sound}) {
            DecoData back = reopened.findDecoByID(deco.identifier());
            assertEquals(deco.getClass(), back.getClass());
            assertEquals(deco.representation(), back.representation());
        }
        // The caption's display name joins its name text and text with a colon.
        assertEquals("Host:Welcome", reopened.findDecoByID(caption.identifier()).getDisplayName());

        // rename, copy and delete, each seen in the list read back from disk
        reopened.setDisplayName("Trip");
        manager.saveProject(reopened, false);
        assertEquals("Trip", new ProjectManager().getProjectList().get(0).getDisplayName());
        String original = reopened.getName();
        // saveAsNewName returns the copy under a new name. Its display name gets the _copy suffix,
        // and the test expects it first in the list.
        Project copy = manager.saveAsNewName(reopened);
        List<ProjectManager.ProjectSummary> list = new ProjectManager().getProjectList();
        assertEquals(2, list.size());
        assertEquals("Trip_copy", list.get(0).getDisplayName());
        // Four overlay decos come back: the sticker, text, caption and mosaic. The BGM sound is
        // not among them.
        assertEquals(4, new ProjectManager().projectByName(copy.getName()).getOverlayDecoDataList().size());
        assertTrue(manager.removeProject(original));
        list = new ProjectManager().getProjectList();
        assertEquals(1, list.size());
        assertEquals(copy.getName(), list.get(0).mName);
        // Removing the project deletes what lives at its full path.
        assertFalse(new File(Project.projectFullPath(original)).exists());
    }

    @Test
    public void clipKeyframesAreKeptByACopyOfTheirContainer() {
        ActionFrameContainer frames = ActionFrameContainer.Factory.createNewActionFrameContainer();
        // The frame at 1 s carries a crop rectangle along with its transform and adjustments.
        frames.setActionFrame(new ActionFrameClip(sec(1), 1, new FrameTransform(), CGRect.New(0.1f, 0.2f, 0.5f, 0.5f), new FrameAdjust()));
        ActionFrameContainer copy = frames.copy();
        assertEquals(1, copy.getCount());
        // The copy must keep the frame's ActionFrameClip subclass and serialize the same way.
        assertTrue(copy.getFrameAtIndex(0) instanceof ActionFrameClip);
        assertEquals(frames.representation(), copy.representation());
    }

    @Test
    public void clipRangesOverlapAcrossTransitionsAndFollowSpeed() throws Exception {
        Project project = newProject();
        // a fade between clips 0 and 1 overlaps them by its duration
        project.setTransition(project.getVisualClipAtIndex(0), "transition_fade", sec(1));
        VisualClip c0 = project.getVisualClipAtIndex(0), c1 = project.getVisualClipAtIndex(1), c2 = project.getVisualClipAtIndex(2);
        // Clip 1 shows from 5 − 1 = 4 s. Clip time splits the 1 s overlap at its middle, so clip 0
        // ends and clip 1 starts at 4.5 s. At 4.2 s both clips are shown, but the clip time
        // belongs to clip 0, and at 4.7 s to clip 1.
        assertEquals(4.f, c1.mDisplayTimeRange.start.getSeconds(), 1e-4);
        assertEquals(4.5f, c1.mClipTimeRange.start.getSeconds(), 1e-4);
        assertEquals(4.5f, c0.mClipTimeRange.getEnd().getSeconds(), 1e-4);
        assertEquals(14.f, project.getDuration().getSeconds(), 1e-4);
        assertEquals(2, project.findClipAtDisplayTime(sec(4.2f)).size());
        assertEquals(c0, project.findClipAtClipTime(sec(4.2f)));
        assertEquals(c1, project.findClipAtClipTime(sec(4.7f)));

        // a transition is capped at 40 % of the shorter clip; the last clip has none
        project.setTransition(c1, "transition_fade", sec(4));
        // 40 % of a 5 s clip is 2 s, so the requested 4 s is capped at 2 s.
        assertEquals(2.f, c1.getEndTransition().getDuration().getSeconds(), 1e-4);
        assertTrue(c2.getEndTransition().isNone());

        // speed 2 halves a clip on the timeline, and source and timeline times map both ways
        project.beginUpdate();
        c2.mSpeed = 2.f;
        project.commitUpdate();
        assertEquals(2.5f, c2.mDisplayTimeRange.duration.getSeconds(), 1e-4);
        // 0.5 s into the clip on the timeline × 2 = 1 s of source. toGlobalTime maps that 1 s back
        // to start + 0.5 s.
        assertEquals(1.f, c2.toSrcTime(CMTime.Add(c2.mDisplayTimeRange.start, sec(0.5f))).getSeconds(), 1e-4);
        assertEquals(c2.mDisplayTimeRange.start.getSeconds() + 0.5f, c2.toGlobalTime(sec(1)).getSeconds(), 1e-4);

        // a drag position within 6 px of a clip edge snaps to it
        TimePixelConverter.shared().setSecondToPixelRatio(100);
        // At 100 px per second, 454 px is 4.54 s, 4 px from the 4.5 s clip edge, so it snaps. 300
        // px, or 3 s, has no edge within 6 px and yields null.
        assertEquals(4.5f, project.getMagnetTime(454).getSeconds(), 0.01);
        assertNull(project.getMagnetTime(300));
    }

    @Test
    public void decosArePlacedWithinTheirLayerAndFollowTheirClip() throws Exception {
        Project project = newProject();
        // The sticker sits on layer L1 from 3 s to 5 s in a 15 s project.
        DecoData sticker = place(project, DecoHelper.INSTANCE.createDecoDataFromAsset(DecoManagerFacade.assetInfoForName("sticker_circle")), "L1", 3, 2);

        // no start within 0.1 s before a same-layer deco or the project end
        assertFalse(project.canAddDeco("sticker", "L1", sec(2.95f)));
        assertTrue(project.canAddDeco("sticker", "L1", sec(2.85f)));
        assertTrue(project.canAddDeco("sticker", "L2", sec(4)));
        assertFalse(project.canAddDeco("sticker", "L2", sec(14.95f)));

        // a move is bounded by the neighbours on its layer; adding clamps to the project
        DecoData other = place(project, copyOf(sticker), "L1", 9, 2);
        CMTimeRange range = project.availableMoveTimeRange(other);
        // The deco at 9–11 s can move between the sticker's end at 5 s and the project end at 15
        // s.
        assertEquals(5.f, range.start.getSeconds(), 1e-4);
        assertEquals(15.f, range.getEnd().getSeconds(), 1e-4);
        DecoData late = place(project, copyOf(sticker), "L2", 13, 5);
        // 13 s + 5 s would end at 18 s, so the end is clamped to 15 s.
        assertEquals(15.f, late.getTimeRange().getEnd().getSeconds(), 1e-4);

        // moving the first clip to the end carries the deco with it, keyframes included
        project.moveClip(project.getVisualClipAtIndex(0), 2);
        assertEquals(13.f, sticker.getTimeRange().start.getSeconds(), 1e-4);
        assertEquals(13.f, sticker.firstActionFrame().mTime.getSeconds(), 1e-4);

        // a paid sticker marks the project paid until it is removed
        assertFalse(project.containsPaidItems());
        DecoData paid = place(project, DecoHelper.INSTANCE.createDecoDataFromAsset(DecoManagerFacade.assetInfoForName("sticker_star")), "L3", 0, 1);
        assertTrue(project.containsPaidItems());
        List<DecoData> removed = new ArrayList<>();
        // The paid deco removed from the project is collected into the list, where the test finds
        // it at index 0.
        project.removePaidItems(removed);
        assertEquals(paid, removed.get(0));
        assertFalse(project.containsPaidItems());
    }
}
