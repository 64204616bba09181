package com.jalvomex.vidmakeditor.trump.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.RouterTransaction;
import com.jalvomex.vidmakeditor.trump.HostActivity;
import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.editor.deco.DecoUXDef;
import com.jalvomex.vidmakeditor.trump.inapp.IAPProduct;
import com.jalvomex.vidmakeditor.trump.manager.FontManager.FontManager;
import com.syletia.vimomodule.VimoModuleInfo;
import com.syletia.vimomodule.clip.VisualClip;
import com.syletia.vimomodule.deco.DecoData;
import com.syletia.vimomodule.project.Project;
import com.syletia.vimomodule.project.ProjectManager;
import com.syletia.vimomodule.resourceManager.ColorManager2;
import com.syletia.vimomodule.resourceManager.DecoManagerFacade;
import com.syletia.vimomodule.resourceManager.DecoSoundManager2;
import com.syletia.vimomodule.resourceManager.TransitionManager;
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
            File photo = new File(context.getCacheDir(), "photo" + i + ".png");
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

        editor = new GreatVideoEditorController(project);
        host = HostActivity.start(editor);
        waitFor(() -> view(R.id.container_wait).getVisibility() == View.GONE);
    }

    @Test
    public void decosAddedThroughTheAddScreensThenUndoAndRedo() throws Exception {
        // A sticker: its layer's button, the first item, Done; the deco menu then opens on it.
        click(decoButton("sticker"));
        RecyclerView items = top(R.id.container_deco_add).getView().findViewById(R.id.rv_items);
        click(items.getChildAt(0).findViewById(R.id.btn_select));
        click(top(R.id.container_deco_add).getView().findViewById(R.id.btn_done));
        assertEquals("[sticker]", types());
        click(top(R.id.container_deco_menu).getView().findViewById(R.id.btn_done));

        // A text: the first style of the list.
        click(decoButton("text"));
        RecyclerView styles = top(R.id.container_deco_add).getView().findViewById(R.id.recycler_view);
        click(styles.getChildAt(1));
        click(top(R.id.container_deco_add).getView().findViewById(R.id.btn_done));
        assertEquals("[sticker, text]", types());
        click(top(R.id.container_deco_menu).getView().findViewById(R.id.btn_done));

        // Undo takes them off newest first, redo puts them back with their content.
        String text = project.getOverlayDecoDataList().get(1).representation().toXMLPropertyList();
        click(view(R.id.btn_undo));
        assertEquals("[sticker]", types());
        click(view(R.id.btn_undo));
        assertEquals("[]", types());
        assertFalse(view(R.id.btn_undo).isEnabled());
        click(view(R.id.btn_redo));
        click(view(R.id.btn_redo));
        assertEquals("[sticker, text]", types());
        assertEquals(text, project.getOverlayDecoDataList().get(1).representation().toXMLPropertyList());
    }

    //region helpers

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
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    //endregion
}
