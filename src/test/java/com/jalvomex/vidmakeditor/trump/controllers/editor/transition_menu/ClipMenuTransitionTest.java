/*
 * Drives the transition menu for the boundary between two clips of a three-clip project through
 * its real views under Robolectric, and checks both the delegate calls it makes and the transition
 * it leaves on the clip. The Recorder delegate appends each callback to a shared list. On a
 * change, it first checks that the clip already holds the new transition, then updates the menu,
 * so every later click sees the changed state. Each test clicks through packs, items, the duration
 * ruler and the buttons, then compares the recorded calls in order.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.transition_menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvomex.vidmakeditor.trump.HostActivity;
import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.inapp.IAPProduct;
import com.jalvomex.vidmakeditor.trump.utils.ruler_ui.ProjectsRulerTest;
import com.jalvomex.vidmakeditor.trump.utils.ruler_ui.RulerView;
import com.syletia.vimomodule.VimoModuleInfo;
import com.syletia.vimomodule.clip.VisualClip;
import com.syletia.vimomodule.clip.transition.VisualClipTransition;
import com.syletia.vimomodule.project.Project;
import com.syletia.vimomodule.resourceManager.ColorManager2;
import com.syletia.vimomodule.resourceManager.DecoManagerFacade;
import com.syletia.vimomodule.resourceManager.TransitionManager;
import com.syletia.vimomodule.resourceManager.TransitionPack;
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
 * The transition menu between the first two of three 5 s clips, with a delegate that records each
 * change as "before->after seconds".
 */
@RunWith(RobolectricTestRunner.class)
public class ClipMenuTransitionTest {
    private Project project;
    private TransitionMenuController menu;
    private HostActivity host;
    /**
     * Calls in the order the delegate receives them; tests compare the list whole or in slices, so
     * an extra or reordered callback fails them.
     */
    private final List<String> calls = new ArrayList<>();

    private class Recorder implements TransitionMenuController.Delegate {
        @Override public void ClipTransition_prev(TransitionMenuController tmc, VisualClip clip) { calls.add("prev"); }
        @Override public void ClipTransition_next(TransitionMenuController tmc, VisualClip clip) { calls.add("next"); }
        @Override public void ClipTransition_showStore(TransitionMenuController tmc, String name) { calls.add("store " + name); }
        @Override public void ClipTransition_finish() { calls.add("finish"); }

        @Override
        public void ClipTransition_applyAll(TransitionMenuController tmc, VisualClip clip, VisualClipTransition transition) {
            calls.add("all " + transition.mType);
        }

        /**
         * Runs before the test's next line continues, so a change is recorded as "old->new
         * seconds", e.g. "transition_none->transition_fade 1.0".
         */
        @Override
        public void ClipTransition_didChangeTransition(VisualClip clip, VisualClipTransition from, VisualClipTransition to, boolean canMerge) {
            calls.add(from.mType + "->" + to.mType + " " + to.mDuration.getSeconds());
            // Identity, not equality: the menu must have set this very object as the clip's end
            // transition before telling the delegate.
            assertTrue(clip.getEndTransition() == to);
            // Refreshes the menu from the clip's new transition, so the pack, item and ruler it
            // shows match before the next click.
            menu.update();
        }
    }

    @Before
    public void setUp() {
        // Global module state, set up for each test before the project and the menu are made.
        Context context = RuntimeEnvironment.getApplication();
        VimoModuleInfo.context = context;
        DecoManagerFacade.setup();
        TransitionManager.INSTANCE.setup(context);
        ColorManager2.INSTANCE.setup(context);
        IAPProduct.shared().setup(context);

        project = Project.createNewWithType("great_video");
        // Three blank clips at indexes 0, 1 and 2; the third gives the first pair a pair after it.
        for (int i = 0; i < 3; i++) project.addClipNoUpdate(new VisualClip(i, null, "blank"));
        project.composeDefaultStructure();
        // An empty begin/commit pair applies the composed structure before the menu reads the
        // clips.
        project.beginUpdate();
        project.commitUpdate();

        // The menu edits the transition at the end of clip 0, between clips 0 and 1.
        menu = new TransitionMenuController(project.getVisualClipAtIndex(0), project.getVisualClipAtIndex(1), 3, new Recorder());
        host = HostActivity.start(menu);
    }

    private void click(View view) {
        // performClick can leave posted work queued; idling the host runs it before the next
        // assertion.
        view.performClick();
        HostActivity.idle();
    }

    /**
     * Finds the pack view whose tag is the TransitionPack of that name; an unknown name fails the
     * test with the name as its message.
     */
    private View pack(String name) {
        ViewGroup packs = host.findViewById(R.id.container_trans_packs);
        for (int i = 0; i < packs.getChildCount(); i++) {
            if (((TransitionPack) packs.getChildAt(i).getTag()).getPackName().equals(name)) return packs.getChildAt(i);
        }
        throw new AssertionError(name);
    }

    @Test
    public void packItemDurationAndApplyAllChangeTheTransition() {
        // The first pair has no pair before it, so prev is off, but the third clip gives it one
        // after.
        assertFalse(host.findViewById(R.id.btn_prev).isEnabled());
        assertTrue(host.findViewById(R.id.btn_next).isEnabled());

        // Choosing a pack applies its first item at its default length, here fade at 1.0 s, as the
        // first expected call shows.
        click(pack("basic"));
        RulerView ruler = host.findViewById(R.id.ruler_duration);
        // Dragging the ruler by a distance scaled by the screen density lengthens fade from 1.0 to
        // 1.5 s, the second expected call.
        ProjectsRulerTest.drag(ruler, -5 * 8 * ruler.getResources().getDisplayMetrics().density);
        HostActivity.idle();
        RecyclerView items = host.findViewById(R.id.rv_trans_items);
        // The item at position 1 is slide; a new item comes in at 1.0 s rather than keeping the
        // 1.5 s set on fade.
        click(items.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_item));
        // Apply-all hands the current transition to the delegate and next moves on; neither
        // changes the first clip's transition, which stays slide.
        click(host.findViewById(R.id.btn_apply_all));
        click(host.findViewById(R.id.btn_next));

        assertEquals(List.of("transition_none->transition_fade 1.0", "transition_fade->transition_fade 1.5",
                "transition_fade->transition_slide 1.0", "all transition_slide", "next"), calls);
        assertEquals("transition_slide", project.getVisualClipAtIndex(0).getEndTransition().mType);
    }

    @Test
    public void theNextPairBoundsTheDurationByItsOwnClips() {
        // A 1 s third clip allows at most 0.4 s between it and the second, below fade's 1 s default.
        VisualClip third = project.getVisualClipAtIndex(2);
        // Shortens the third clip's source to its first second, then recomposes with an empty
        // begin/commit pair.
        third.setSourceTimeRange(CMTimeRange.Make(CMTime.kCMTimeZero(), CMTime.NewWithSeconds(1f)));
        project.beginUpdate();
        project.commitUpdate();
        // Retargets the same menu at clips 1 and 2 without making a new one; the duration limit
        // now comes from this pair.
        menu.switchTransition(project.getVisualClipAtIndex(1), third);
        HostActivity.idle();

        click(pack("basic"));
        // Fade's 1 s default is cut to the pair's 0.4 s limit in the very first change.
        assertEquals(List.of("transition_none->transition_fade 0.4"), calls);
    }

    @Test
    public void aPaidPackShowsTheLockAndCancelOrBackPutsNoneBack() {
        // A paid pack still applies its first item as a preview, here swf_wipe at 1.5 s.
        click(pack("graphic"));
        assertEquals("transition_none->transition_swf_wipe 1.5", calls.get(0));
        assertEquals(View.VISIBLE, pack("graphic").findViewById(R.id.iv_mark_icon).getVisibility());
        // While a locked transition is applied, the lock menu replaces done, so it cannot be
        // confirmed.
        assertEquals(View.VISIBLE, host.findViewById(R.id.container_lock_menu).getVisibility());
        assertEquals(View.GONE, host.findViewById(R.id.btn_done).getVisibility());

        // Lock opens the store with the pack's product name and then finishes the menu: calls 1
        // and 2.
        click(host.findViewById(R.id.btn_lock));
        assertEquals(List.of("store com.syletia.graphic_transition", "finish"), calls.subList(1, 3));

        // Cancel puts none back at 0.0 s (call 3) and brings done back.
        click(host.findViewById(R.id.btn_cancel));
        assertEquals("transition_swf_wipe->transition_none 0.0", calls.get(3));
        assertEquals(View.VISIBLE, host.findViewById(R.id.btn_done).getVisibility());

        click(pack("graphic"));
        // Back, like cancel, undoes the locked preview; the menu stays as the router's only
        // controller.
        host.onBackPressed();
        HostActivity.idle();
        assertEquals("transition_none", project.getVisualClipAtIndex(0).getEndTransition().mType);
        assertEquals(1, host.router.getBackstackSize());
    }
}
