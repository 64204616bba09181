/*
 * Exercises the scripted UI automation engine: it parses scenarios from JSON, expands nested run
 * commands, and uses the on-screen start/stop button to drive controllers through a script. The
 * engine is a shared singleton and TADefs.enabled is a static switch, so tearDown resets both
 * after each test. The first test walks a small script command by command, then checks that the
 * shipped script's run commands point at existing scenarios. The second runs the settings scenario
 * from a blank host and follows it into the store and back. The third boots MainActivity over a
 * folder-backed media provider and records every screen the script visits until the run ends.
 */
package com.jalvomex.vidmakeditor.trump.utils.test_automation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.providers.media.FolderMediaProvider;
import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.ControllerChangeHandler;
import com.bluelinelabs.conductor.RouterTransaction;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvomex.vidmakeditor.trump.HostActivity;
import com.jalvomex.vidmakeditor.trump.MainActivity;
import com.jalvomex.vidmakeditor.trump.controllers.SettingsController;
import com.jalvomex.vidmakeditor.trump.controllers.ShellScreensTest;
import com.jalvomex.vidmakeditor.trump.controllers.StoreController3;
import com.jalvomex.vidmakeditor.trump.controllers.base.ControllerBase;
import com.jalvomex.vidmakeditor.trump.controllers.base.TAControllerBase;
import com.jalvomex.vidmakeditor.trump.inapp.IAPProduct;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AutomationTest {
    private static final TAScriptEngine ENGINE = TAScriptEngine.INSTANCE;

    @After
    public void tearDown() {
        // Both are static, so without this reset one test's scenarios or switch setting would
        // carry into the next test.
        TADefs.enabled = false;
        ENGINE.clear();
    }

    /** Adds scenarios given as the script file's JSON, as loadScriptFromAsset does. */
    private static void add(String json) {
        // The TypeToken keeps the list's element type, so Gson builds TAScenario objects.
        // postProcess runs on each one before it is stored under its scenario name.
        List<TAScenario> list = new Gson().fromJson(json, new TypeToken<ArrayList<TAScenario>>() {}.getType());
        for (TAScenario s : list) {
            s.postProcess();
            ENGINE.getScenarioTable().put(s.getScenarioName(), s);
        }
    }

    private static ViewGroup viewOf(com.bluelinelabs.conductor.Controller c) {
        return (ViewGroup) c.getView();
    }

    private static Button taButton(com.bluelinelabs.conductor.Controller c) {
        ViewGroup root = viewOf(c);
        // The automation button is taken as the last child of the controller's root view, which is
        // the one extra child that appears when automation is on.
        return (Button) root.getChildAt(root.getChildCount() - 1);
    }

    @Test
    public void commentsRepeatsAndNestedScenariosRunInOrderUntilTheEnd() throws Exception {
        // Expected trace: the '---' line is a comment and is skipped. 'run, sub, 2' runs sub
        // twice, and each pass of sub runs leaf once, giving x then y, twice over. 'run, sub, 0',
        // 'run, sub' with no count, and 'run, nope, 1' with no such scenario all add nothing. Then
        // b runs. The run commands themselves never come out of getCommand.
        add("[{scenarioName:main, commandList:['--- comment', a, 'run, sub, 2', 'run, sub, 0', 'run, sub', 'run, nope, 1', b]},"
                + "{scenarioName:sub, commandList:['x, 1', 'run, leaf, 1']}, {scenarioName:leaf, commandList:[y]}]");
        ENGINE.execScenario("main");
        List<String> ran = new ArrayList<>();
        // getCommand returns the current command without advancing, next moves on, and null marks
        // the end of the run.
        for (TACommand c = ENGINE.getCommand(); c != null; c = ENGINE.getCommand()) {
            ran.add(c.getRawCmd());
            ENGINE.next();
        }
        assertEquals(List.of("a", "x, 1", "y", "x, 1", "y", "b"), ran);
        // Once the run has ended, next has nothing left to move to and returns false.
        assertFalse(ENGINE.next());

        // The shipped script: every scenario it runs is in it.
        ENGINE.loadScriptFromAsset(RuntimeEnvironment.getApplication(), "testScripts/basic_visit_all.json");
        assertTrue(ENGINE.getScenarioTable().containsKey("main"));
        for (TAScenario s : ENGINE.getScenarioTable().values()) {
            for (TACommand c : s.getParsedCmdList()) {
                if (c.name().equals(TADefs.CMD_RUN_SCENARIO)) {
                    assertTrue(c.getRawCmd(), ENGINE.getScenarioTable().containsKey(c.argString(1)));
                }
            }
        }
    }

    @Test
    public void theButtonRunsSettingsThroughTheStoreSkippingAnUnknownCommandAndEnds() throws Exception {
        // The purchase product is set up first because the run opens the store screen.
        IAPProduct.shared().setup(RuntimeEnvironment.getApplication());
        HostActivity host = HostActivity.start(new ShellScreensTest.Blank());
        // Opening settings once with automation off gives the child count without the button,
        // which is compared against below.
        SettingsController off = new SettingsController();
        host.router.pushController(RouterTransaction.with(off));
        HostActivity.idle();
        int plain = viewOf(off).getChildCount();
        host.router.popCurrentController();
        HostActivity.idle();

        TADefs.enabled = true;
        SettingsController settings = new SettingsController();
        host.router.pushController(RouterTransaction.with(settings));
        HostActivity.idle();
        // With automation on, the controller adds exactly one child, the button.
        assertEquals(plain + 1, viewOf(settings).getChildCount());
        Button button = taButton(settings);
        assertEquals(VLTAUnit.TXT_START, button.getText().toString());

        ENGINE.loadScriptFromAsset(host, "testScripts/basic_visit_all.json");
        // Scenario t starts with a command the engine does not know, which it passes over, then
        // runs the shipped settings scenario once.
        add("[{scenarioName:t, commandList:['noSuchCommand, 1', 'run, settings, 1']}]");
        ENGINE.execScenario("t");
        // As a screen that handed its run over would hear it: once, on completion.
        List<String> heard = new ArrayList<>();
        // The listener should hear start and complete only. Stop is not reported when the run
        // finishes by itself.
        settings.taConfigure(new TAControllerBase.TAListener() {
            public void willStart(TAControllerBase c) { heard.add("start"); }
            public void didStop(TAControllerBase c) { heard.add("stop"); }
            public void didComplete(TAControllerBase c) { heard.add("complete"); }
        });
        // Clicking starts the run, and the label flips to the stop text.
        button.performClick();
        assertEquals(VLTAUnit.TXT_STOP, button.getText().toString());

        // 1 s skipping the unknown command, 1 s waiting, then the store runs its own steps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // The backstack holds the blank screen, settings, then the store at index 2. The store's
        // own button already shows stop while it carries the run.
        StoreController3 store = (StoreController3) host.router.getBackstack().get(2).controller();
        assertEquals(3, host.router.getBackstackSize());
        assertEquals(VLTAUnit.TXT_STOP, taButton(store).getText().toString());

        // The store exits and hands back; settings waits, exits, and the run ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        // Only the blank host screen is left. Both automated screens were popped and destroyed,
        // and the engine has no command left.
        assertEquals(1, host.router.getBackstackSize());
        assertTrue(store.isDestroyed() && settings.isDestroyed());
        assertNull(ENGINE.getCommand());
        assertEquals(List.of("start", "complete"), heard);
    }

    /**
     * Returns the simple class name of the controller on top of the main router's backstack.
     */
    private static String top() {
        List<RouterTransaction> stack = ControllerBase.gMainRouter.getBackstack();
        return stack.get(stack.size() - 1).controller().getClass().getSimpleName();
    }

    @Test
    public void theMainMenuButtonWalksTheScriptedScreensAndEnds() throws Exception {
        TADefs.enabled = true;
        // Media queries are served from a folder of test files through FolderMediaProvider,
        // registered under the media authority. Storage permissions are granted so the album
        // screens can read those files.
        FolderMediaProvider.setFolder(new File("src/test/resources/media").getAbsoluteFile());
        Robolectric.setupContentProvider(FolderMediaProvider.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(MainActivity.class).setup();
        // The splash loads the app's resources on a worker thread, then shows the main menu.
        for (long end = System.currentTimeMillis() + 30000; !top().equals("MainMenuControllerV2") && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // The extra half second lets the main menu finish appearing before its controller is read
        // from index 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Controller menu = ControllerBase.gMainRouter.getBackstack().get(0).controller();
        // every screen the router shows, however briefly
        List<String> visited = new ArrayList<>(List.of(top()));
        // onChangeStarted records each destination, including screens that are pushed and popped
        // quickly.
        ControllerBase.gMainRouter.addChangeListener(new ControllerChangeHandler.ControllerChangeListener() {
            @Override
            public void onChangeStarted(Controller to, Controller from, boolean isPush, ViewGroup container, ControllerChangeHandler handler) {
                visited.add(to.getClass().getSimpleName());
            }

            @Override
            public void onChangeCompleted(Controller to, Controller from, boolean isPush, ViewGroup container, ControllerChangeHandler handler) {
            }
        });
        taButton(menu).performClick();

        // Runs up to 600 steps of 100 ms, one simulated minute. It stops once the menu has a view
        // again, its button reads start, and the engine has no command left.
        for (int i = 0; i < 600 && !(menu.getView() != null && taButton(menu).getText().toString().equals(VLTAUnit.TXT_START) && ENGINE.getCommand() == null); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Settings leads into the store and back, the album screen opens selection and returns,
        // then the project list opens, and each trip ends at the main menu.
        assertEquals(List.of("MainMenuControllerV2", "SettingsController", "StoreController3", "SettingsController",
                "MainMenuControllerV2", "AlbumController", "AlbumSelectionController", "AlbumController",
                "MainMenuControllerV2", "ProjectListController", "MainMenuControllerV2"), visited);
        // The menu's view is made anew each time it is shown again, with the button ready.
        assertEquals(VLTAUnit.TXT_START, taButton(menu).getText().toString());
        assertNull(ENGINE.getCommand());
        assertEquals(1, ControllerBase.gMainRouter.getBackstackSize());
    }
}
