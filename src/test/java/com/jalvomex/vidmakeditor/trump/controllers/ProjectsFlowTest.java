/*
 * Drives the new-project flow end to end under Robolectric, and separately checks the project
 * settings screen on its own. The first test starts at the main menu and picks two photos in the
 * album grid. It then sets the aspect ratio and photo duration on the settings screen, waits for
 * the editor, and inspects the stored project. The second test pushes a settings screen over an
 * album in a test host. It checks that a paid ratio blocks Done, that Reset restores what is shown
 * while the passed property stays unchanged, and that back reports a cancel. setUp runs before
 * each test, preparing the shared managers and a fresh media folder.
 */
package com.jalvomex.vidmakeditor.trump.controllers;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bluelinelabs.conductor.RouterTransaction;
import com.jalvomex.vidmakeditor.trump.HostActivity;
import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.StartTest;
import com.jalvomex.vidmakeditor.trump.album.AlbumController;
import com.jalvomex.vidmakeditor.trump.album.ProjectsAlbumTest;
import com.jalvomex.vidmakeditor.trump.controllers.base.ControllerBase;
import com.jalvomex.vidmakeditor.trump.inapp.IAPProduct;
import com.jalvomex.vidmakeditor.trump.utils.ruler_ui.ProjectsRulerTest;
import com.jalvomex.vidmakeditor.trump.utils.ruler_ui.RulerView;
import com.syletia.vimomodule.VimoModuleInfo;
import com.syletia.vimomodule.project.Project;
import com.syletia.vimomodule.project.ProjectManager;
import com.syletia.vimomodule.project.ProjectProperty;
import com.syletia.vimomodule.resourceManager.ColorManager2;
import com.syletia.vimomodule.resourceManager.DecoManagerFacade;

import com.syletia.vimomodule.resourceManager.TransitionManager;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** New great-video project from the main menu: album → project settings → project → loading → editor. */
@RunWith(RobolectricTestRunner.class)
public class ProjectsFlowTest {
    /**
     * JUnit creates this folder before each test and deletes it afterwards, so each test gets its
     * own media files.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The first test expects media[0] and media[1] to become the first and second clip, in the
     * order their tiles are tapped.
     */
    private File[] media;

    @Before
    public void setUp() throws Exception {
        // as the splash screen sets the app up (VimoApplication has set VimoModuleInfo.context)
        IAPProduct.shared().setup(VimoModuleInfo.context);
        // Each of these setup calls reads VimoModuleInfo.context, so the application must already
        // have assigned it.
        ColorManager2.INSTANCE.setup(VimoModuleInfo.context);
        DecoManagerFacade.setup();
        TransitionManager.INSTANCE.setup(VimoModuleInfo.context);
        // The album grid lists the files made in this "Camera" folder.
        media = ProjectsAlbumTest.makeMediaFolder(tmp.newFolder("Camera"));
    }

    /**
     * Only searches the rows the RecyclerView currently has as children, so a row scrolled out of
     * view is not found. The first match wins, and a miss throws an AssertionError that carries
     * the id.
     */
    private static View findInList(RecyclerView list, int id) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v != null) return v;
        }
        throw new AssertionError("no view " + id);
    }

    @Test
    public void pickedPhotosAndSettingsMakeTheProject() throws Exception {
        // waitFor yields the controller of the given class, and the test then works through that
        // controller's view.
        StartTest.start(true);
        MainMenuControllerV2 menu = StartTest.waitFor(MainMenuControllerV2.class);
        menu.getView().findViewById(R.id.btn_great_video).performClick();
        AlbumController album = StartTest.waitFor(AlbumController.class);
        RecyclerView grid = album.getView().findViewById(R.id.recycler_media);
        // Position 0 is a blank tile, so these two taps pick two photos, position 3 first; the tap
        // order becomes the clip order checked further down.
        ProjectsAlbumTest.tap(grid, 3);     // blank tile first, then c.gif, b.png, a.png
        ProjectsAlbumTest.tap(grid, 2);
        album.getView().findViewById(R.id.btn_done).performClick();

        ProjectSettingsController screen = StartTest.waitFor(ProjectSettingsController.class);
        RecyclerView rows = screen.getView().findViewById(R.id.recycler_view);
        findInList(rows, R.id.btn_aspect_original).performClick();
        // Lets the posted UI work run before the label is read; without it the label may still
        // show the old ratio.
        HostActivity.idle();
        // The original ratio follows the first clip's size: 40 / 30 reduces to 4 : 3.
        assertEquals("4 : 3", text(findInList(rows, R.id.tv_current_aspect_ratio)));    // the first clip's 40 x 30
        findInList(rows, R.id.btn_aspect_square).performClick();
        HostActivity.idle();
        assertEquals("1 : 1", text(findInList(rows, R.id.tv_current_aspect_ratio)));
        // The distance is 160 px at density 1.0 and scales with density, so the drag covers the
        // same dp on any test screen.
        ProjectsRulerTest.drag((RulerView) findInList(rows, R.id.ruler_photo_duration),
                20 * 8 * screen.getResources().getDisplayMetrics().density);   // 5 s → 3 s
        screen.getView().findViewById(R.id.btn_done).performClick();

        // the loading screen decodes the clips off the UI thread; then the menu drops the album,
        // settings and loading screens and opens the editor over itself
        StartTest.waitFor(GreatVideoEditorController.class);
        // Only the menu and the editor stay on the back stack.
        assertEquals(2, ControllerBase.gMainRouter.getBackstackSize());
        // The new project is expected at index 0 of the project list.
        Project project = ProjectManager.shared().projectAtIndex(0);
        assertEquals(2, project.getVisualClipList().size());
        assertEquals(media[0].getAbsolutePath(), project.getVisualClipList().get(0).mSourcePath);
        assertEquals(media[1].getAbsolutePath(), project.getVisualClipList().get(1).mSourcePath);
        // The second clip takes the 3 s photo duration set on the ruler.
        assertEquals(3f, project.getVisualClipList().get(1).getDuration().getSeconds(), 1e-4);
        assertEquals(1f, project.getAspectRatio(), 1e-4);
        // The list entry's duration is the sum of both clips, 3 s + 3 s = 6 s, which shows the
        // first clip was shortened too.
        assertEquals(6f, ProjectManager.shared().getProjectList().get(0).mDuration, 1e-3);
    }

    private static String text(View v) {
        // Throws ClassCastException if the view is not a TextView.
        return ((android.widget.TextView) v).getText().toString();
    }

    @Test
    public void paidRatioLocksDoneAndResetAndCancelWorkOnTheCopy() {
        ProjectProperty given = new ProjectProperty();
        // events[0] counts onComplete and events[1] counts onCancel; an array lets the anonymous
        // delegate change them.
        int[] events = {0, 0};
        ProjectSettingsController screen = new ProjectSettingsController(given, 1, 3, 10, 10, false, 1, new ProjectSettingsController.Delegate() {
            @Override public void onComplete(ProjectSettingsController c, ProjectProperty property) { events[0]++; }
            @Override public void onCancel(ProjectSettingsController c) { events[1]++; }
        });
        // The album is the root, so the settings screen has a screen under it to pop back to.
        HostActivity host = HostActivity.start(new AlbumController(AlbumController.MENU_SPEC_ALL, true, true, null));
        host.router.pushController(RouterTransaction.with(screen));
        HostActivity.idle();
        RecyclerView rows = screen.getView().findViewById(R.id.recycler_view);
        assertEquals(View.VISIBLE, findInList(rows, R.id.tv_aspect_warning).getVisibility());   // editing a project

        findInList(rows, R.id.btn_aspect_cinema235).performClick();    // needs all features, not bought
        HostActivity.idle();
        // Picking a paid ratio shows the lock over the buttons.
        assertEquals(View.VISIBLE, screen.getView().findViewById(R.id.container_btn_lock).getVisibility());
        screen.getView().findViewById(R.id.btn_done).performClick();
        HostActivity.idle();
        // Done with a locked choice never reaches the delegate.
        assertEquals(0, events[0]);

        screen.getView().findViewById(R.id.btn_reset).performClick();
        HostActivity.idle();
        // Reset hides the lock again and puts the label back to the 16 : 9 of the given property.
        assertEquals(View.GONE, screen.getView().findViewById(R.id.container_btn_lock).getVisibility());
        // The edits were made on a copy, so the passed object still has its original ratio.
        assertEquals(ProjectProperty.ASPECT_RATIO_WIDE, given.mAspectRatioType);    // the given property is untouched
        assertEquals("16 : 9", text(findInList(rows, R.id.tv_current_aspect_ratio)));

        host.onBackPressed();
        HostActivity.idle();
        assertEquals(1, events[1]);
        // Back reports one cancel and pops the screen, leaving only the album.
        assertEquals(1, host.router.getBackstackSize());
    }
}
