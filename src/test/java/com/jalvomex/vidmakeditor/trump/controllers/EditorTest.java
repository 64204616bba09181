package com.jalvomex.vidmakeditor.trump.controllers;

import static com.jalvomex.vidmakeditor.trump.controllers.EditorHarness.click;
import static com.jalvomex.vidmakeditor.trump.controllers.EditorHarness.count;
import static com.jalvomex.vidmakeditor.trump.controllers.EditorHarness.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.controllers.editor.clip_menu.ClipMenuController;
import com.jalvomex.vidmakeditor.trump.editor.clip.timeline.ClipView;
import com.jalvomex.vidmakeditor.trump.editor.deco.Timeline.DecoDurationBase;
import com.jalvomex.vidmakeditor.trump.utils.ui.VLHScrollView;
import com.syletia.vimomodule.clip.VisualClip;
import com.syletia.vimomodule.conveter.TimePixelConverter;
import com.syletia.vimomodule.project.Project;
import com.syletia.vimomodule.resourceManager.TransitionPack;
import com.syletia.vimoutil.time.CMTime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The video editor on a saved project of two photos, hosted as the program hosts it. */
@RunWith(RobolectricTestRunner.class)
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

    //region helpers

    /** A sticker: its layer's button, the first item, Done; then Done on the deco menu that opens on it. */
    private void addSticker() throws InterruptedException {
        click(h.decoButton("sticker"));
        RecyclerView items = h.top(R.id.container_deco_add).getView().findViewById(R.id.rv_items);
        click(items.getChildAt(0).findViewById(R.id.btn_select));
        click(h.top(R.id.container_deco_add).getView().findViewById(R.id.btn_done));
        click(h.top(R.id.container_deco_menu).getView().findViewById(R.id.btn_done));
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

    private static int px(float seconds) {
        return Math.round(TimePixelConverter.shared().timeToPixel(CMTime.NewWithSeconds(seconds)));
    }

    private static void tap(View view, float x) throws InterruptedException {
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            MotionEvent e = MotionEvent.obtain(now, now, action, x, 40, 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
        settle();
    }

    //endregion
}
