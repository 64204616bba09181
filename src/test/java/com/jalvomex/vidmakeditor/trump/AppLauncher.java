package com.jalvomex.vidmakeditor.trump;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import com.android.providers.media.FolderMediaProvider;
import com.bluelinelabs.conductor.RouterTransaction;
import com.jalvomex.vidmakeditor.trump.controllers.base.ControllerBase;
import com.jalvomex.vidmakeditor.trump.host.HostMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Starts the app (MainActivity, as a device's launcher does) under Robolectric and lets a person use
 * it through a list of steps. Its name matches no Surefire pattern, so the plain `mvn test` leaves it
 * out; run it with
 *   mvn -B -q -o test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false -Dsteps='allow;wait:3000' [-Dmedia=DIR] [-Dshot=FILE]
 * -Dsteps, separated by ';' (TARGET is an id name, or the text a view shows; "name#2" takes the third match,
 * counting the views in sight first; a step waits up to 15 s for its view to show, and prints a toast
 * that it brought up):
 *   tap:ID  text:TEXT  long:TARGET  type:ID=TEXT (ID empty: the focused field)  back  allow  deny
 *   drag:TARGET,DX,DY (pixels)  wait:MS (the main looper and worker threads run meanwhile)
 *   shot:FILE (PNG)  tree (the visible views: class, id name, place and size, text)
 * -Dmedia: a folder of photos, GIFs and videos that the album lists (the media-store stand-in).
 * At the end it prints the tree of the top screen and saves -Dshot (default target/screenshots/launcher.png).
 * Screenshots need NATIVE graphics; where this machine has no native runtime for them it says so,
 * runs in the default graphics mode and only prints the trees. The screen is a common phone's,
 * 360x780 dp in portrait; the windows get a display frame every 20 ms (HostActivity.frame).
 */
@RunWith(AppLauncher.Runner.class)
@Config(qualifiers = "w360dp-h780dp-port")
public class AppLauncher {

    /** Picks NATIVE graphics where Robolectric ships a native runtime for this machine. */
    public static class Runner extends RobolectricTestRunner {
        static final boolean NATIVE = nativeRuntimeShipped();

        static {
            if (NATIVE) System.setProperty("robolectric.graphicsMode", "NATIVE");
            else System.out.println(">>> NATIVE graphics cannot load on " + System.getProperty("os.name") + "/"
                    + System.getProperty("os.arch") + ": no screenshots, the view trees are still printed");
        }

        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        private static boolean nativeRuntimeShipped() {
            String os = System.getProperty("os.name").toLowerCase(Locale.ROOT);
            os = os.startsWith("mac") ? "mac" : os.startsWith("win") ? "windows" : "linux";
            String arch = System.getProperty("os.arch").replace("amd64", "x86_64");
            return Runner.class.getClassLoader().getResource("native/" + os + "/" + arch + "/") != null;
        }
    }

    private Activity activity;
    private int toasts;

    /** The settings screen's Exit ends the process; here it ends the run instead of the JVM. */
    static class ExitCalled extends SecurityException {
    }

    @SuppressWarnings("removal")
    private static void catchExit() {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitCalled();
            }
        });
    }

    @Test
    @SuppressWarnings("removal")
    @Config(shadows = {HostMedia.Extractor.class, HostMedia.Retriever.class, HostMedia.Player.class})
    public void launch() throws Exception {
        catchExit();
        String media = System.getProperty("media", "");
        if (!media.isEmpty()) {
            FolderMediaProvider.setFolder(new File(media).getAbsoluteFile());
            Robolectric.setupContentProvider(FolderMediaProvider.class, "media");
            System.out.println(">>> media folder " + new File(media).getAbsolutePath());
        }
        try (ActivityController<MainActivity> ac = Robolectric.buildActivity(MainActivity.class).setup()) {
            activity = ac.get();
            idle(300);
            AssertionError failed = null;
            for (String step : System.getProperty("steps", "").split(";")) {
                step = step.trim();
                try {
                    if (!step.isEmpty()) run(step);
                } catch (ExitCalled e) {
                    System.out.println(">>> the app called System.exit");
                } catch (AssertionError e) {
                    System.out.println(">>> step failed: " + e.getMessage());
                    failed = e;
                    break;
                }
                if (activity.isFinishing()) {
                    System.out.println(">>> the app closed (the activity finished)");
                    return;
                }
            }
            System.out.println(">>> end");
            tree();
            shot(System.getProperty("shot", "target/screenshots/launcher.png"));
            if (failed != null) throw failed;
        } finally {
            System.setSecurityManager(null);
        }
    }

    private void run(String step) throws Exception {
        int colon = step.indexOf(':');
        String verb = colon < 0 ? step : step.substring(0, colon);
        String arg = colon < 0 ? "" : step.substring(colon + 1);
        System.out.println(">>> " + step);
        switch (verb) {
            case "tap": touch(byId(arg), 0, 0, false); break;
            case "text": touch(byText(arg), 0, 0, false); break;
            case "long": touch(find(arg), 0, 0, true); break;
            case "drag": {
                String[] a = arg.split(",");
                touch(find(a[0]), Float.parseFloat(a[1]), Float.parseFloat(a[2]), false);
                break;
            }
            case "type": {
                int eq = arg.indexOf('=');
                View v = eq > 0 ? byId(arg.substring(0, eq)) : activity.getCurrentFocus();
                if (!(v instanceof EditText)) v = firstField(screens());
                if (!(v instanceof EditText)) throw new AssertionError("no text field: " + arg);
                v.requestFocus();
                ((EditText) v).setText(arg.substring(eq + 1));
                ((EditText) v).setSelection(((EditText) v).length());
                break;
            }
            case "back": activity.onBackPressed(); break;
            case "allow": permission(true); break;
            case "deny": permission(false); break;
            case "wait": idle(Long.parseLong(arg)); return;
            case "shot": shot(arg); return;
            case "tree": tree(); return;
            default: throw new AssertionError("unknown step " + step);
        }
        idle(500);
        startedActivities();
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("    toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
    }

    /**
     * Tells which activities the step started (mail, browser, store ...). This app's own ones run,
     * and a result they finish with goes back to the screen that asked for it.
     */
    private void startedActivities() {
        ShadowActivity sa = shadowOf(activity);
        Intent intent;
        while ((intent = sa.getNextStartedActivity()) != null) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) continue;
            ShadowActivity.IntentForResult forResult = sa.peekNextStartedActivityForResult();
            boolean wantsResult = forResult != null && forResult.intent.filterEquals(intent);
            if (wantsResult) sa.getNextStartedActivityForResult();
            System.out.println("    started " + intent + (wantsResult ? " for a result" : ""));
            if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(activity.getPackageName())) continue;
            try {
                Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                ActivityController<? extends Activity> ac = Robolectric.buildActivity(cls, intent).setup();
                Activity started = ac.get();
                idle(300);
                System.out.println("    " + cls.getSimpleName() + (started.isFinishing() ? " finished, result " + shadowOf(started).getResultCode() : " is open"));
                if (started.isFinishing()) {
                    ac.pause().stop().destroy();
                    if (wantsResult) sa.receiveResult(intent, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
                    idle(300);
                }
            } catch (ClassNotFoundException e) {
                System.out.println("    no such activity");
            }
        }
    }

    // Finding views ---------------------------------------------------------------------------------

    /**
     * What a user sees and can touch, topmost first: windows over the activity (popups), then the
     * view of the top controller on the main router (the screens under it are covered).
     */
    private List<View> screens() {
        List<View> screens = new ArrayList<>();
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        View base = activity.getWindow().getDecorView();
        for (String name : wm.getViewRootNames()) {
            View v = wm.getRootView(name);
            if (v != null && v != base && v.isShown() && v.getWidth() > 0) screens.add(0, v);
        }
        List<RouterTransaction> stack = ControllerBase.gMainRouter.getBackstack();
        View top = stack.isEmpty() ? null : stack.get(stack.size() - 1).controller().getView();
        screens.add(top != null ? top : base);
        return screens;
    }

    private String topName() {
        List<RouterTransaction> stack = ControllerBase.gMainRouter.getBackstack();
        return stack.isEmpty() ? "(none)" : stack.get(stack.size() - 1).controller().getClass().getSimpleName();
    }

    private View find(String target) {
        View v = matchNow(target, true);
        return v != null ? v : matchNow(target, false) != null ? byText(target) : byId(target);
    }

    private View byId(String target) {
        View v = match(target, true);
        if (v == null) throw new AssertionError("no shown view with id " + target);
        return v;
    }

    private View byText(String target) {
        View v = match(target, false);
        if (v == null) throw new AssertionError("no shown view with text " + target);
        return v;
    }

    /** The index-th shown view with that id name or text; waits up to 15 s for it to come up. */
    private View match(String target, boolean byId) {
        for (int i = 0; i < 150; i++) {
            View v = matchNow(target, byId);
            if (v != null) return v;
            idle(100);
        }
        return null;
    }

    private View matchNow(String target, boolean byId) {
        int hash = target.lastIndexOf('#');
        int index = hash > 0 ? Integer.parseInt(target.substring(hash + 1)) : 0;
        String key = hash > 0 ? target.substring(0, hash) : target;
        // What is in sight counts first (as the tree shows it); else what can be scrolled to.
        for (boolean inSight : new boolean[] {true, false}) {
            List<View> found = new ArrayList<>();
            for (View screen : screens()) collect(screen, key, byId, inSight, found);
            if (index < found.size()) return found.get(index);
        }
        return null;
    }

    private void collect(View v, String key, boolean byId, boolean inSight, List<View> found) {
        if (v.getVisibility() != View.VISIBLE) return;
        boolean hit = byId ? key.equals(idName(v))
                : (v instanceof TextView && key.contentEquals(((TextView) v).getText()))
                || key.contentEquals(v.getContentDescription() == null ? "" : v.getContentDescription());
        if (hit && (!inSight || v.getGlobalVisibleRect(new Rect()))) found.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), key, byId, inSight, found);
        }
    }

    private static View firstField(List<View> views) {
        for (View v : views) {
            if (v instanceof EditText && v.isShown()) return v;
            if (v instanceof ViewGroup) {
                List<View> children = new ArrayList<>();
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) children.add(((ViewGroup) v).getChildAt(i));
                View f = firstField(children);
                if (f != null) return f;
            }
        }
        return null;
    }

    private String idName(View v) {
        if (v.getId() == View.NO_ID) return null;
        try {
            return activity.getResources().getResourceEntryName(v.getId());
        } catch (Resources.NotFoundException e) {
            return "0x" + Integer.toHexString(v.getId());
        }
    }

    // Acting --------------------------------------------------------------------------------------

    /**
     * A finger on the centre of the part of the view in sight, through its window as a user's touch
     * goes: a tap, a long press, or a drag by (dx, dy) pixels in ten moves.
     */
    private void touch(View v, float dx, float dy, boolean longPress) {
        View root = v.getRootView();
        Rect seen = new Rect();
        if (!v.getGlobalVisibleRect(seen)) {
            // A row below the fold is scrolled into view first, as a user scrolls to it.
            v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
            idle(100);
            if (!v.getGlobalVisibleRect(seen)) throw new AssertionError("out of sight: " + idName(v));
        }
        float x = seen.exactCenterX(), y = seen.exactCenterY();
        long down = SystemClock.uptimeMillis();
        send(root, down, MotionEvent.ACTION_DOWN, x, y);
        if (longPress) {
            idle(ViewConfiguration.getLongPressTimeout() + 100);
        } else if (dx != 0 || dy != 0) {
            for (int i = 1; i <= 10; i++) {
                idle(16);
                send(root, down, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10);
            }
        }
        send(root, down, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    private static void send(View root, long down, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        root.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Answers the permission request that a controller made (through its headless fragment). */
    private void permission(boolean allow) {
        ShadowActivity sa = shadowOf(activity);
        ShadowActivity.IntentForResult request = sa.getNextStartedActivityForResult();
        if (request == null || !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(request.intent.getAction())) {
            throw new AssertionError("no permission request is shown");
        }
        String[] names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            if (allow) shadowOf(activity.getApplication()).grantPermissions(names[i]);
            System.out.println("    " + names[i] + (allow ? " allowed" : " denied"));
        }
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        sa.receiveResult(request.intent, Activity.RESULT_OK, answer);
    }

    /**
     * Runs the main looper for ms of its clock while the same real time passes for worker threads,
     * with a display frame every 20 ms.
     */
    private static void idle(long ms) {
        for (long t = 0; t < ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            HostActivity.frame();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Showing -------------------------------------------------------------------------------------

    private void tree() {
        System.out.println("screen " + topName() + " (" + ControllerBase.gMainRouter.getBackstackSize() + " on the router)");
        for (View screen : screens()) dump(screen, 1);
    }

    private void dump(View v, int depth) {
        // Hidden, or scrolled or clipped out of sight.
        if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new Rect())) return;
        StringBuilder sb = new StringBuilder("  ".repeat(depth)).append(v.getClass().getSimpleName());
        String id = idName(v);
        if (id != null) sb.append(" #").append(id);
        int[] loc = new int[2];
        v.getLocationInWindow(loc);
        sb.append(" [").append(loc[0]).append(',').append(loc[1]).append(' ')
                .append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        if (v instanceof TextView && ((TextView) v).length() > 0) sb.append(" \"").append(((TextView) v).getText()).append('"');
        if (v.isSelected()) sb.append(" selected");
        if (!v.isEnabled()) sb.append(" disabled");
        if (v.getAlpha() < 1f) sb.append(" alpha=").append(v.getAlpha());
        System.out.println(sb);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1);
        }
    }

    /** Draws every shown window, bottom first, into one PNG. */
    private void shot(String path) throws Exception {
        if (!Runner.NATIVE) {
            System.out.println(">>> no screenshot " + path + " (NATIVE graphics cannot load here)");
            return;
        }
        View base = activity.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        List<View> windows = screens();
        windows.set(windows.size() - 1, base);
        for (int i = windows.size() - 1; i >= 0; i--) {
            View root = windows.get(i);
            int[] loc = new int[2];
            root.getLocationOnScreen(loc);
            canvas.save();
            canvas.translate(loc[0], loc[1]);
            root.draw(canvas);
            canvas.restore();
        }
        File out = new File(path).getAbsoluteFile();
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println(">>> screenshot " + out);
    }
}
