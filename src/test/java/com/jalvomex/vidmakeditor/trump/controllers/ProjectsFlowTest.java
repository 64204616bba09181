package com.jalvomex.vidmakeditor.trump.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bluelinelabs.conductor.RouterTransaction;
import com.jalvomex.vidmakeditor.trump.HostActivity;
import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.album.AlbumController;
import com.jalvomex.vidmakeditor.trump.album.AlbumMediaItem;
import com.jalvomex.vidmakeditor.trump.album.ProjectsAlbumTest;
import com.jalvomex.vidmakeditor.trump.controllers.utils.ProjectHelper;
import com.jalvomex.vidmakeditor.trump.inapp.IAPProduct;
import com.jalvomex.vidmakeditor.trump.utils.ruler_ui.ProjectsRulerTest;
import com.jalvomex.vidmakeditor.trump.utils.ruler_ui.RulerView;
import com.syletia.vimomodule.VimoModuleInfo;
import com.syletia.vimomodule.clip.VisualClip;
import com.syletia.vimomodule.project.Project;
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
import java.util.ArrayList;
import java.util.List;

/** New great-video project: album → project settings → project → loading. */
@RunWith(RobolectricTestRunner.class)
public class ProjectsFlowTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private File[] media;

    @Before
    public void setUp() throws Exception {
        // as the splash screen sets the app up (VimoApplication has set VimoModuleInfo.context)
        IAPProduct.shared().setup(VimoModuleInfo.context);
        ColorManager2.INSTANCE.setup(VimoModuleInfo.context);
        DecoManagerFacade.setup();
        TransitionManager.INSTANCE.setup(VimoModuleInfo.context);
        media = ProjectsAlbumTest.makeMediaFolder(tmp.newFolder("Camera"));
    }

    private static View findInList(RecyclerView list, int id) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v != null) return v;
        }
        throw new AssertionError("no view " + id);
    }

    @Test
    public void pickedPhotosAndSettingsMakeTheProject() throws Exception {
        List<AlbumMediaItem> picked = new ArrayList<>();
        List<ProjectProperty> settings = new ArrayList<>();
        ProjectSettingsController.Delegate settingsDelegate = new ProjectSettingsController.Delegate() {
            @Override public void onComplete(ProjectSettingsController c, ProjectProperty property) { settings.add(property); }
            @Override public void onCancel(ProjectSettingsController c) { }
        };
        AlbumController album = new AlbumController(AlbumController.MENU_SPEC_ALL, true, true, new AlbumController.Delegate() {
            @Override public void onComplete(AlbumController c, List<AlbumMediaItem> items) {
                assertTrue(ProjectHelper.checkItems(items));
                picked.addAll(items);
                VisualClip first = ProjectHelper.createVisualClip(items.get(0));
                c.getRouter().pushController(RouterTransaction.with(new ProjectSettingsController(new ProjectProperty(), 0, 65535,
                        (int) first.getOrgSize().width, (int) first.getOrgSize().height, true, 0, settingsDelegate)));
            }
            @Override public void onCancel(AlbumController c) { }
        });
        HostActivity host = HostActivity.start(album);
        RecyclerView grid = album.getView().findViewById(R.id.recycler_media);
        ProjectsAlbumTest.tap(grid, 3);     // blank tile first, then c.gif, b.png, a.png
        ProjectsAlbumTest.tap(grid, 2);
        album.getView().findViewById(R.id.btn_done).performClick();
        HostActivity.idle();

        ProjectSettingsController screen = (ProjectSettingsController) host.router.getBackstack().get(1).controller();
        RecyclerView rows = screen.getView().findViewById(R.id.recycler_view);
        findInList(rows, R.id.btn_aspect_original).performClick();
        HostActivity.idle();
        assertEquals("4 : 3", text(findInList(rows, R.id.tv_current_aspect_ratio)));    // the first clip's 40 x 30
        findInList(rows, R.id.btn_aspect_square).performClick();
        HostActivity.idle();
        assertEquals("1 : 1", text(findInList(rows, R.id.tv_current_aspect_ratio)));
        ProjectsRulerTest.drag((RulerView) findInList(rows, R.id.ruler_photo_duration),
                20 * 8 * screen.getResources().getDisplayMetrics().density);   // 5 s → 3 s
        screen.getView().findViewById(R.id.btn_done).performClick();
        HostActivity.idle();
        assertEquals(2, host.router.getBackstackSize());    // Done hands back, the caller closes

        ProjectProperty property = settings.get(0);
        assertEquals(ProjectProperty.ASPECT_RATIO_SQUARE, property.mAspectRatioType);
        assertEquals(3f, property.mPhotoDuration.getSeconds(), 1e-4);

        Project project = ProjectHelper.createProject(picked, "great_video", property);
        assertEquals(2, project.getVisualClipList().size());
        assertEquals(media[0].getAbsolutePath(), project.getVisualClipList().get(0).mSourcePath);
        assertEquals(media[1].getAbsolutePath(), project.getVisualClipList().get(1).mSourcePath);
        assertEquals(3f, project.getVisualClipList().get(1).getDuration().getSeconds(), 1e-4);
        assertEquals(1f, project.getAspectRatio(), 1e-4);

        // the loading screen decodes the clips off the UI thread, then lays them out in time
        boolean[] loaded = {false};
        host.router.pushController(RouterTransaction.with(new ProjectLoadingController(project, true, new ProjectLoadingController.Delegate() {
            @Override public void onComplete(ProjectLoadingController c) { loaded[0] = true; }
            @Override public void onCancel(ProjectLoadingController c) { }
        })));
        for (int i = 0; i < 600 && !loaded[0]; i++) {     // up to 30 s on a busy machine
            HostActivity.idle();
            Thread.sleep(50);
        }
        assertTrue(loaded[0]);
        assertEquals(6f, project.getDuration().getSeconds(), 1e-3);
        assertEquals(3f, project.getVisualClipList().get(1).mDisplayTimeRange.start.getSeconds(), 1e-3);
    }

    private static String text(View v) {
        return ((android.widget.TextView) v).getText().toString();
    }

    @Test
    public void paidRatioLocksDoneAndResetAndCancelWorkOnTheCopy() {
        ProjectProperty given = new ProjectProperty();
        int[] events = {0, 0};
        ProjectSettingsController screen = new ProjectSettingsController(given, 1, 3, 10, 10, false, 1, new ProjectSettingsController.Delegate() {
            @Override public void onComplete(ProjectSettingsController c, ProjectProperty property) { events[0]++; }
            @Override public void onCancel(ProjectSettingsController c) { events[1]++; }
        });
        HostActivity host = HostActivity.start(new AlbumController(AlbumController.MENU_SPEC_ALL, true, true, null));
        host.router.pushController(RouterTransaction.with(screen));
        HostActivity.idle();
        RecyclerView rows = screen.getView().findViewById(R.id.recycler_view);
        assertEquals(View.VISIBLE, findInList(rows, R.id.tv_aspect_warning).getVisibility());   // editing a project

        findInList(rows, R.id.btn_aspect_cinema235).performClick();    // needs all features, not bought
        HostActivity.idle();
        assertEquals(View.VISIBLE, screen.getView().findViewById(R.id.container_btn_lock).getVisibility());
        screen.getView().findViewById(R.id.btn_done).performClick();
        HostActivity.idle();
        assertEquals(0, events[0]);

        screen.getView().findViewById(R.id.btn_reset).performClick();
        HostActivity.idle();
        assertEquals(View.GONE, screen.getView().findViewById(R.id.container_btn_lock).getVisibility());
        assertEquals(ProjectProperty.ASPECT_RATIO_WIDE, given.mAspectRatioType);    // the given property is untouched
        assertEquals("16 : 9", text(findInList(rows, R.id.tv_current_aspect_ratio)));

        host.onBackPressed();
        HostActivity.idle();
        assertEquals(1, events[1]);
        assertEquals(1, host.router.getBackstackSize());
    }
}
