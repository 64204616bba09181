/*
 * End-to-end tests on the whole editor at 360 by 780 dp in portrait, driven through EditorHarness
 * with touches and drags: texts, a caption, filters, an adjust and a mosaic are added and edited,
 * and the project's decos are checked after each step. After every change keep appends the saved
 * form of all decos to states, and at the end the list and the state function go to h.undoAndRedo.
 * top with a container id gives the controller shown in that container, so the menus are found
 * again after each touch that replaces them. The filter test finally exports, leaves and reopens
 * the project, and compares the saved decos before and after.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.deco_menu;

import static com.jalvomex.vidmakeditor.trump.controllers.EditorHarness.drag;
import static com.jalvomex.vidmakeditor.trump.controllers.EditorHarness.px;
import static com.jalvomex.vidmakeditor.trump.controllers.EditorHarness.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.controllers.EditorHarness;
import com.jalvomex.vidmakeditor.trump.controllers.ProjectListController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.ComplexPlayerController;
import com.jalvomex.vidmakeditor.trump.controllers.utils.DialogController;
import com.jalvomex.vidmakeditor.trump.utils.ruler_ui.ProjectsRulerTest;
import com.jalvomex.vidmakeditor.trump.utils.ruler_ui.RulerView;
import com.syletia.vimomodule.deco.DecoData;
import com.syletia.vimomodule.deco.Overlay.mosaic.FxMosaicData;
import com.syletia.vimomodule.deco.Overlay.text.TextDecoData;
import com.syletia.vimomodule.deco.filter.FxFilterData;
import com.syletia.vimomodule.frame.ActionFrameAdjust;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The text and filter pages of the editor, on the launcher's screen, through their own screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-port")
public class EditorTextFilterReachTest {
    /**
     * A new harness per test, so each test starts from its own project.
     */
    private EditorHarness h;
    /**
     * Snapshots in the order the edits were made, the first taken right after a deco is added.
     */
    private final List<String> states = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        h = new EditorHarness();
    }

    @Test
    public void textAndCaptionAddedEditedMovedThenUndoAndRedo() throws Exception {
        addText();
        // The added text is the project's first overlay deco.
        TextDecoData text = (TextDecoData) h.project.getOverlayDecoDataList().get(0);
        View menu = h.top(R.id.container_deco_menu).getView();
        keep();

        // Edit: the text editor over the editor, a typed text.
        touch(menu.findViewById(R.id.btn_edit_text));
        View edit = h.top().getView();
        ((EditText) edit.findViewById(R.id.et_text)).setText("Hello");
        touch(edit.findViewById(R.id.btn_done));
        assertEquals("Hello", text.mAttrText.getText());
        keep();

        touch(menu.findViewById(R.id.btn_font));
        // The font row is found by the name it shows.
        touch(child((ViewGroup) menu.findViewById(R.id.list_fonts), "DejaVuSerif"));
        assertEquals("DejaVuSerif", text.mAttrText.getDefaultAttribute().mFontName);
        keep();

        // Style: every tool in sight (the shadow's colour last of its column), a colour for the text.
        touch(menu.findViewById(R.id.btn_text_style));
        View style = h.top(R.id.container_deco_menu).getView();
        touch(style.findViewById(R.id.btn_text_shadows));
        touch(style.findViewById(R.id.btn_shadow_color));
        touch(style.findViewById(R.id.btn_text_color));
        // The third entry of the recent colours is given to the text.
        touch(((ViewGroup) style.findViewById(R.id.recycler_recent_colors)).getChildAt(2));
        touch(style.findViewById(R.id.btn_done));
        // The style changes must alter the saved form compared with the snapshot before them.
        assertNotEquals(states.get(states.size() - 1), state());
        keep();

        // Chosen again on the timeline, its mover drags it by the finger's travel; the play-head follows.
        touch(menu.findViewById(R.id.btn_done));
        // seen is needed because each deco page repeats btn_select; only the one on screen is
        // touched.
        touch(seen(R.id.btn_select));
        // Moves the mover by px(1f); the text's start must land at 1 s and the timeline's scroll
        // at the same px(1f).
        drag(seen(R.id.btn_mover), px(1f), 0);
        assertEquals(1f, text.getTimeRange().start.getSeconds(), 1e-3);
        assertEquals(px(1f), h.view(R.id.scrollview_timeline).getScrollX());
        keep();

        // A caption sits inside the preview.
        touch(h.top(R.id.container_deco_menu).getView().findViewById(R.id.btn_done));
        touch(h.decoButton("caption"));
        View add = h.top(R.id.container_deco_add).getView();
        touch(((RecyclerView) add.findViewById(R.id.recycler_view)).getChildAt(1));
        touch(add.findViewById(R.id.btn_done));
        // The caption comes after the text, so it is the second overlay deco.
        DecoData caption = h.project.getOverlayDecoDataList().get(1);
        // The player's view of the caption; its bottom on screen must not pass the video view's
        // bottom.
        View shown = ((ComplexPlayerController) h.top(R.id.container_video)).findOverlayDeco(caption).getView();
        View video = h.view(R.id.view_video);
        assertTrue(bottom(shown) <= bottom(video));
        touch(h.top(R.id.container_deco_menu).getView().findViewById(R.id.btn_done));
        keep();

        // Every snapshot goes to the harness together with the state function.
        h.undoAndRedo(states, this::state);
    }

    @Test
    public void anOutlineWidthOnAHalfStepIsShownAgain() throws Exception {
        addText();
        touch(h.top(R.id.container_deco_menu).getView().findViewById(R.id.btn_text_style));
        View style = h.top(R.id.container_deco_menu).getView();
        touch(style.findViewById(R.id.btn_text_outline));

        // Right lowers the value, a step (0.5) a tick: to 7.5.
        RulerView ruler = style.findViewById(R.id.ruler_radius);
        float tick = 8 * ruler.getResources().getDisplayMetrics().density;
        // Distance is the number of 0.5 steps between the current value and 7.5, times one tick;
        // from 9, say, that is 3 steps, or 24 dp to the right.
        ProjectsRulerTest.drag(ruler, (ruler.getCurrentValue() - 7.5f) / 0.5f * tick);
        assertEquals(7.5f, ruler.getCurrentValue(), 1e-4);

        // Another tool and back: the stored width shows the same value.
        touch(style.findViewById(R.id.btn_text_shadows));
        // Leaving the outline tool and coming back must show the stored 7.5, a value between whole
        // numbers.
        touch(style.findViewById(R.id.btn_text_outline));
        assertEquals(7.5f, ruler.getCurrentValue(), 1e-4);
    }

    @Test
    public void filterAdjustAndMosaicEditedUnlockedThenExportAskedAndKeptOnReopening() throws Exception {
        // The filter page by vertical swipes on the deco area.
        for (int i = 0; i < 4; i++) drag(h.view(R.id.view_pager_deco), 0, -150);
        touch(h.decoButton("filter_fx"));
        FxFilterData filter = (FxFilterData) h.project.getFilterDecoDataList().get(0);
        View menu = h.top(R.id.container_deco_menu).getView();
        keep();

        // The paid filter: Unlock shows the notice, the filter stays.
        touch(menu.findViewById(R.id.btn_filter));
        View filters = h.top(R.id.container_deco_menu).getView();
        touch(child((ViewGroup) filters.findViewById(R.id.rv_filter_items), "Fade"));
        touch(filters.findViewById(R.id.btn_lock));
        // Unlock only shows this notice; the chosen paid filter is not applied.
        assertEquals("Paid feature - Buy it in the store to export with it.", ShadowToast.getTextOfLatestToast());
        assertEquals("filter_mono", filter.getFilterName());
        keep();

        touch(menu.findViewById(R.id.btn_strength));
        // A 100 px drag to the right on the strength ruler, after which the first key frame's
        // value must be under 1.
        drag(h.top(R.id.container_deco_menu).getView().findViewById(R.id.ruler_value), 100, 0);
        touch(h.top(R.id.container_deco_menu).getView().findViewById(R.id.btn_done));
        assertTrue(filter.actionFrameAt(0).mValue < 1f);
        keep();
        touch(menu.findViewById(R.id.btn_done));

        // The adjust is paid: a brightness, then Unlock.
        touch(h.decoButton("filter_adjust"));
        keep();
        touch(h.top(R.id.container_deco_menu).getView().findViewById(R.id.btn_adjust));
        View adjust = h.top(R.id.container_deco_menu).getView();
        touch(adjust.findViewById(R.id.btn_brightness));
        drag(adjust.findViewById(R.id.ruler_adjust_option), -60, 0);
        // The count before Unlock, so exactly one new notice is expected.
        int toasts = ShadowToast.shownToastCount();
        touch(adjust.findViewById(R.id.btn_lock));
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        // The adjust is the second filter deco; its first key frame must keep a brightness other
        // than zero.
        assertNotEquals(0f, ((ActionFrameAdjust) h.project.getFilterDecoDataList().get(1).actionFrameAt(0)).mAdjust.mBrightness, 1e-3);
        keep();
        touch(h.top(R.id.container_deco_menu).getView().findViewById(R.id.btn_done));

        touch(h.decoButton("fx_mosaic"));
        // No text was added in this test, so the mosaic is the first overlay deco.
        FxMosaicData mosaic = (FxMosaicData) h.project.getOverlayDecoDataList().get(0);
        menu = h.top(R.id.container_deco_menu).getView();
        keep();
        touch(menu.findViewById(R.id.btn_mosaic));
        touch(h.top(R.id.container_deco_menu).getView().findViewById(R.id.btn_type_pixel));
        assertEquals(FxMosaicData.TYPE_PIXEL, mosaic.getMosaicType());
        keep();
        touch(h.top(R.id.container_deco_menu).getView().findViewById(R.id.btn_done));
        touch(menu.findViewById(R.id.btn_mosaic_radius));
        drag(h.top(R.id.container_deco_menu).getView().findViewById(R.id.ruler_value), 60, 0);
        // The radius drag must move the value off its default.
        assertNotEquals(FxMosaicData.RADIUS_DEF, mosaic.getMosaicRadius(), 1e-3);
        keep();
        touch(h.top(R.id.container_deco_menu).getView().findViewById(R.id.btn_done));
        touch(menu.findViewById(R.id.btn_done));

        // Undo and redo run over every snapshot before the export.
        h.undoAndRedo(states, this::state);

        // Export still asks to remove the paid items; leaving and reopening keeps the decos.
        touch(h.view(R.id.btn_top_export));
        // Export with paid items opens a dialog; its third button is pressed.
        assertTrue(h.top() instanceof DialogController);
        touch(h.top().getView().findViewById(R.id.btn_3));
        // The saved decos before leaving, compared with those after the project is opened again.
        String decos = state();
        touch(h.view(R.id.btn_top_back_h));
        assertTrue(h.top() instanceof ProjectListController);
        h.open();
        assertEquals(decos, state());
    }

    //region helpers

    /** The Text tab, its Text button, the first text in the list, Done. */
    private void addText() throws Exception {
        touch(h.view(R.id.btn_bottom_text));
        touch(h.decoButton("text"));
        View add = h.top(R.id.container_deco_add).getView();
        touch(((RecyclerView) add.findViewById(R.id.recycler_view)).getChildAt(1));
        touch(add.findViewById(R.id.btn_done));
    }

    private void keep() {
        states.add(state());
    }

    /** The project's overlay and filter decos as saved. */
    private String state() {
        StringBuilder s = new StringBuilder();
        for (DecoData deco : h.project.getOverlayDecoDataList()) s.append(deco.representation().toXMLPropertyList());
        for (DecoData deco : h.project.getFilterDecoDataList()) s.append(deco.representation().toXMLPropertyList());
        return s.toString();
    }

    /** The view with that id in sight: the deco pages repeat their ids. */
    private View seen(int id) {
        // The first view under the editor whose id matches.
        return EditorHarness.seen(h.editor.getView(), v -> v.getId() == id);
    }

    /** The child of a list that shows that text. */
    private static View child(ViewGroup list, String text) {
        ArrayList<View> found = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) return list.getChildAt(i);
        }
        // No row shows the text; the error names it.
        throw new AssertionError(text);
    }

    /**
     * The bottom edge in screen coordinates: the view's top on screen plus its height.
     */
    private static int bottom(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        return at[1] + v.getHeight();
    }

    //endregion
}
