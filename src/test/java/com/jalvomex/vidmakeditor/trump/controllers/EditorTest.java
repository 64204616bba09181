package com.jalvomex.vidmakeditor.trump.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.RouterTransaction;
import com.jalvomex.vidmakeditor.trump.HostActivity;
import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.controllers.base.ControllerBase;
import com.jalvomex.vidmakeditor.trump.controllers.editor.ComplexPlayerController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.clip_menu.ClipMenuController;
import com.jalvomex.vidmakeditor.trump.editor.clip.timeline.ClipView;
import com.jalvomex.vidmakeditor.trump.editor.deco.DecoUXDef;
import com.jalvomex.vidmakeditor.trump.editor.deco.Timeline.DecoDurationBase;
import com.jalvomex.vidmakeditor.trump.utils.ui.VLHScrollView;
import com.jalvomex.vidmakeditor.trump.inapp.IAPProduct;
import com.jalvomex.vidmakeditor.trump.manager.FontManager.FontManager;
import com.syletia.vimomodule.VimoModuleInfo;
import com.syletia.vimomodule.clip.VisualClip;
import com.syletia.vimomodule.deco.DecoData;
import com.syletia.vimomodule.conveter.TimePixelConverter;
import com.syletia.vimomodule.project.Project;
import com.syletia.vimomodule.project.ProjectManager;
import com.syletia.vimomodule.resourceManager.ColorManager2;
import com.syletia.vimomodule.resourceManager.DecoManagerFacade;
import com.syletia.vimomodule.resourceManager.DecoSoundManager2;
import com.syletia.vimomodule.resourceManager.TransitionManager;
import com.syletia.vimomodule.resourceManager.TransitionPack;
import com.syletia.vimoutil.time.CMTime;
import com.syletia.vimoutil.util.CGRect;
import com.syletia.vimoutil.util.RectUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The video editor on a saved project of two photos, hosted as the program hosts it. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    private Context context;
    private Project project;
    private HostActivity host;
    private GreatVideoEditorController editor;

    @Before
    public void setUp() throws Exception {
        // as the splash screen sets the app up
        context = VimoModuleInfo.context;
        IAPProduct.shared().setup(context);
        FontManager.shared().setup(context);
        TransitionManager.INSTANCE.setup(context);
        DecoSoundManager2.shared().setup(context);
        ColorManager2.INSTANCE.setup(context);
        DecoManagerFacade.setup();

        project = Project.createNewWithType("great_video");
        for (int i = 0; i < 2; i++) {
            File photo = new File(context.getFilesDir(), "photo" + i + ".png");    // leaving the editor empties the cache
            try (FileOutputStream os = new FileOutputStream(photo)) {
                Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            VisualClip clip = new VisualClip(i, photo.getPath(), "photo");
            project.addClipNoUpdate(clip);
            clip.setRect(RectUtil.rectAspectFill(CGRect.New(0, 0, project.getAspectRatio(), 1), clip.getOrgSize()));
        }
        project.composeDefaultStructure();
        project.beginUpdate();
        project.commitUpdate();
        ProjectManager.shared().updateProject(project, null);

        host = HostActivity.start(new ProjectListController());
        open();
    }

    /** Opens the saved project as the project list does: loading screen, then the editor. */
    private void open() throws InterruptedException {
        ProjectLoadHelper.INSTANCE.load(project.getName(), context, () -> { });
        waitFor(() -> top() instanceof GreatVideoEditorController && top().getView() != null
                && top().getView().findViewById(R.id.container_wait).getVisibility() == View.GONE);
        editor = (GreatVideoEditorController) top();
        project = ((ComplexPlayerController) top(R.id.container_video)).mProject;
    }

    @Test
    public void decosAddedThroughTheAddScreensThenUndoAndRedo() throws Exception {
        addSticker();
        assertEquals("[sticker]", types());

        // A text: the first style of the list.
        click(decoButton("text"));
        RecyclerView styles = top(R.id.container_deco_add).getView().findViewById(R.id.recycler_view);
        click(styles.getChildAt(1));
        click(top(R.id.container_deco_add).getView().findViewById(R.id.btn_done));
        assertEquals("[sticker, text]", types());
        assertEquals(2, count(view(R.id.container_deco_timeline), DecoDurationBase.class));
        click(top(R.id.container_deco_menu).getView().findViewById(R.id.btn_done));

        // Undo takes them off newest first, redo puts them back with their content.
        String text = project.getOverlayDecoDataList().get(1).representation().toXMLPropertyList();
        click(view(R.id.btn_undo));
        assertEquals("[sticker]", types());
        click(view(R.id.btn_undo));
        assertEquals("[]", types());
        assertEquals(0, count(view(R.id.container_deco_timeline), DecoDurationBase.class));
        assertFalse(view(R.id.btn_undo).isEnabled());
        click(view(R.id.btn_redo));
        click(view(R.id.btn_redo));
        assertEquals("[sticker, text]", types());
        assertEquals(text, project.getOverlayDecoDataList().get(1).representation().toXMLPropertyList());
        assertEquals(2, count(view(R.id.container_deco_timeline), DecoDurationBase.class));
    }

    @Test
    public void clipSplitSpeedAndTransitionChangeTheProjectAndTheTimelineThenUndoAndRedo() throws Exception {
        List<String> states = new ArrayList<>();
        states.add(clips());

        ClipMenuController menu = splitFirstClip();
        VLHScrollView scroll = (VLHScrollView) view(R.id.scrollview_timeline);
        ViewGroup strip = (ViewGroup) view(R.id.container_clips);
        assertEquals("[2.5 x1.0 transition_none, 2.5 x1.0 transition_none, 5.0 x1.0 transition_none]", clips());
        states.add(clips());

        // The speed submenu's choice of twice the speed halves the clip on the menu, still the first.
        editor.ClipCmd_changeClipSpeed(menu, 2f);
        settle();
        assertEquals("[1.3 x2.0 transition_none, 2.5 x1.0 transition_none, 5.0 x1.0 transition_none]", clips());
        states.add(clips());
        click(menu.getView().findViewById(R.id.btn_done));

        // A tap on the first transition opens its menu; the basic pack sets a fade.
        click(strip.findViewById(R.id.btn_transition));
        View transitions = top(R.id.container_clip_menu).getView();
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
            click(view(R.id.btn_undo));
            assertEquals(states.get(i), clips());
            assertEquals(project.visualClipListCount(), count(strip, ClipView.class));
        }
        for (int i = 1; i < states.size(); i++) {
            click(view(R.id.btn_redo));
            assertEquals(states.get(i), clips());
        }
    }

    @Test
    public void leavingSavesAndReopeningFromTheListKeepsTheEdits() throws Exception {
        addSticker();
        click(splitFirstClip().getView().findViewById(R.id.btn_done));
        String decos = project.getOverlayDecoDataList().get(0).representation().toXMLPropertyList();
        String clips = clips();

        click(view(R.id.btn_top_back_h));
        assertTrue(top() instanceof ProjectListController);
        open();
        assertEquals("[sticker]", types());
        assertEquals(decos, project.getOverlayDecoDataList().get(0).representation().toXMLPropertyList());
        assertEquals(clips, clips());
    }

    //region helpers

    /** A sticker: its layer's button, the first item, Done; then Done on the deco menu that opens on it. */
    private void addSticker() throws InterruptedException {
        click(decoButton("sticker"));
        RecyclerView items = top(R.id.container_deco_add).getView().findViewById(R.id.rv_items);
        click(items.getChildAt(0).findViewById(R.id.btn_select));
        click(top(R.id.container_deco_add).getView().findViewById(R.id.btn_done));
        click(top(R.id.container_deco_menu).getView().findViewById(R.id.btn_done));
    }

    /** The play-head at 2.5 s, a tap on the first clip: the clip menu opens on it and splits it there. */
    private ClipMenuController splitFirstClip() throws InterruptedException {
        VLHScrollView scroll = (VLHScrollView) view(R.id.scrollview_timeline);
        scroll.scrollTo(px(2.5f), 0);
        settle();
        tap((View) view(R.id.container_clips).getParent(), scroll.getWidth() / 2 + px(1f));
        ClipMenuController menu = (ClipMenuController) top(R.id.container_clip_menu);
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

    /** The views of that type in the tree under view. */
    private static int count(View view, Class<?> type) {
        int count = type.isInstance(view) ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) count += count(((ViewGroup) view).getChildAt(i), type);
        }
        return count;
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

    private Controller top() {
        return host.router.getBackstack().get(host.router.getBackstackSize() - 1).controller();
    }

    private String types() {
        List<String> types = new ArrayList<>();
        for (DecoData deco : project.getOverlayDecoDataList()) types.add(deco.type());
        return types.toString();
    }

    private View decoButton(String type) {
        ViewGroup buttons = (ViewGroup) view(R.id.container_deco_add_buttons);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (type.equals(((DecoUXDef.DecoLayerSpec) buttons.getChildAt(i).getTag()).mDecoType)) return buttons.getChildAt(i);
        }
        throw new AssertionError(type);
    }

    /** The top controller of the editor's child router in that container. */
    private Controller top(int containerId) {
        List<RouterTransaction> stack = editor.getChildRouter((ViewGroup) view(containerId)).getBackstack();
        return stack.get(stack.size() - 1).controller();
    }

    private static void click(View v) throws InterruptedException {
        assertTrue(v.performClick());
        settle();
    }

    /** Lets the player thread and the main looper (with its delayed work) run out. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            waitFor(() -> true);
            HostActivity.idle();
        }
    }

    private View view(int id) {
        return editor.getView().findViewById(id);
    }

    /** Runs the player thread's due work, then the main looper's, until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t instanceof HandlerThread && "ComplexPlayer".equals(t.getName()) && t.isAlive()) {
                    shadowOf(((HandlerThread) t).getLooper()).idle();
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out " + ControllerBase.gMainRouter.getBackstack().get(ControllerBase.gMainRouter.getBackstackSize() - 1).controller(), System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    //endregion
}
