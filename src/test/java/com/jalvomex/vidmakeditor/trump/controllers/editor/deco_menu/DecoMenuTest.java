/*
 * Robolectric tests that open a DecoMenuController on each deco of the shared DecoProject fixture
 * inside HostActivity, press its buttons and check which buttons show and which delegate commands
 * arrive. Recorder turns the checked commands into short strings in calls, and keeps the tint
 * colours and action frame it receives in fields, so a test can compare the whole call order as
 * one list string. open either starts the host or replaces the router's root, so both menus of one
 * test live in the same activity. The helpers always read the last controller of the backstack,
 * where a button's submenu lands, and idle after each action so posted work has run before an
 * assertion.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.deco_menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bluelinelabs.conductor.RouterTransaction;
import com.dd.plist.NSDictionary;
import com.jalvomex.vidmakeditor.trump.HostActivity;
import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.controllers.editor.ComplexPlayerController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.deco_timeline.DecoMenuTimelineTest.DecoProject;
import com.jalvomex.vidmakeditor.trump.manager.FontManager.FontManager;
import com.jalvomex.vidmakeditor.trump.utils.ruler_ui.ProjectsRulerTest;
import com.jalvomex.vidmakeditor.trump.utils.ruler_ui.RulerView;
import com.syletia.vimomodule.VMTextEngine.VMAttrText;
import com.syletia.vimomodule.deco.DecoData;
import com.syletia.vimomodule.frame.ActionFrame;
import com.syletia.vimomodule.resourceManager.ColorManager2;
import com.syletia.vimomodule.utils.ColorInfo;
import com.syletia.vimoutil.time.CMTime;
import com.syletia.vimoutil.time.CMTimeRange;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The deco menu on the sticker, text and music decos of DecoProject, with a delegate that records
 * each command with its values.
 */
@RunWith(RobolectricTestRunner.class)
public class DecoMenuTest {

    private DecoProject decos;
    private ComplexPlayerController player;
    private HostActivity host;
    /**
     * Filled by Recorder across every menu a test opens; open does not clear it, so the second
     * test clears it before its second menu.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Set only by DecoCmd_changedTintColor, so they stay null until a tint is sent.
     */
    private ColorInfo tintBefore, tintAfter;
    /**
     * Set only by DecoCmd_setActionFrame; the volume check reads its mValue.
     */
    private ActionFrame frameAfter;

    /**
     * Only the commands the tests assert on add to calls; the live "changing" callbacks stay
     * empty, so a drag adds just its final command, as "[frame]" expects.
     */
    private class Recorder implements DecoMenuController.Delegate {
        @Override public void DecoCmd_finish(DecoMenuController m) { calls.add("finish"); }
        @Override public void DecoCmd_deleteDeco(DecoMenuController m, DecoData d) { calls.add("delete"); }
        @Override public void DecoCmd_split(DecoMenuController m, DecoData d) { calls.add("split"); }
        @Override public void DecoCmd_duplicate(DecoMenuController m, DecoData d) { calls.add("duplicate"); }
        /**
         * Writes both flags, so turning key frames on from off reads "key frames false true".
         */
        @Override public void DecoCmd_changeActionFrameSwitch(DecoMenuController m, DecoData d, boolean before, boolean after) { calls.add("key frames " + before + " " + after); }
        @Override public void DecoCmd_setActionFrame(DecoMenuController m, DecoData d, CMTime time, ActionFrame before, ActionFrame after) {
            calls.add("frame");
            frameAfter = after;
        }
        @Override public void DecoCmd_changingActionFrame(DecoMenuController m, DecoData d, CMTime time, ActionFrame frame) { }
        @Override public void DecoCmd_setTimeRange(DecoMenuController m, DecoData d, CMTime start, CMTimeRange range) { }
        @Override public void DecoCmd_setAnimationSettings(DecoMenuController m, DecoData d, boolean in, int type, boolean transform, boolean enabled) { }
        /**
         * The number is written as the menu sends it; bring up is expected as 2 and push to last
         * as 1.
         */
        @Override public void DecoCmd_setZOrder(DecoMenuController m, DecoData d, int cmd) { calls.add("order " + cmd); }
        @Override public void DecoCmd_yflip(DecoMenuController m, DecoData d, boolean before, boolean after) { }
        @Override public void DecoCmd_changingTintColor(DecoMenuController m, DecoData d, ColorInfo color) { }
        @Override public void DecoCmd_changedTintColor(DecoMenuController m, DecoData d, ColorInfo before, ColorInfo after) {
            calls.add("tint");
            tintBefore = before;
            tintAfter = after;
        }
        @Override public void DecoCmd_changingTextColor(DecoMenuController m, DecoData d, int selector, ColorInfo color) { }
        @Override public void DecoCmd_changedTextColor(DecoMenuController m, DecoData d, int selector, ColorInfo before, ColorInfo after) { }
        @Override public void DecoCmd_changedFont(DecoMenuController m, DecoData d, int selector, String oldFont, String newFont) {
            // The selector is written as received; the text test expects -1 with the old and new
            // font names.
            calls.add("font " + selector + " " + oldFont + " -> " + newFont);
        }
        @Override public void DecoCmd_setTemplate(DecoMenuController m, DecoData d, NSDictionary info) { }
        @Override public void DecoCmd_setFilterSettings(DecoMenuController m, DecoData d, String name, String displayName) { }
        @Override public void DecoCmd_setAttrText(DecoMenuController m, DecoData d, VMAttrText before, VMAttrText after) { }
        @Override public void DecoCmd_setMosaicRadius(DecoMenuController m, DecoData d, float radius) { }
        @Override public void DecoCmd_setMosaicSettings(DecoMenuController m, DecoData d, int type, int shape) { }
        @Override public void DecoCmd_usePaidFeature(DecoMenuController m, DecoData d) { calls.add("paid"); }
        @Override public void DecoCmd_showTextEditor(DecoMenuController m, DecoData d) { calls.add("edit text"); }
        @Override public void DecoCmd_updateDeco(DecoMenuController m, DecoData d) { }
    }

    @Before
    public void setUp() throws Exception {
        // A new fixture for each test, so one test's edits never reach the next test's decos.
        decos = new DecoProject();
        // The menu takes this player; it is built on the fixture's project, with null for its
        // other two arguments.
        player = new ComplexPlayerController(decos.project, null, null);
    }

    /**
     * The first call starts HostActivity with the menu; later calls make it the router's only
     * root, so the backstack holds just the new menu.
     */
    private DecoMenuController open(DecoData deco) {
        DecoMenuController menu = new DecoMenuController(0, deco, true, true, player, new Recorder());
        if (host == null) host = HostActivity.start(menu);
        else host.router.setRoot(RouterTransaction.with(menu));
        // Lets the transaction finish so the menu's view exists before any lookup.
        HostActivity.idle();
        return menu;
    }

    /**
     * The last backstack entry, which is a pushed submenu when one is open and the menu itself
     * otherwise.
     */
    private View top() {
        List<RouterTransaction> backstack = host.router.getBackstack();
        return backstack.get(backstack.size() - 1).controller().getView();
    }

    /**
     * Idles after the click so any controller the button pushes or pops is in place for the next
     * lookup.
     */
    private void click(int id) {
        top().findViewById(id).performClick();
        HostActivity.idle();
    }

    private int visibility(int id) {
        return top().findViewById(id).getVisibility();
    }

    @Test
    public void textMenuShowsTheTextCommandsAndSendsFontAndOrder() {
        DecoMenuController menu = open(decos.text);
        // Every command a text deco needs must show.
        for (int id : new int[] {R.id.btn_edit_text, R.id.btn_font, R.id.btn_text_style, R.id.btn_opacity, R.id.btn_order, R.id.btn_delete})
            assertEquals(View.VISIBLE, visibility(id));
        // The sticker, music, filter, mosaic and template commands must be hidden for a text.
        for (int id : new int[] {R.id.btn_volume, R.id.btn_color, R.id.btn_filter, R.id.btn_mosaic, R.id.btn_template})
            assertEquals(View.GONE, visibility(id));

        // the font list offers every font; another one is sent with the one the text had
        click(R.id.btn_font);
        // One child per font name, in the order FontManager lists them, so a name's index is also
        // its row.
        ViewGroup fonts = top().findViewById(R.id.list_fonts);
        List<String> names = FontManager.shared().getFontNameList();
        assertEquals(names.size(), fonts.getChildCount());
        String oldFont = decos.text.mAttrText.getDefaultAttribute().mFontName;
        // The first name, or the second when the first is the text's current font, so a real
        // change is sent; this needs at least two fonts.
        String newFont = names.get(0).equals(oldFont) ? names.get(1) : names.get(0);
        fonts.getChildAt(names.indexOf(newFont)).performClick();
        HostActivity.idle();

        // the layer order submenu sends its commands, Done closes it
        click(R.id.btn_order);
        click(R.id.btn_bring_up);
        click(R.id.btn_push_to_last);
        click(R.id.btn_done);
        // Done pops the order submenu, leaving the menu alone on the backstack.
        assertEquals(1, host.router.getBackstackSize());

        click(R.id.btn_key_frames);
        click(R.id.btn_edit_text);
        click(R.id.btn_done);
        // Done on the menu itself sends finish, which is why finish comes last.
        assertEquals("[font -1 " + oldFont + " -> " + newFont + ", order 2, order 1, key frames false true, edit text, finish]", calls.toString());

        // split needs the minimum duration on both sides of the play-head (text: 1-4 s)
        menu.updateToTime(CMTime.NewWithSeconds(2.5f, 1000000000L));
        assertTrue(top().findViewById(R.id.btn_split).isEnabled());
        menu.updateToTime(CMTime.NewWithSeconds(1.05f, 1000000000L));
        assertFalse(top().findViewById(R.id.btn_split).isEnabled());
        // At 1.05 s a range from now still keeps 2.95 s, while one that ends at now would last
        // just 0.05 s.
        assertTrue(top().findViewById(R.id.btn_from_now).isEnabled());
        assertFalse(top().findViewById(R.id.btn_to_now).isEnabled());
    }

    @Test
    public void stickerColourAndMusicVolumeReachTheDelegate() {
        open(decos.sticker);
        assertEquals(View.VISIBLE, visibility(R.id.btn_color));
        assertEquals(View.GONE, visibility(R.id.btn_font));

        // a palette colour is sent as the tint, with the tint the sticker had
        ColorInfo before = decos.sticker.getTintColor2();
        click(R.id.btn_color);
        RecyclerView detail = top().findViewById(R.id.recycler_detail_colors);
        // Item 1 of the detail row is pressed on its container, which is the view that takes the
        // click.
        detail.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.view_container).performClick();
        HostActivity.idle();
        assertEquals("[tint]", calls.toString());
        // The sent colour must match palette 0, item 1, by its ARGB value.
        assertEquals(ColorManager2.INSTANCE.getPaletteDetailColorAt(0, 1).getArgb(), tintAfter.getArgb());
        // A sticker with no tint must send the NONE colour's type as the old tint.
        assertEquals(before == null ? ColorInfo.Companion.NONE().getType() : before.getType(), tintBefore.getType());

        // the music's menu has the volume and no text commands; a ruler drag sets the key frame's volume
        calls.clear();
        open(decos.sound);
        assertEquals(View.VISIBLE, visibility(R.id.btn_volume));
        assertEquals(View.GONE, visibility(R.id.btn_font));
        assertEquals(View.GONE, visibility(R.id.btn_order));
        click(R.id.btn_volume);
        RulerView ruler = top().findViewById(R.id.ruler_value);
        // A drag of five ruler ticks of 8 dp each, turned into pixels with the display density.
        ProjectsRulerTest.drag(ruler, 5 * 8 * ruler.getResources().getDisplayMetrics().density);
        HostActivity.idle();
        assertEquals("[frame]", calls.toString());
        // The new key frame's volume must land on 0.9, give or take 0.021.
        assertEquals(0.9f, frameAfter.mValue, 0.021f);
    }
}
