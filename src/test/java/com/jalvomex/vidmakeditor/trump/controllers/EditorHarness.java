package com.jalvomex.vidmakeditor.trump.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.RouterTransaction;
import com.jalvomex.vidmakeditor.trump.HostActivity;
import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.controllers.base.ControllerBase;
import com.jalvomex.vidmakeditor.trump.controllers.editor.ComplexPlayerController;
import com.jalvomex.vidmakeditor.trump.editor.deco.DecoUXDef;
import com.jalvomex.vidmakeditor.trump.inapp.IAPProduct;
import com.jalvomex.vidmakeditor.trump.manager.FontManager.FontManager;
import com.syletia.vimomodule.VimoModuleInfo;
import com.syletia.vimomodule.clip.VisualClip;
import com.syletia.vimomodule.conveter.TimePixelConverter;
import com.syletia.vimomodule.deco.DecoData;
import com.syletia.vimomodule.project.Project;
import com.syletia.vimomodule.project.ProjectManager;
import com.syletia.vimomodule.resourceManager.ColorManager2;
import com.syletia.vimomodule.resourceManager.DecoManagerFacade;
import com.syletia.vimomodule.resourceManager.DecoSoundManager2;
import com.syletia.vimomodule.resourceManager.TransitionManager;
import com.syletia.vimoutil.time.CMTime;
import com.syletia.vimoutil.util.CGRect;
import com.syletia.vimoutil.util.RectUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * The video editor on a saved great-video project of two 5 s photos, opened from the project list as
 * the program opens it, and a finger on its screen.
 */
public class EditorHarness {
    public final Context context = VimoModuleInfo.context;
    public final HostActivity host;
    public Project project;
    public GreatVideoEditorController editor;

    public EditorHarness() throws Exception {
        this(appWithTwoPhotos());
    }

    /** Saves the project and opens it in the editor. */
    public EditorHarness(Project project) throws Exception {
        this.project = project;
        ProjectManager.shared().updateProject(project, null);
        host = HostActivity.start(new ProjectListController());
        open();
    }

    /** Sets the app up as the splash screen does. */
    public static void setUpApp() {
        Context context = VimoModuleInfo.context;
        IAPProduct.shared().setup(context);
        FontManager.shared().setup(context);
        TransitionManager.INSTANCE.setup(context);
        DecoSoundManager2.shared().setup(context);
        ColorManager2.INSTANCE.setup(context);
        DecoManagerFacade.setup();
    }

    private static Project appWithTwoPhotos() throws Exception {
        setUpApp();
        return twoPhotos();
    }

    /** A great-video project of two 160x90 photos, 5 s each. */
    public static Project twoPhotos() throws Exception {
        return twoPhotos(Project.createNewWithType("great_video"));
    }

    /** The project with two 160x90 photos added, at its photo duration. */
    public static Project twoPhotos(Project project) throws Exception {
        for (int i = 0; i < 2; i++) {
            File photo = new File(VimoModuleInfo.context.getFilesDir(), "photo" + i + ".png");    // leaving the editor empties the cache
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
        return project;
    }

    /** Opens the saved project as the project list does: loading screen, then the editor. */
    public void open() throws InterruptedException {
        ProjectLoadHelper.INSTANCE.load(project.getName(), context, () -> { });
        waitFor(() -> top() instanceof GreatVideoEditorController && top().getView() != null
                && top().getView().findViewById(R.id.container_wait).getVisibility() == View.GONE);
        editor = (GreatVideoEditorController) top();
        project = ((ComplexPlayerController) top(R.id.container_video)).mProject;
    }

    public Controller top() {
        return host.router.getBackstack().get(host.router.getBackstackSize() - 1).controller();
    }

    /** The top controller of the editor's child router in that container. */
    public Controller top(int containerId) {
        List<RouterTransaction> stack = editor.getChildRouter((ViewGroup) view(containerId)).getBackstack();
        return stack.get(stack.size() - 1).controller();
    }

    public View view(int id) {
        return editor.getView().findViewById(id);
    }

    /** The overlay decos' types, in the project's order. */
    public String types() {
        List<String> types = new ArrayList<>();
        for (DecoData deco : project.getOverlayDecoDataList()) types.add(deco.type());
        return types.toString();
    }

    /** The add button of that deco type in the editor's column. */
    public View decoButton(String type) {
        ViewGroup buttons = (ViewGroup) view(R.id.container_deco_add_buttons);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (type.equals(((DecoUXDef.DecoLayerSpec) buttons.getChildAt(i).getTag()).mDecoType)) return buttons.getChildAt(i);
        }
        throw new AssertionError(type);
    }

    /**
     * Undo by the top menu's button goes back through the states, newest first, and redo forward
     * again; state tells the project's state after each touch.
     */
    public void undoAndRedo(List<String> states, Supplier<String> state) throws InterruptedException {
        for (int i = states.size() - 2; i >= 0; i--) {
            touch(view(R.id.btn_undo));
            assertEquals(states.get(i), state.get());
        }
        for (int i = 1; i < states.size(); i++) {
            touch(view(R.id.btn_redo));
            assertEquals(states.get(i), state.get());
        }
    }

    /** The first view under root that matches and is in sight. */
    public static View seen(View root, Predicate<View> match) {
        if (match.test(root) && root.isShown() && root.getGlobalVisibleRect(new Rect())) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = seen(((ViewGroup) root).getChildAt(i), match);
            if (v != null) return v;
        }
        return null;
    }

    /** The views of that type in the tree under view. */
    public static int count(View view, Class<?> type) {
        int count = type.isInstance(view) ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) count += count(((ViewGroup) view).getChildAt(i), type);
        }
        return count;
    }

    public static int px(float seconds) {
        return Math.round(TimePixelConverter.shared().timeToPixel(CMTime.NewWithSeconds(seconds)));
    }

    /** A tap at x on the view, 40 px down, straight to the view. */
    public static void tap(View view, float x) throws InterruptedException {
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            MotionEvent e = MotionEvent.obtain(now, now, action, x, 40, 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
        settle();
    }

    public static void click(View v) throws InterruptedException {
        assertTrue(v.performClick());
        settle();
    }

    /** A finger on the middle of the part of the view in sight, through its window; fails if none is. */
    public static void touch(View v) throws InterruptedException {
        drag(v, 0, 0);
    }

    /** A finger down on the middle of the part of the view in sight, moved by (dx, dy) in ten steps, and up. */
    public static void drag(View v, float dx, float dy) throws InterruptedException {
        Rect seen = new Rect();
        assertTrue("in sight", v.getGlobalVisibleRect(seen));
        float x = seen.exactCenterX(), y = seen.exactCenterY();
        long down = SystemClock.uptimeMillis();
        send(v.getRootView(), down, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 10 && (dx != 0 || dy != 0); i++) {
            frames(16);
            send(v.getRootView(), down, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10);
        }
        send(v.getRootView(), down, MotionEvent.ACTION_UP, x + dx, y + dy);
        settle();
    }

    private static void send(View root, long down, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        root.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Lets the player thread and the main looper (with its delayed work and display frames) run out. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            waitFor(() -> true);
            frames(2000);
        }
    }

    /** The main looper for ms of its clock, with a display frame every 16 ms. */
    public static void frames(long ms) {
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            HostActivity.frame();
        }
    }

    /** Runs the player thread's due work, then the main looper's, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t instanceof HandlerThread && "ComplexPlayer".equals(t.getName()) && t.isAlive()) {
                    try {
                        shadowOf(((HandlerThread) t).getLooper()).idle();
                    } catch (IllegalStateException e) {
                        // the player quit its thread meanwhile (the editor was left)
                        if (t.isAlive() && !shadowOf(((HandlerThread) t).getLooper()).hasQuit()) throw e;
                    }
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out " + ControllerBase.gMainRouter.getBackstack().get(ControllerBase.gMainRouter.getBackstackSize() - 1).controller(), System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }
}
