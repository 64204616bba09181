package com.jalvomex.vidmakeditor.trump;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.graphics.Picture;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.FrameLayout;

import butterknife.internal.DebouncingOnClickListener;

import com.bluelinelabs.conductor.Conductor;
import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.Router;
import com.bluelinelabs.conductor.RouterTransaction;
import com.jalvomex.vidmakeditor.trump.controllers.base.ControllerBase;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** A plain Activity for tests: one full-screen Conductor router, which is also ControllerBase.gMainRouter. */
public class HostActivity extends Activity {
    public Router router;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        setContentView(container);
        router = Conductor.attachRouter(this, container, savedInstanceState);
        ControllerBase.gMainRouter = router;
    }

    @Override
    public void onBackPressed() {
        if (!router.handleBack()) super.onBackPressed();
    }

    /** Starts a host with the controller as the router's root, and runs the main looper. */
    public static HostActivity start(Controller root) {
        enableClicks();
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        host.router.setRoot(RouterTransaction.with(root));
        idle();
        return host;
    }

    /**
     * ButterKnife's debounce flag is static and is set again by a main-looper post; a test that ends
     * right after a click leaves it off, and the looper is cleared before the next test.
     */
    public static void enableClicks() {
        try {
            java.lang.reflect.Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper's due and delayed tasks (change animations, timed unlocks). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * A device's display frame, which the host's windows (they have no surface) never get: each
     * window's scroll listeners hear of the scrolls made since the last frame, and a window whose
     * views asked to be redrawn is drawn, which moves scroll animations (computeScroll) on.
     */
    public static void frame() {
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) {
            View root = wm.getRootView(name);
            if (root == null || !root.isAttachedToWindow() || root.getWidth() == 0) continue;
            Object attachInfo = ReflectionHelpers.getField(root, "mAttachInfo");
            if (ReflectionHelpers.<Boolean>getField(attachInfo, "mViewScrollChanged")) {
                ReflectionHelpers.setField(attachInfo, "mViewScrollChanged", false);
                ReflectionHelpers.callInstanceMethod(root.getViewTreeObserver(), "dispatchOnScrollChanged");
            }
            if (root.isDirty()) {
                Picture picture = new Picture();
                root.draw(picture.beginRecording(root.getWidth(), root.getHeight()));
                picture.endRecording();
            }
        }
    }
}
