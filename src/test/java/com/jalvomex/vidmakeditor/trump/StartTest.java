/*
 * Drives the app's launch under Robolectric as the launcher would. start() builds MainActivity,
 * takes the permission request the splash screen started for a result, and answers it with a grant
 * or a denial for every name. waitFor() then pumps the main looper until the top controller is the
 * wanted screen. waitFor reads the shared ControllerBase.gMainRouter rather than a given
 * activity's router, so it sees whatever router that field holds at the time of the call. Each
 * test therefore calls start before the waitFor that checks its screen.
 */
package com.jalvomex.vidmakeditor.trump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.RouterTransaction;
import androidx.test.platform.app.InstrumentationRegistry;

import com.jalvomex.vidmakeditor.trump.controllers.EditorHarness;
import com.jalvomex.vidmakeditor.trump.controllers.MainMenuControllerV2;
import com.jalvomex.vidmakeditor.trump.controllers.base.ControllerBase;
import com.jalvomex.vidmakeditor.trump.controllers.export.ExportController;
import com.jalvomex.vidmakeditor.trump.controllers.utils.DialogController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.List;

/** The start as the launcher starts it: MainActivity, the splash screen's storage request, the main menu. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Starts MainActivity and answers the splash screen's storage request. */
    public static MainActivity start(boolean allow) {
        // The debounce flag is static, so clicks are switched back on before this activity's
        // buttons are used.
        HostActivity.enableClicks();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling first lets the splash screen start its storage request before the shadow is asked
        // for it.
        HostActivity.idle();
        ShadowActivity sa = shadowOf(activity);
        ShadowActivity.IntentForResult request = sa.getNextStartedActivityForResult();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.intent.getAction());
        String[] names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // Every requested name gets the same answer. On allow, the shadow application is also
        // granted each permission, so later permission checks agree with the result handed back.
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            if (allow) shadowOf(activity.getApplication()).grantPermissions(names[i]);
        }
        // Hands the request's own intent back with the names and results in the platform's extras,
        // as the system permission screen would on return.
        sa.receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        return activity;
    }

    /** Runs the main looper while worker threads go on, until the screen on top is of that class (60 s at most). */
    @SuppressWarnings("unchecked")
    public static <T extends Controller> T waitFor(Class<T> screen) throws InterruptedException {
        // There are at most 1200 rounds with a 50 ms real sleep each, about 60 s, so worker
        // threads can finish. Each round also advances the looper clock by 2 s.
        for (int i = 0; i < 1200; i++) {
            HostActivity.idle();
            List<RouterTransaction> stack = ControllerBase.gMainRouter.getBackstack();
            Controller top = stack.get(stack.size() - 1).controller();
            // The top must be attached too, so a controller that was pushed but is not yet on
            // screen is not returned.
            if (screen.isInstance(top) && top.isAttached()) return (T) top;
            Thread.sleep(50);
        }
        List<RouterTransaction> stack = ControllerBase.gMainRouter.getBackstack();
        // The failure names the controller actually on top, not just the one missing.
        throw new AssertionError("no " + screen.getSimpleName() + " but " + stack.get(stack.size() - 1).controller());
    }

    @Test
    public void storageAllowedLeadsToTheMenuDeniedToTheExitDialog() throws Exception {
        MainActivity denied = start(false);
        DialogController dialog = waitFor(DialogController.class);
        assertEquals(denied.getString(R.string.no_permission_title),
                ((TextView) dialog.getView().findViewById(R.id.tv_title)).getText().toString());
        // On the denial dialog, btn_1 is expected to finish the activity.
        dialog.getView().findViewById(R.id.btn_1).performClick();
        HostActivity.idle();
        assertTrue(denied.isFinishing());

        // The second start replaces the router held by gMainRouter, so the waits below follow the
        // new activity.
        MainActivity app = start(true);
        MainMenuControllerV2 menu = waitFor(MainMenuControllerV2.class);
        assertEquals(1, ControllerBase.gMainRouter.getBackstackSize());     // the menu replaced the splash screen
        assertEquals(MainMenuControllerV2.CONTROLLER_TAG, ControllerBase.gMainRouter.getBackstack().get(0).tag());
        assertEquals(View.VISIBLE, menu.getView().findViewById(R.id.btn_great_video).getVisibility());
        assertTrue(new File(app.getFilesDir(), "output").isDirectory());    // the splash screen's working folder
    }

    @Test
    public void aStartFromTheStateSavedBeforeTheProcessWentBeginsAtTheSplashScreen() throws Exception {
        MainActivity app = start(true);
        waitFor(MainMenuControllerV2.class);
        // the export screen, whose project lives in memory only, is on top when the state is saved
        ControllerBase.gMainRouter.pushController(RouterTransaction.with(new ExportController(EditorHarness.twoPhotos())));
        ExportController export = waitFor(ExportController.class);
        // Waits until the export screen's wait overlay is gone, so the state is saved with the
        // export screen fully loaded.
        EditorHarness.waitFor(() -> export.getView().findViewById(R.id.container_wait).getVisibility() == View.GONE);
        Bundle state = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(app, state);

        // Rebuilding from the saved bundle must still yield a lone main menu: the restored stack
        // does not keep the export screen on top.
        Robolectric.buildActivity(MainActivity.class).setup(state);
        waitFor(MainMenuControllerV2.class);
        assertEquals(1, ControllerBase.gMainRouter.getBackstackSize());
    }
}
