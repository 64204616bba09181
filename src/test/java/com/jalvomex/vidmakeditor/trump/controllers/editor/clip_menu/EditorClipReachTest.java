/*
 * Drives the whole editor through EditorHarness on a 360x780 dp portrait screen, touching only
 * views that are in sight. In one pass it splits a clip, sets two transitions, turns a clip in the
 * resize screen, then undoes and redoes. The helpers find strip children by the clip object they
 * show or by type and x position. Transition types and rotations are read straight from the
 * project, so the checks do not depend on the views.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.clip_menu;

import static com.jalvomex.vidmakeditor.trump.controllers.EditorHarness.drag;
import static com.jalvomex.vidmakeditor.trump.controllers.EditorHarness.touch;
import static com.jalvomex.vidmakeditor.trump.controllers.EditorHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.controllers.EditorHarness;
import com.jalvomex.vidmakeditor.trump.editor.clip.timeline.ClipTransitionView;
import com.jalvomex.vidmakeditor.trump.editor.clip.timeline.ClipView;
import com.syletia.vimomodule.clip.VisualClip;
import com.syletia.vimomodule.project.Project;
import com.syletia.vimomodule.resourceManager.TransitionPack;
import com.syletia.vimoutil.util.MatrixUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The clip side of the editor on a phone's screen, with a finger on the views in sight. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-port")
public class EditorClipReachTest {
    private EditorHarness h;
    private Project project;

    @Test
    public void clipsAndTransitionsAlongTheStripAreEditedByTouchesInSight() throws Exception {
        h = new EditorHarness();
        project = h.project;
        View scroll = h.view(R.id.scrollview_timeline);

        // The strip dragged 2.5 s along; the first clip opens its menu there, and Split (the row
        // dragged to it) cuts it in two.
        drag(scroll, -100, 0);
        int x = scroll.getScrollX();
        touch(clipView(0));
        // Touching a clip must open its menu without scrolling the strip.
        assertEquals(x, scroll.getScrollX());
        View menu = h.top(R.id.container_clip_menu).getView();
        drag(menu.findViewById(R.id.btn_resize), -150, 0);
        touch(menu.findViewById(R.id.btn_split));
        touch(menu.findViewById(R.id.btn_done));
        // The split at the playhead turns two clips into three.
        assertEquals(3, project.visualClipListCount());

        // The first square: the Basic pack from the pack row, then Slide. The second square, above
        // the menu, moves the menu on; a paid pack there, and Unlock tells it is paid.
        touch(transitions().get(0));
        View transitionMenu = h.top(R.id.container_clip_menu).getView();
        touch(pack(transitionMenu, "basic"));
        RecyclerView items = transitionMenu.findViewById(R.id.rv_trans_items);
        // Child 1 of the Basic items becomes the first clip's transition_slide, as checked below.
        touch(items.getChildAt(1).findViewById(R.id.btn_item));
        touch(transitions().get(1));
        // Touching the second square keeps the same menu and moves it to the next transition, so
        // Previous becomes enabled.
        assertTrue(transitionMenu.findViewById(R.id.btn_prev).isEnabled());
        touch(pack(transitionMenu, "graphic"));
        touch(transitionMenu.findViewById(R.id.btn_lock));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Paid feature"));
        // The paid pick still lands on the second clip's end transition; the last clip's end stays
        // none.
        assertEquals("[transition_slide, transition_swf_wipe, transition_none]", transitionTypes());

        // The second clip turned a quarter in the resize screen, whose Done is wholly in sight.
        touch(clipView(1));
        touch(h.top(R.id.container_clip_menu).getView().findViewById(R.id.btn_resize));
        // Polls until the resize screen is on top and its wait overlay is hidden, before touching
        // its buttons.
        waitFor(() -> h.top() instanceof ClipResizeController && h.top().getView().findViewById(R.id.container_wait).getVisibility() == View.GONE);
        View resize = h.top().getView();
        touch(resize.findViewById(R.id.btn_rotate_left));
        View done = resize.findViewById(R.id.btn_done);
        Rect seen = new Rect();
        // The visible rect must be as wide as the button itself, so no part of Done is clipped off
        // screen.
        assertTrue(done.getGlobalVisibleRect(seen) && seen.width() == done.getWidth());
        touch(done);
        assertEquals(-90, rotation(1));
        touch(h.top(R.id.container_clip_menu).getView().findViewById(R.id.btn_done));

        // Undo steps back through the turn and the transitions, redo forward again.
        touch(h.view(R.id.btn_undo));
        assertEquals(0, rotation(1));
        touch(h.view(R.id.btn_undo));
        assertEquals("[transition_slide, transition_none, transition_none]", transitionTypes());
        touch(h.view(R.id.btn_redo));
        touch(h.view(R.id.btn_redo));
        assertEquals(-90, rotation(1));
        assertEquals("[transition_slide, transition_swf_wipe, transition_none]", transitionTypes());
    }

    /**
     * Strip children include transition squares, so a clip view is matched by the very clip object
     * at that index; an absent one fails the test.
     */
    private View clipView(int index) {
        ViewGroup strip = (ViewGroup) h.view(R.id.container_clips);
        for (int i = 0; i < strip.getChildCount(); i++) {
            View v = strip.getChildAt(i);
            if (v instanceof ClipView && ((ClipView) v).getVisualClip() == project.getVisualClipAtIndex(index)) return v;
        }
        throw new AssertionError(index);
    }

    /** The transition squares, left to right. */
    private List<View> transitions() {
        ViewGroup strip = (ViewGroup) h.view(R.id.container_clips);
        List<View> squares = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (strip.getChildAt(i) instanceof ClipTransitionView) squares.add(strip.getChildAt(i));
        }
        // Sorted by x so index 0 is the leftmost square whatever the child order.
        squares.sort((a, b) -> Float.compare(a.getX(), b.getX()));
        return squares;
    }

    private static View pack(View menu, String name) {
        ViewGroup packs = menu.findViewById(R.id.container_trans_packs);
        for (int i = 0; i < packs.getChildCount(); i++) {
            // Each pack view carries its TransitionPack as tag; an unknown name fails the test.
            if (((TransitionPack) packs.getChildAt(i).getTag()).getPackName().equals(name)) return packs.getChildAt(i);
        }
        throw new AssertionError(name);
    }

    private String transitionTypes() {
        List<String> types = new ArrayList<>();
        // One entry per clip: the type of its end transition.
        for (int i = 0; i < project.visualClipListCount(); i++) types.add(project.getVisualClipAtIndex(i).getEndTransition().mType);
        return types.toString();
    }

    private int rotation(int index) {
        VisualClip clip = project.getVisualClipAtIndex(index);
        // Rounded to whole degrees, so a quarter turn left compares as -90.
        return Math.round(MatrixUtil.getRotation(clip.getRotation()));
    }
}
