/*
 * Builds a one-photo motion-photo project on disk, opens it through the project list, and drives
 * the editor's sticker, template, paid-check and export screens as a user would. Project content
 * is checked through the editor's own project instance, and exported output through the media
 * provider registered here. Controllers are reached through top(), which reads the host router's
 * backstack, so each step waits until the expected controller is on top.
 */
package com.jalvomex.vidmakeditor.trump.controllers;

import static com.jalvomex.vidmakeditor.trump.controllers.EditorHarness.click;
import static com.jalvomex.vidmakeditor.trump.controllers.EditorHarness.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.providers.media.FolderMediaProvider;
import com.bluelinelabs.conductor.Controller;
import com.bumptech.glide.gifdecoder.GifHeader;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.jalvomex.vidmakeditor.trump.HostActivity;
import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.controllers.export.ShareController;
import com.jalvomex.vidmakeditor.trump.utils.ruler_ui.ProjectsRulerTest;
import com.jalvomex.vidmakeditor.trump.utils.ruler_ui.RulerView;
import com.syletia.vimomodule.VimoModuleInfo;
import com.syletia.vimomodule.clip.VisualClip;
import com.syletia.vimomodule.deco.DecoData;
import com.syletia.vimomodule.project.Project;
import com.syletia.vimomodule.project.ProjectManager;
import com.syletia.vimoutil.util.CGRect;
import com.syletia.vimoutil.util.RectUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The motion-photo editor on a saved one-photo project, opened from the project list. */
@RunWith(RobolectricTestRunner.class)
public class EditorMotionPhotoTest {
    /**
     * Set when the activity starts; top() reads its router, so top() cannot be called before that.
     */
    private HostActivity host;

    @Test
    public void stickersAndATemplateLoopOverThePhotoAndExportAsGifPassesThePaidCheck() throws Exception {
        Context context = VimoModuleInfo.context;
        EditorHarness.setUpApp();
        FolderMediaProvider.setFolder(context.getCacheDir());
        // Registering the folder-backed provider under the "media" authority makes the MediaStore
        // query below resolve to files in the cache folder.
        Robolectric.setupContentProvider(FolderMediaProvider.class, "media");
        Project project = Project.createNewWithType("motion_photo");
        project.getProperties().mAspectRatioType = 3;
        File photo = new File(context.getFilesDir(), "photo.png");
        try (FileOutputStream os = new FileOutputStream(photo)) {
            // A 160x90 bitmap, so 16:9; PNG is lossless, so the quality argument has no effect.
            Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        VisualClip clip = new VisualClip(0, photo.getPath(), "photo");
        project.addClipNoUpdate(clip);
        // Aspect-fills the clip into a frame as wide as the project's aspect ratio and one unit
        // high.
        clip.setRect(RectUtil.rectAspectFill(CGRect.New(0, 0, project.getAspectRatio(), 1), clip.getOrgSize()));
        project.composeDefaultStructure();
        // The project must be saved before the list can load it by name.
        ProjectManager.shared().updateProject(project, null);

        host = HostActivity.start(new ProjectListController());
        ProjectLoadHelper.INSTANCE.load(project.getName(), context, () -> { });
        // The editor's view must exist before any of its children are looked up.
        waitFor(() -> top() instanceof MotionPhotoEditorController && top().getView() != null);
        View editor = top().getView();
        // Later assertions read this instance, held by the player controller on the video
        // container's child router, rather than the project built above.
        project = ((com.jalvomex.vidmakeditor.trump.controllers.editor.ComplexPlayerController)
                top().getChildRouter((ViewGroup) editor.findViewById(R.id.container_video)).getBackstack().get(0).controller()).mProject;

        // A sticker, then two templates: the second replaces the first; each spans the whole 10 s loop.
        RecyclerView stickers = editor.findViewById(R.id.view_sticker_list).findViewById(R.id.rv_items);
        click(stickers.getChildAt(0).findViewById(R.id.btn_select));
        click(editor.findViewById(R.id.btn_templates));
        RecyclerView templates = (RecyclerView) ((ViewGroup) ((ViewGroup) editor.findViewById(R.id.view_template_list)).getChildAt(0)).getChildAt(0);
        click(templates.getChildAt(0).findViewById(R.id.btn_select));
        click(templates.getChildAt(1).findViewById(R.id.btn_select));
        // Two templates were picked, yet only one template entry remains.
        assertEquals("[sticker 10.0, template 10.0]", decos(project));

        // The second template is paid: the export asks first, and removing the paid items lets it go on.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.iv_top_export_lock).getVisibility());
        click(editor.findViewById(R.id.btn_export));
        // The button on the screen now on top removes the paid items, as the next assertion shows.
        click(top().getView().findViewById(R.id.btn_2));
        assertEquals("[sticker 10.0]", decos(project));
        assertEquals(View.GONE, editor.findViewById(R.id.iv_top_export_lock).getVisibility());
        // With the lock gone, export opens the export screen instead of asking again.
        click(editor.findViewById(R.id.btn_export));

        // The export screen: GIF, low resolution, 1 s, then export; the share screen follows with the file written.
        View export = top().getView();
        // Options can only be set once the wait overlay is hidden.
        waitFor(() -> export.findViewById(R.id.container_wait).getVisibility() == View.GONE);
        click(export.findViewById(R.id.btn_format_gif));
        click(export.findViewById(R.id.view_resolution_option));
        click(export.findViewById(R.id.resolution_low));
        RulerView duration = export.findViewById(R.id.ruler_duration);
        // The drag distance scales with screen density, so it covers the same distance in dp on
        // any configuration.
        ProjectsRulerTest.drag(duration, 30 * 8 * duration.getResources().getDisplayMetrics().density);
        // Only the first three characters are compared, so any suffix on the label is ignored.
        assertEquals("1.0", ((TextView) export.findViewById(R.id.tv_current_time)).getText().toString().substring(0, 3));
        click(export.findViewById(R.id.btn_export));
        waitFor(() -> top() instanceof ShareController);
        String path = null;
        // Every image row is scanned, and when several are GIFs the last one's path is kept.
        try (Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            while (c.moveToNext()) {
                if ("image/gif".equals(c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)))) {
                    path = c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                }
            }
        }
        // Only the header is parsed, which is enough to get the frame count.
        GifHeader header = new GifHeaderParser().setData(Files.readAllBytes(new File(path).toPath())).parseHeader();
        assertEquals(10, header.getNumFrames());    // 1 s at 100 ms a frame
        // Deleting the file keeps it out of the provider's listing for later tests.
        new File(path).delete();
    }

    /**
     * Renders each overlay deco as its type and duration in seconds; for example, one full-loop
     * sticker gives "[sticker 10.0]".
     */
    private static String decos(Project project) {
        List<String> decos = new ArrayList<>();
        for (DecoData deco : project.getOverlayDecoDataList()) {
            decos.add(deco.type() + " " + deco.getTimeRange().duration.getSeconds());
        }
        return decos.toString();
    }

    private Controller top() {
        // The controller on top is the last backstack entry; with an empty backstack the get call
        // throws.
        return host.router.getBackstack().get(host.router.getBackstackSize() - 1).controller();
    }
}
