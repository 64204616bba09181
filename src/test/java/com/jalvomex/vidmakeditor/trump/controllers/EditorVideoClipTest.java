package com.jalvomex.vidmakeditor.trump.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.providers.media.FolderMediaProvider;
import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.RouterTransaction;
import com.jalvomex.vidmakeditor.trump.HostActivity;
import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.controllers.editor.ComplexPlayerController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.clip_menu.ClipMenuController;
import com.jalvomex.vidmakeditor.trump.controllers.export.ShareController;
import com.jalvomex.vidmakeditor.trump.host.HostMedia;
import com.jalvomex.vidmakeditor.trump.inapp.IAPProduct;
import com.jalvomex.vidmakeditor.trump.manager.FontManager.FontManager;
import com.jalvomex.vidmakeditor.trump.utils.ui.VLHScrollView;
import com.syletia.vimomodule.VimoModuleInfo;
import com.syletia.vimomodule.clip.VisualClip;
import com.syletia.vimomodule.conveter.TimePixelConverter;
import com.syletia.vimomodule.project.Project;
import com.syletia.vimomodule.project.ProjectManager;
import com.syletia.vimomodule.resourceManager.ColorManager2;
import com.syletia.vimomodule.resourceManager.DecoManagerFacade;
import com.syletia.vimomodule.resourceManager.DecoSoundManager2;
import com.syletia.vimomodule.resourceManager.TransitionManager;
import com.syletia.vimoutil.time.CMTime;
import com.syletia.vimoutil.util.CGRect;
import com.syletia.vimoutil.util.RectUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * A video clip of the media folder in a great-video project, opened in the editor and exported as
 * the program does it; the host reads the MP4 for the media framework (host/HostMedia).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostMedia.Extractor.class, HostMedia.Retriever.class, HostMedia.Player.class})
public class EditorVideoClipTest {
    private final Context context = VimoModuleInfo.context;
    private HostActivity host;
    private GreatVideoEditorController editor;
    private String output;

    @Before
    public void setUp() {
        // as the splash screen sets the app up
        IAPProduct.shared().setup(context);
        FontManager.shared().setup(context);
        TransitionManager.INSTANCE.setup(context);
        DecoSoundManager2.shared().setup(context);
        ColorManager2.INSTANCE.setup(context);
        DecoManagerFacade.setup();
        FolderMediaProvider.setFolder(context.getCacheDir());
        Robolectric.setupContentProvider(FolderMediaProvider.class, "media");
    }

    /** The media store stand-in lists an export as long as its file exists. */
    @After
    public void tearDown() {
        if (output != null) new File(output).delete();
    }

    @Test
    public void theVideoIsReadTrimmedInItsSourceSpedUpAndExportedWithItsSound() throws Exception {
        // The album hands the picked video and a photo to the new project.
        File photo = new File(context.getFilesDir(), "photo.png");
        try (FileOutputStream os = new FileOutputStream(photo)) {
            Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        Project project = Project.createNewWithType("great_video");
        project.getProperties().mPhotoDuration = CMTime.NewWithSeconds(0.5f, 1000000000L);
        VisualClip video = new VisualClip(1, new File("src/test/resources/media/Camera/tone.mp4").getAbsolutePath(), "video");
        project.addClipNoUpdate(video);
        project.addClipNoUpdate(new VisualClip(2, photo.getPath(), "photo"));
        for (VisualClip clip : project.getVisualClipList()) {
            clip.setRect(RectUtil.rectAspectFill(CGRect.New(0, 0, project.getAspectRatio(), 1), clip.getOrgSize()));
        }
        project.composeDefaultStructure();
        project.beginUpdate();
        project.commitUpdate();
        ProjectManager.shared().updateProject(project, null);

        // The probe: the size of the video track, the length of the longest track (the AAC one), a sound.
        assertEquals("320x240", (int) video.getOrgSize().width + "x" + (int) video.getOrgSize().height);
        assertEquals(3.064f, video.mOrgDuration.getSeconds(), 1e-4);
        assertTrue(video.canContainAudio());

        host = HostActivity.start(new ProjectListController());
        ProjectLoadHelper.INSTANCE.load(project.getName(), context, () -> { });
        waitFor(() -> top() instanceof GreatVideoEditorController && top().getView() != null
                && top().getView().findViewById(R.id.container_wait).getVisibility() == View.GONE);
        editor = (GreatVideoEditorController) top();
        project = ((ComplexPlayerController) top(R.id.container_video)).mProject;
        video = project.getVisualClipAtIndex(0);

        // The play-head at 2 s (to the pixel), a tap on the clip: its menu; "To here" ends the clip there in its source.
        VLHScrollView scroll = (VLHScrollView) view(R.id.scrollview_timeline);
        scroll.scrollTo(px(2f), 0);
        settle();
        tap((View) view(R.id.container_clips).getParent(), scroll.getWidth() / 2 + px(1f));
        ClipMenuController menu = (ClipMenuController) top(R.id.container_clip_menu);
        assertSame(video, menu.getVisualClip());
        click(menu.getView().findViewById(R.id.btn_to_now));
        assertEquals(0f, video.getSourceTimeRange().start.getSeconds(), 1e-6);
        assertEquals(2f, video.getSourceTimeRange().duration.getSeconds(), 0.02);

        // The speed submenu's twice the speed: the 2 s of the source play in 1 s.
        click(menu.getView().findViewById(R.id.btn_speed));
        click(top(R.id.container_clip_menu).getView().findViewById(R.id.btn_speed2x));
        float seconds = video.mDisplayTimeRange.duration.getSeconds();
        assertEquals(video.getSourceTimeRange().duration.getSeconds() / 2, seconds, 1e-4);
        assertEquals(seconds + 0.5f, project.getDuration().getSeconds(), 1e-4);
        // The editor plays on from the clip; at the end the menu is on the photo, which has no speed.
        ComplexPlayerController player = (ComplexPlayerController) top(R.id.container_video);
        waitFor(() -> !player.mIsPlaying);
        assertSame(menu, top(R.id.container_clip_menu));
        click(menu.getView().findViewById(R.id.btn_done));

        // Export from the editor; the share screen follows.
        click(view(R.id.btn_top_export));
        View options = top().getView();
        waitFor(() -> options.findViewById(R.id.container_wait).getVisibility() == View.GONE);
        click(options.findViewById(R.id.btn_export));
        waitFor(() -> top() instanceof ShareController);

        // The host's codecs pass their input through, so the file holds the 44.1 kHz stereo mix: the
        // clip's sound, as its extractor handed it, in the clip's time, then the photo's silent half second.
        output = exported();
        ShortBuffer mix = ByteBuffer.wrap(Files.readAllBytes(new File(output).toPath())).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        assertEquals(project.getDuration().getSeconds() * 44100 * 2, mix.limit(), 2);
        int clipEnd = Math.round(seconds * 44100) * 2, clipSound = 0, photoSound = 0;
        for (int i = 0; i < mix.limit(); i++) {
            if (mix.get(i) != 0 && i < clipEnd) clipSound++;
            if (mix.get(i) != 0 && i >= clipEnd) photoSound++;
        }
        assertTrue("clip samples " + clipSound, clipSound > 0);
        assertEquals(0, photoSound);
    }

    //region helpers

    /** The one video the gallery lists. */
    private String exported() {
        try (Cursor c = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            return c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
        }
    }

    private Controller top() {
        return host.router.getBackstack().get(host.router.getBackstackSize() - 1).controller();
    }

    /** The top controller of the editor's child router in that container. */
    private Controller top(int containerId) {
        List<RouterTransaction> stack = editor.getChildRouter((ViewGroup) view(containerId)).getBackstack();
        return stack.get(stack.size() - 1).controller();
    }

    private View view(int id) {
        return editor.getView().findViewById(id);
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

    /** Runs the player thread's due work, then the main looper's, until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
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
