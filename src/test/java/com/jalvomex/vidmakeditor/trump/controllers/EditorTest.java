package com.jalvomex.vidmakeditor.trump.controllers;

import static com.jalvomex.vidmakeditor.trump.controllers.EditorHarness.click;
import static com.jalvomex.vidmakeditor.trump.controllers.EditorHarness.count;
import static com.jalvomex.vidmakeditor.trump.controllers.EditorHarness.px;
import static com.jalvomex.vidmakeditor.trump.controllers.EditorHarness.settle;
import static com.jalvomex.vidmakeditor.trump.controllers.EditorHarness.tap;
import static com.jalvomex.vidmakeditor.trump.controllers.EditorHarness.drag;
import static com.jalvomex.vidmakeditor.trump.controllers.EditorHarness.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.providers.media.FolderMediaProvider;
import com.jalvomex.swfinterface.SWFView;
import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.controllers.editor.clip_menu.ClipMenuController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.deco_menu.DecoMenuController;
import com.jalvomex.vidmakeditor.trump.editor.clip.timeline.ClipView;
import com.jalvomex.vidmakeditor.trump.editor.deco.Timeline.DecoDurationBase;
import com.jalvomex.vidmakeditor.trump.editor.deco.Timeline.DecoDurationPip;
import com.jalvomex.vidmakeditor.trump.editor.deco.Timeline.DecoDurationSticker;
import com.jalvomex.vidmakeditor.trump.utils.ui.VLHScrollView;
import com.syletia.vimomodule.clip.VisualClip;
import com.syletia.vimomodule.deco.DecoData;
import com.syletia.vimomodule.deco.Overlay.OverlayDecoData;
import com.syletia.vimomodule.frame.ActionFrameOverlay;
import com.syletia.vimomodule.project.Project;
import com.syletia.vimomodule.resourceManager.TransitionPack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The video editor on a saved project of two photos, hosted as the program hosts it, on the launcher's screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-port")
public class EditorTest {
    private EditorHarness h;
    private Project project;

    @Before
    public void setUp() throws Exception {
        h = new EditorHarness();
        project = h.project;
    }

    @Test
    public void decosAddedThroughTheAddScreensThenUndoAndRedo() throws Exception {
        addSticker();
        assertEquals("[sticker]", h.types());

        // A text: the first style of the list.
        click(h.decoButton("text"));
        RecyclerView styles = h.top(R.id.container_deco_add).getView().findViewById(R.id.recycler_view);
        click(styles.getChildAt(1));
        click(h.top(R.id.container_deco_add).getView().findViewById(R.id.btn_done));
        assertEquals("[sticker, text]", h.types());
        assertEquals(2, count(h.view(R.id.container_deco_timeline), DecoDurationBase.class));
        click(h.top(R.id.container_deco_menu).getView().findViewById(R.id.btn_done));

        // Undo takes them off newest first, redo puts them back with their content.
        String text = project.getOverlayDecoDataList().get(1).representation().toXMLPropertyList();
        click(h.view(R.id.btn_undo));
        assertEquals("[sticker]", h.types());
        click(h.view(R.id.btn_undo));
        assertEquals("[]", h.types());
        assertEquals(0, count(h.view(R.id.container_deco_timeline), DecoDurationBase.class));
        assertFalse(h.view(R.id.btn_undo).isEnabled());
        click(h.view(R.id.btn_redo));
        click(h.view(R.id.btn_redo));
        assertEquals("[sticker, text]", h.types());
        assertEquals(text, project.getOverlayDecoDataList().get(1).representation().toXMLPropertyList());
        assertEquals(2, count(h.view(R.id.container_deco_timeline), DecoDurationBase.class));
    }

    @Test
    public void clipSplitSpeedAndTransitionChangeTheProjectAndTheTimelineThenUndoAndRedo() throws Exception {
        List<String> states = new ArrayList<>();
        states.add(clips());

        ClipMenuController menu = splitFirstClip();
        VLHScrollView scroll = (VLHScrollView) h.view(R.id.scrollview_timeline);
        ViewGroup strip = (ViewGroup) h.view(R.id.container_clips);
        assertEquals("[2.5 x1.0 transition_none, 2.5 x1.0 transition_none, 5.0 x1.0 transition_none]", clips());
        states.add(clips());

        // The speed submenu's choice of twice the speed halves the clip on the menu, still the first.
        h.editor.ClipCmd_changeClipSpeed(menu, 2f);
        settle();
        assertEquals("[1.3 x2.0 transition_none, 2.5 x1.0 transition_none, 5.0 x1.0 transition_none]", clips());
        states.add(clips());
        click(menu.getView().findViewById(R.id.btn_done));

        // A tap on the first transition opens its menu; the basic pack sets a fade.
        click(strip.findViewById(R.id.btn_transition));
        View transitions = h.top(R.id.container_clip_menu).getView();
        ViewGroup packs = transitions.findViewById(R.id.container_trans_packs);
        for (int i = 0; i < packs.getChildCount(); i++) {
            if (((TransitionPack) packs.getChildAt(i).getTag()).getPackName().equals("basic")) click(packs.getChildAt(i));
        }
        assertEquals("[1.3 x2.0 transition_fade, 2.5 x1.0 transition_none, 5.0 x1.0 transition_none]", clips());
        assertEquals(8.25f, project.getDuration().getSeconds(), 1e-3);    // the fade overlaps 40 % of the 1.25 s clip
        states.add(clips());
        click(transitions.findViewById(R.id.btn_done));

        // The strip follows: a view per clip, as wide as the project plus the margins.
        assertEquals(3, count(strip, ClipView.class));
        assertEquals(scroll.getWidth() / 2 * 2 + px(project.getDuration().getSeconds()), ((View) strip.getParent()).getLayoutParams().width, 1);

        // Each undo restores the state before its action, each redo the one after.
        for (int i = states.size() - 2; i >= 0; i--) {
            click(h.view(R.id.btn_undo));
            assertEquals(states.get(i), clips());
            assertEquals(project.visualClipListCount(), count(strip, ClipView.class));
        }
        for (int i = 1; i < states.size(); i++) {
            click(h.view(R.id.btn_redo));
            assertEquals(states.get(i), clips());
        }
    }

    @Test
    public void leavingSavesAndReopeningFromTheListKeepsTheEdits() throws Exception {
        addSticker();
        click(splitFirstClip().getView().findViewById(R.id.btn_done));
        String decos = project.getOverlayDecoDataList().get(0).representation().toXMLPropertyList();
        String clips = clips();

        click(h.view(R.id.btn_top_back_h));
        assertTrue(h.top() instanceof ProjectListController);
        h.open();
        project = h.project;
        assertEquals("[sticker]", h.types());
        assertEquals(decos, project.getOverlayDecoDataList().get(0).representation().toXMLPropertyList());
        assertEquals(clips, clips());
    }

    @Test
    public void settingsDoneWithNothingChangedAddsNoUndoStep() throws Exception {
        // The screen hands back a copy of the same settings: equal, so no action is pushed.
        click(h.view(R.id.btn_top_settings));
        EditorHarness.waitFor(() -> h.top() instanceof ProjectSettingsController && h.top().getView() != null);
        click(h.top().getView().findViewById(R.id.btn_done));
        assertSame(h.editor, h.top());
        assertFalse(h.view(R.id.btn_undo).isEnabled());
    }

    @Test
    public void stickerPageAndPipDecosAreAddedFromTheirColumnEditedOnTheTimelineAndMenuThenUndoneAndRedone() throws Exception {
        // A vertical swipe on the deco area turns to the sticker page; its column's Sticker opens the
        // add screen. Unlock on the paid star adds it with the paid-feature notice.
        drag(h.view(R.id.view_pager_deco), 0, -150);
        touch(h.decoButton("sticker"));
        View add = h.top(R.id.container_deco_add).getView();
        touch(((ViewGroup) add.findViewById(R.id.rv_items)).getChildAt(1).findViewById(R.id.btn_select));
        touch(add.findViewById(R.id.btn_lock));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(h.context.getString(R.string.editor_paid_feature_title)));
        OverlayDecoData star = (OverlayDecoData) project.getOverlayDecoDataList().get(0);
        assertSame(star, ((DecoMenuController) h.top(R.id.container_deco_menu)).getDecoData());
        assertEquals(1, count(h.view(R.id.container_deco_timeline), DecoDurationSticker.class));
        assertEquals(1, count(h.view(R.id.container_overlay), SWFView.class));
        List<String> states = new ArrayList<>();
        states.add(decos());

        // Its handles on the timeline: the mover moves it by the finger's travel (the timeline
        // follows it without carrying the finger along), the end handle trims it by as much.
        View page = h.view(R.id.view_pager_deco);
        drag(page.findViewById(R.id.btn_mover), px(1f), 0);
        assertEquals("1.0..2.5", range(star));
        states.add(decos());
        drag(page.findViewById(R.id.right_adjust), px(1f), 0);
        assertEquals("1.0..3.5", range(star));
        states.add(decos());

        // The menu's commands: a colour from the palette, the opacity ruler, flip, key frames, a fade in.
        touch(menuButton(R.id.btn_color));
        touch(((ViewGroup) h.top(R.id.container_deco_menu).getView().findViewById(R.id.recycler_detail_colors)).getChildAt(1));
        assertFalse(star.getTintColor2().isNone());
        states.add(decos());
        touch(h.top(R.id.container_deco_menu).getView().findViewById(R.id.btn_done));
        touch(menuButton(R.id.btn_opacity));
        drag(h.top(R.id.container_deco_menu).getView().findViewById(R.id.ruler_value), 100, 0);
        assertTrue(((ActionFrameOverlay) star.actionFrameAt(0)).mTransform.mAlpha < 0.9f);
        states.add(decos());
        touch(h.top(R.id.container_deco_menu).getView().findViewById(R.id.btn_done));
        touch(menuButton(R.id.btn_flip));
        assertTrue(star.isYFlip());
        states.add(decos());
        touch(menuButton(R.id.btn_key_frames));
        assertTrue(star.getMultiActionFrame());
        states.add(decos());
        touch(menuButton(R.id.btn_animation));
        touch(h.top(R.id.container_deco_menu).getView().findViewById(R.id.btn_fade_in));
        assertTrue(star.getStartAnimationType() != 0);
        states.add(decos());
        touch(h.top(R.id.container_deco_menu).getView().findViewById(R.id.btn_done));
        touch(menuButton(R.id.btn_done));

        // The template: its list swaps it for the paid one.
        touch(h.decoButton("template"));
        states.add(decos());
        touch(menuButton(R.id.btn_template));
        ViewGroup templates = (ViewGroup) ((ViewGroup) h.top(R.id.container_deco_menu).getView().findViewById(R.id.view_template_list)).getChildAt(0);
        touch(templates.getChildAt(1).findViewById(R.id.btn_select));
        assertNotEquals(states.get(states.size() - 1), decos());
        states.add(decos());
        touch(h.top(R.id.container_deco_menu).getView().findViewById(R.id.btn_done));
        touch(menuButton(R.id.btn_done));

        // Each undo restores the decos before its edit, each redo the ones after.
        h.undoAndRedo(states, this::decos);

        // A tap on the star on the timeline opens the menu on it again.
        touch(duration(h.view(R.id.container_deco_timeline), star).findViewById(R.id.btn_select));
        assertSame(star, ((DecoMenuController) h.top(R.id.container_deco_menu)).getDecoData());
        touch(menuButton(R.id.btn_done));

        // The PIP tab's Image picks a photo from the album.
        FolderMediaProvider.setFolder(new File("src/test/resources/media").getAbsoluteFile());
        Robolectric.setupContentProvider(FolderMediaProvider.class, "media");
        touch(h.view(R.id.btn_bottom_pip));
        touch(h.decoButton("pip_image"));
        touch(h.top().getView().findViewById(R.id.iv_thumbnail));
        assertEquals("[sticker, template, pip_image]", h.types());
        assertEquals(1, count(h.view(R.id.container_deco_timeline), DecoDurationPip.class));
        touch(menuButton(R.id.btn_done));

        // Export still stops at the paid items.
        touch(h.view(R.id.btn_top_export));
        assertEquals(h.context.getString(R.string.editor_export_paid_desc),
                ((TextView) h.top().getView().findViewById(R.id.tv_desc)).getText().toString());
    }

    //region helpers

    /** A sticker: the Sticker tab, its layer's button, the first item, Done; then Done on the deco menu that opens on it. */
    private void addSticker() throws InterruptedException {
        touch(h.view(R.id.btn_bottom_sticker));
        touch(h.decoButton("sticker"));
        RecyclerView items = h.top(R.id.container_deco_add).getView().findViewById(R.id.rv_items);
        touch(items.getChildAt(0).findViewById(R.id.btn_select));
        touch(h.top(R.id.container_deco_add).getView().findViewById(R.id.btn_done));
        touch(h.top(R.id.container_deco_menu).getView().findViewById(R.id.btn_done));
    }

    /** The play-head at 2.5 s, a tap on the first clip: the clip menu opens on it and splits it there. */
    private ClipMenuController splitFirstClip() throws InterruptedException {
        VLHScrollView scroll = (VLHScrollView) h.view(R.id.scrollview_timeline);
        scroll.scrollTo(px(2.5f), 0);
        settle();
        tap((View) h.view(R.id.container_clips).getParent(), scroll.getWidth() / 2 + px(1f));
        ClipMenuController menu = (ClipMenuController) h.top(R.id.container_clip_menu);
        assertSame(project.getVisualClipAtIndex(0), menu.getVisualClip());
        click(menu.getView().findViewById(R.id.btn_split));
        return menu;
    }

    /** A command of the deco menu, scrolled into sight in its row as a finger scrolls it. */
    private View menuButton(int id) {
        View button = h.top(R.id.container_deco_menu).getView().findViewById(id);
        button.requestRectangleOnScreen(new Rect(0, 0, button.getWidth(), button.getHeight()), true);
        return button;
    }

    /** Each overlay deco as "asset start..end tint alpha flip key-frames fade-in". */
    private String decos() {
        List<String> list = new ArrayList<>();
        for (DecoData deco : project.getOverlayDecoDataList()) {
            OverlayDecoData o = (OverlayDecoData) deco;
            list.add(o.representation().get("AssetName") + " " + range(o) + (o.getTintColor2() == null || o.getTintColor2().isNone() ? "" : " tinted")
                    + " " + ((ActionFrameOverlay) o.actionFrameAt(0)).mTransform.mAlpha + (o.isYFlip() ? " flip" : "")
                    + (o.getMultiActionFrame() ? " keys" : "") + " " + o.getStartAnimationType());
        }
        return list.toString();
    }

    /** The deco's view on the deco timeline. */
    private static View duration(View v, DecoData deco) {
        if (v instanceof DecoDurationBase && ((DecoDurationBase) v).getDecoData() == deco) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = duration(((ViewGroup) v).getChildAt(i), deco);
            if (found != null) return found;
        }
        return null;
    }

    private static String range(DecoData deco) {
        return String.format(java.util.Locale.ROOT, "%.1f..%.1f", deco.getTimeRange().start.getSeconds(), deco.getTimeRange().getEnd().getSeconds());
    }

    /** Each clip as "seconds xspeed end-transition". */
    private String clips() {
        List<String> list = new ArrayList<>();
        for (VisualClip clip : project.getVisualClipList()) {
            list.add(String.format(java.util.Locale.ROOT, "%.1f x%.1f %s", seconds(clip), clip.mSpeed, clip.getEndTransition().mType));
        }
        return list.toString();
    }

    private static double seconds(VisualClip clip) {
        return clip.getSpeedScaledDuration().getSeconds();
    }

    //endregion
}
