/*
 * Exports a one-second project of two photos with a sticker and a background sound, and checks
 * what lands on disk and in the media store. setUp builds the module's global managers, a media
 * content provider backed by the cache folder, and the project. Each test then either drives a
 * generator directly or walks the export screens through the router. Generators call back from
 * other threads, so results go to a synchronized log that waitFor polls while idling the main
 * looper. Every exported path is collected so tearDown can delete it.
 */
package com.jalvomex.vidmakeditor.trump.controllers.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.providers.media.FolderMediaProvider;
import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.RouterTransaction;
import com.bumptech.glide.gifdecoder.GifHeader;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.jalvomex.vidmakeditor.trump.AppConfig;
import com.jalvomex.vidmakeditor.trump.HostActivity;
import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.controllers.EditorHarness;
import com.jalvomex.vidmakeditor.trump.controllers.utils.DialogController;
import com.jalvomex.vidmakeditor.trump.export_ui.ExportInfo;
import com.jalvomex.vidmakeditor.trump.inapp.IAPProduct;
import com.jalvomex.vidmakeditor.trump.manager.FontManager.FontManager;
import com.syletia.vimomodule.VimoModuleInfo;
import com.syletia.vimomodule.deco.DecoHelper;
import com.syletia.vimomodule.deco.Overlay.OverlayDecoData;
import com.syletia.vimomodule.deco.sound.SoundBGMData;
import com.syletia.vimomodule.generator.VLGIFGenerator;
import com.syletia.vimomodule.generator.VLGeneratorListener;
import com.syletia.vimomodule.project.Project;
import com.syletia.vimomodule.resourceManager.ColorManager2;
import com.syletia.vimomodule.resourceManager.DecoManagerFacade;
import com.syletia.vimomodule.resourceManager.DecoSoundManager2;
import com.syletia.vimomodule.resourceManager.TransitionManager;
import com.syletia.vimoutil.time.CMTime;
import com.syletia.vimoutil.time.CMTimeRange;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Export and share of a project of two half-second photos with a sticker and a BY-licensed sound. */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {
    private Context context;
    private Project project;
    /**
     * Synchronized because generator callbacks and progress arrive off the main thread while the
     * test thread reads the list.
     */
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    /**
     * Files written by exports, deleted after each test.
     */
    private final List<String> outputs = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        VimoModuleInfo.context = context;
        DecoManagerFacade.setup();
        FontManager.shared().setup(context);
        TransitionManager.INSTANCE.setup(context);
        ColorManager2.INSTANCE.setup(context);
        DecoSoundManager2.shared().setup(context);
        IAPProduct.shared().setup(context);
        // The provider keeps its files in the cache folder and is registered under the "media"
        // authority, so the app's MediaStore inserts and the test's queries reach it.
        FolderMediaProvider.setFolder(context.getCacheDir());
        Robolectric.setupContentProvider(FolderMediaProvider.class, "media");

        project = Project.createNewWithType("great_video");
        // Each photo lasts 0.5 s, on a nanosecond timescale; two photos make the one-second
        // project that later frame and byte counts rely on.
        project.getProperties().mPhotoDuration = CMTime.NewWithSeconds(0.5f, 1000000000L);
        EditorHarness.twoPhotos(project);

        OverlayDecoData sticker = (OverlayDecoData) DecoHelper.INSTANCE.createDecoDataFromAsset(DecoManagerFacade.assetInfoForName("sticker_circle"));
        // The sticker and the sound both span the project's whole duration, read after the photos
        // are added because the duration depends on them.
        sticker.setTimeRange(CMTimeRange.Make(CMTime.kCMTimeZero(), project.getDuration()));
        sticker.setupInitialActionFrameWithAspectRatio(project.getAspectRatio());
        project.addDeco(sticker);
        SoundBGMData sound = new SoundBGMData();
        // The sound is loaded from its asset info by name; its BY license is what later makes the
        // share screen show credits.
        sound.loadFromAssetInfo(DecoSoundManager2.shared().getSoundInfoFromName("bgm_calm"));
        sound.setTimeRange(CMTimeRange.Make(CMTime.kCMTimeZero(), project.getDuration()));
        project.addDeco(sound);
    }

    /** The media store stand-in lists an export as long as its file exists. */
    @After
    public void tearDown() {
        for (String path : outputs) new File(path).delete();
    }

    @Test
    public void gifExportWritesOneFramePerDelayAtTheChosenSizeAndCancelDeletesThePartialFile() throws Exception {
        // A GIF at the low resolution; updateOutputSize runs after the mode is set to derive
        // mOutputSize from it.
        ExportInfo info = new ExportInfo(project.getAspectRatio());
        info.mMediaFormat = ExportInfo.FORMAT_GIF;
        info.mGIFCurResMode = ExportInfo.RESOLUTION_LOW;
        info.updateOutputSize();
        // The controller starts generating once shown; its delegate reports how it ended.
        VideoGenerationController screen = new VideoGenerationController(project, info, new VideoGenerationController.Delegate() {
            @Override public void onComplete(VideoGenerationController controller) { log.add("complete"); }
            @Override public void onCancel(VideoGenerationController controller) { log.add("cancel"); }
        });
        HostActivity.start(screen);
        // Waits until the delegate has reported, whichever way it ended.
        waitFor(() -> !log.isEmpty());

        // Recorded before the asserts, so a failing assert still leaves the file for tearDown.
        outputs.add(info.mOutputPath);
        assertEquals("[complete]", log.toString());
        assertEquals(100, ((ProgressBar) screen.getView().findViewById(R.id.progress_bar)).getProgress());
        assertEquals("100%", ((TextView) screen.getView().findViewById(R.id.tv_progress_value)).getText().toString());
        GifHeader header = new GifHeaderParser().setData(Files.readAllBytes(new File(info.mOutputPath).toPath())).parseHeader();
        assertEquals(10, header.getNumFrames());         // 1 s at 100 ms a frame
        assertEquals("848x476", header.getWidth() + "x" + header.getHeight());   // 480p at 16:9, width a multiple of 16
        assertEquals(848, (int) info.mOutputSize.width);
        // The finished GIF is also listed in the media store, exactly once, with the GIF MIME
        // type.
        assertEquals(Collections.singletonList(info.mOutputPath), gallery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/gif"));

        // A cancel after the first frame ends as an unsuccessful finish, and the partial file is gone.
        List<Float> progress = Collections.synchronizedList(new ArrayList<>());
        // The cancel run writes to its own file in the cache folder, apart from the first export.
        File out = new File(context.getCacheDir(), "cancel.gif");
        VLGIFGenerator generator = new VLGIFGenerator(project, info.mOutputSize, out.getPath());
        VLGeneratorListener listener = new VLGeneratorListener() {
            @Override public void VimoGenerator_onProgress(float p) {
                progress.add(p);
                // Cancels as soon as any frame is done: progress 0.1 is the first of the ten
                // frames, and nothing later is reported.
                if (p > 0) generator.cancel();
            }
            @Override public void VimoGenerator_onFinish(String path, boolean success) { log.add("finish " + success); }
            @Override public void VimoGenerator_onError(String message) { log.add("error"); }
        };
        // The same listener serves both direct runs and appends after the first export's
        // "complete".
        generator.setListener(listener);
        generator.start();
        waitFor(() -> generator.isCanceled() && log.size() == 2);     // the state is set just before the callback
        assertEquals("[complete, finish false]", log.toString());
        // Cancel removes what had been written.
        assertFalse(out.exists());
        assertEquals("[0.0, 0.1]", progress.toString());

        // A file that cannot be written is an error alone.
        VLGIFGenerator failing = new VLGIFGenerator(project, info.mOutputSize, new File(out, "x.gif").getPath());
        failing.setListener(listener);
        failing.start();
        waitFor(() -> failing.isError() && log.size() == 3);
        // An unwritable file produces an error only, with no finish call.
        assertEquals("[complete, finish false, error]", log.toString());
    }

    @Test
    public void aChosenResolutionOutlastsARotation() throws Exception {
        HostActivity.enableClicks();
        // Built by hand rather than with start, so the test holds the ActivityController it needs
        // to recreate the activity.
        ActivityController<HostActivity> host = Robolectric.buildActivity(HostActivity.class).setup();
        ExportController export = new ExportController(project);
        host.get().router.setRoot(RouterTransaction.with(export));
        HostActivity.idle();
        View screen = export.getView();
        // The wait overlay hides once the screen is ready; the resolution options are used only
        // after that.
        waitFor(() -> screen.findViewById(R.id.container_wait).getVisibility() == View.GONE);
        click(screen, R.id.view_resolution_option);
        click(screen, R.id.resolution_low);

        // Recreating the activity keeps the Conductor controller, so export is the same object;
        // its new view must show no wait overlay and still show Low.
        host.recreate();
        HostActivity.idle();
        assertEquals(View.GONE, export.getView().findViewById(R.id.container_wait).getVisibility());
        assertEquals("Low", text(export.getView(), R.id.tv_current_resolution));
    }

    @Test
    public void videoExportAtTheChosenResolutionThenShareShowsTargetsCreditsAndAFailedUpload() throws Exception {
        HostActivity host = HostActivity.start(new ExportController(project));
        // The export screen is the first controller on the back stack.
        View screen = host.router.getBackstack().get(0).controller().getView();
        waitFor(() -> screen.findViewById(R.id.container_wait).getVisibility() == View.GONE);
        click(screen, R.id.view_resolution_option);
        click(screen, R.id.resolution_low);
        assertEquals("Low", text(screen, R.id.tv_current_resolution));
        // Low gives the same 848x476 output as the low GIF above.
        assertEquals("848x476", text(screen, R.id.tv_resolution_low_value));

        // Without remove-ads an ad screen comes first; the ad stand-in has none, so the export runs.
        click(screen, R.id.btn_export);
        // The export ends with the credits dialog pushed above the share screen, so waiting for it
        // covers the whole export.
        waitFor(() -> top(host) instanceof DialogController);

        List<String> videos = gallery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/mp4");
        outputs.addAll(videos);
        // Its length is 44100 samples × 2 channels × 2 bytes = 176400 bytes, one second of 16-bit
        // stereo.
        assertEquals(1, videos.size());
        // The host's codecs pass their input through, so the file holds the mixed PCM of the whole second.
        assertEquals(44100 * 2 * 2, new File(videos.get(0)).length());

        // The share screen: the credits of the BY sound, shown once and copied to the clipboard.
        ShareController share = (ShareController) host.router.getBackstack().get(1).controller();
        DialogController credits = (DialogController) top(host);
        // The sound's credit line, which must appear both in the dialog's text and on the
        // clipboard.
        String reference = "\"Calm tune\" placeholder tone, CC BY";
        assertTrue(text(credits.getView(), R.id.tv_desc).contains(reference));
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains(reference));
        // The dialog's first button closes it, leaving the share screen on top.
        click(credits.getView(), R.id.btn_1);
        assertTrue(top(host) instanceof ShareController);

        View view = share.getView();
        // The share screen reports the saved video and offers four targets; the e-mail target
        // stays hidden.
        assertEquals(context.getString(R.string.share_save_album_video_success), text(view, R.id.tv_video_saved));
        for (int id : new int[] {R.id.target_instagram, R.id.target_youtube, R.id.target_facebook, R.id.target_others}) {
            assertEquals(View.VISIBLE, view.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, view.findViewById(R.id.target_email).getVisibility());
        // Reaching the share screen counts one share in the app's config.
        assertEquals(1, AppConfig.getIntConfigValue(context, "kAppConfigShareCount", 0));

        // Facebook sign-in is a stand-in that cancels, so the upload fails.
        click(view, R.id.target_facebook);
        // A failed upload shows a dialog titled with the failure text; its first button closes it.
        assertEquals(context.getString(R.string.share_upload_fail), text(top(host).getView(), R.id.tv_title));
        click(top(host).getView(), R.id.btn_1);

        // The preview plays the video and closes back to the share screen.
        click(view, R.id.btn_preview);
        View preview = top(host).getView();
        assertEquals(View.VISIBLE, preview.findViewById(R.id.vv_video).getVisibility());
        assertEquals(View.GONE, preview.findViewById(R.id.iv_photo).getVisibility());
        click(preview, R.id.btn_close);
        assertTrue(top(host) instanceof ShareController);
    }

    //region helpers

    private static Controller top(HostActivity host) {
        // The top controller is the last entry of the router's back stack.
        return host.router.getBackstack().get(host.router.getBackstackSize() - 1).controller();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void click(View root, int id) {
        // performClick, then idle so posted work runs before the caller reads the views.
        root.findViewById(id).performClick();
        HostActivity.idle();
    }

    /** The paths of the gallery's rows of a MIME type. */
    private List<String> gallery(Uri uri, String mimeType) {
        List<String> paths = new ArrayList<>();
        try (Cursor c = context.getContentResolver().query(uri, null, null, null, null)) {
            while (c.moveToNext()) {
                if (mimeType.equals(c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)))) {
                    paths.add(c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)));
                }
            }
        }
        return paths;
    }

    /**
     * Polls the condition for up to 60 s, idling the main looper between 5 ms sleeps so callbacks
     * posted from worker threads run; a timeout fails the test.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // One more idle after the condition holds runs work posted along with the state change
        // that satisfied it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    //endregion
}
