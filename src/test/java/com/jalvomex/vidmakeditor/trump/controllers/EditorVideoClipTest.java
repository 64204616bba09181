package com.jalvomex.vidmakeditor.trump.controllers;

import static com.jalvomex.vidmakeditor.trump.controllers.EditorHarness.click;
import static com.jalvomex.vidmakeditor.trump.controllers.EditorHarness.px;
import static com.jalvomex.vidmakeditor.trump.controllers.EditorHarness.settle;
import static com.jalvomex.vidmakeditor.trump.controllers.EditorHarness.tap;
import static com.jalvomex.vidmakeditor.trump.controllers.EditorHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;

import com.android.providers.media.FolderMediaProvider;
import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.controllers.editor.ComplexPlayerController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.clip_menu.ClipMenuController;
import com.jalvomex.vidmakeditor.trump.controllers.export.ShareController;
import com.jalvomex.vidmakeditor.trump.host.HostMedia;
import com.jalvomex.vidmakeditor.trump.utils.ui.VLHScrollView;
import com.syletia.vimomodule.VimoModuleInfo;
import com.syletia.vimomodule.clip.VisualClip;
import com.syletia.vimomodule.project.Project;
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

/**
 * A video clip of the media folder in a great-video project, opened in the editor and exported as
 * the program does it; the host reads the MP4 for the media framework (host/HostMedia).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostMedia.Extractor.class, HostMedia.Retriever.class, HostMedia.Player.class})
public class EditorVideoClipTest {
    private final Context context = VimoModuleInfo.context;
    private EditorHarness h;
    private String output;

    @Before
    public void setUp() {
        EditorHarness.setUpApp();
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

        // The probe: the size of the video track, the length of the longest track (the AAC one), a sound.
        assertEquals("320x240", (int) video.getOrgSize().width + "x" + (int) video.getOrgSize().height);
        assertEquals(3.064f, video.mOrgDuration.getSeconds(), 1e-4);
        assertTrue(video.canContainAudio());

        h = new EditorHarness(project);
        project = h.project;
        video = project.getVisualClipAtIndex(0);

        // The play-head at 2 s (to the pixel), a tap on the clip: its menu; "To here" ends the clip there in its source.
        VLHScrollView scroll = (VLHScrollView) h.view(R.id.scrollview_timeline);
        scroll.scrollTo(px(2f), 0);
        settle();
        tap((View) h.view(R.id.container_clips).getParent(), scroll.getWidth() / 2 + px(1f));
        ClipMenuController menu = (ClipMenuController) h.top(R.id.container_clip_menu);
        assertSame(video, menu.getVisualClip());
        click(menu.getView().findViewById(R.id.btn_to_now));
        assertEquals(0f, video.getSourceTimeRange().start.getSeconds(), 1e-6);
        assertEquals(2f, video.getSourceTimeRange().duration.getSeconds(), 0.02);

        // The speed submenu's twice the speed: the 2 s of the source play in 1 s.
        click(menu.getView().findViewById(R.id.btn_speed));
        click(h.top(R.id.container_clip_menu).getView().findViewById(R.id.btn_speed2x));
        float seconds = video.mDisplayTimeRange.duration.getSeconds();
        assertEquals(video.getSourceTimeRange().duration.getSeconds() / 2, seconds, 1e-4);
        assertEquals(seconds + 0.5f, project.getDuration().getSeconds(), 1e-4);
        // The editor plays on from the clip; at the end the menu is on the photo, which has no speed.
        ComplexPlayerController player = (ComplexPlayerController) h.top(R.id.container_video);
        waitFor(() -> !player.mIsPlaying);
        assertSame(menu, h.top(R.id.container_clip_menu));
        click(menu.getView().findViewById(R.id.btn_done));

        // Export from the editor; the share screen follows.
        click(h.view(R.id.btn_top_export));
        View options = h.top().getView();
        waitFor(() -> options.findViewById(R.id.container_wait).getVisibility() == View.GONE);
        click(options.findViewById(R.id.btn_export));
        waitFor(() -> h.top() instanceof ShareController);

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

    //endregion
}
