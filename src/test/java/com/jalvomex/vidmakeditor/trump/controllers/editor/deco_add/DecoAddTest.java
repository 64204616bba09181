package com.jalvomex.vidmakeditor.trump.controllers.editor.deco_add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bluelinelabs.conductor.RouterTransaction;
import com.dd.plist.NSDictionary;
import com.jalvomex.vidmakeditor.trump.HostActivity;
import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.controllers.utils.DialogController;
import com.jalvomex.vidmakeditor.trump.editor.deco.decoAdd.DecoTemplateListView;
import com.jalvomex.vidmakeditor.trump.inapp.IAPProduct;
import com.android.providers.media.FolderMediaProvider;
import com.syletia.vimomodule.VimoModuleInfo;
import com.syletia.vimomodule.clip.VisualClip;
import com.syletia.vimomodule.deco.sound.SoundRecordData;
import com.syletia.vimomodule.project.Project;
import com.jalvomex.vidmakeditor.trump.manager.FontManager.FontManager;
import com.syletia.vimomodule.resourceManager.ColorManager2;
import com.syletia.vimomodule.resourceManager.DecoManagerFacade;
import com.syletia.vimomodule.resourceManager.TransitionManager;
import com.syletia.vimomodule.resourceManager.DecoSoundManager2;
import com.syletia.vimoutil.time.CMTime;
import com.syletia.vimoutil.time.CMTimeRange;
import com.syletia.vimoutil.util.CGRect;
import com.syletia.vimoutil.util.RectUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** The add screens on a router in a plain Activity, each with a delegate that records its calls. */
@RunWith(RobolectricTestRunner.class)
public class DecoAddTest {

    private Context context;
    private Project project;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        VimoModuleInfo.context = context;
        IAPProduct.shared().setup(context);
        DecoManagerFacade.setup();
        DecoSoundManager2.shared().setup(context);
        FontManager.shared().setup(context);
        TransitionManager.INSTANCE.setup(context);
        ColorManager2.INSTANCE.setup(context);

        project = Project.createNewWithType("great_video");
        for (int i = 0; i < 2; i++) {
            File photo = new File(context.getCacheDir(), "photo" + i + ".png");
            try (FileOutputStream os = new FileOutputStream(photo)) {
                Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            VisualClip clip = new VisualClip(i, photo.getPath(), "photo");
            project.addClipNoUpdate(clip);
            clip.setRect(RectUtil.rectAspectFill(CGRect.New(0, 0, project.getAspectRatio(), 1), clip.getOrgSize()));
        }
        project.composeDefaultStructure();
        project.beginUpdate();
        project.commitUpdate();
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void soundAddListsPacksAndMyMusicPreviewsAndHandsBackTheSound() throws Exception {
        // my music: one sound file in the media store stand-in's folder
        File music = new File(context.getCacheDir(), "music");
        music.mkdirs();
        copy(new File(DecoSoundManager2.shared().getSoundPath(DecoSoundManager2.shared().getSoundInfoFromName("bgm_calm"))), new File(music, "my song.wav"));
        FolderMediaProvider.setFolder(music);
        Robolectric.setupContentProvider(FolderMediaProvider.class, "media");
        String calmPath = DecoSoundManager2.shared().getSoundPath(DecoSoundManager2.shared().getSoundInfoFromName("bgm_calm"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(calmPath), new ShadowMediaPlayer.MediaInfo(60000, 0));

        SoundAddController sound = new SoundAddController(SoundAddController.SOUND_TYPE_BGM, new SoundAddController.Delegate() {
            @Override public void onComplete(SoundAddController c, String soundKey) { calls.add("complete " + soundKey); }
            @Override public void onCancel(SoundAddController c) { calls.add("cancel"); }
            @Override public void onShowStore(SoundAddController c, String productId) { calls.add("store " + productId); }
        });
        HostActivity host = HostActivity.start(sound);
        View root = sound.getView();
        ViewGroup list = root.findViewById(R.id.recycler_sound);

        // the pack: its name, the licence of its first (paid) sound, and its lock that opens the store
        View header = list.getChildAt(0);
        assertEquals("Basic music", text(header, R.id.tv_pack_name));
        assertEquals("NC", text(header, R.id.tv_license));
        View lock = header.findViewById(R.id.lock_container);
        assertEquals(View.VISIBLE, lock.getVisibility());
        lock.performClick();
        assertEquals("store com.syletia.all_bgm_packs", calls.remove(0));

        // a BY sound: the licence dialog with its reference, and the preview plays; a second tap pauses
        click(item(list, "Calm tune"));
        assertTrue(host.router.getBackstack().get(host.router.getBackstackSize() - 1).controller() instanceof DialogController);
        host.router.popCurrentController();
        HostActivity.idle();
        assertEquals(R.drawable.sound_pause, icon(item(list, "Calm tune")));
        click(item(list, "Calm tune"));
        assertEquals(R.drawable.sound_play, icon(item(list, "Calm tune")));

        // a paid sound shows the lock instead of Done
        click(item(list, "Premium tune"));
        assertEquals(View.VISIBLE, root.findViewById(R.id.btn_lock).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.btn_done).getVisibility());
        click(item(list, "Calm tune"));
        assertEquals(View.VISIBLE, root.findViewById(R.id.btn_done).getVisibility());
        click(root.findViewById(R.id.btn_done));
        assertEquals("complete bgm_calm", calls.remove(0));

        // my music lists the device's sound
        click(root.findViewById(R.id.btn_my_lib));
        assertEquals(context.getString(R.string.editor_sound_my_music), text(list.getChildAt(0), R.id.tv_pack_name));
        assertNotNull(item(list, "my song"));
        click(root.findViewById(R.id.btn_cancel));
        assertEquals("cancel", calls.remove(0));
    }

    @Test
    public void recordingMakesAVoiceDecoFromTheFileUpToTheProjectEnd() throws Exception {
        // the microphone gives half a second of a tone, then nothing
        AtomicInteger fed = new AtomicInteger();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] pcm, int offset, int size, boolean blocking) {
                int n = Math.min(size, 22050 - fed.get());
                if (n <= 0) {
                    try { Thread.sleep(5); } catch (InterruptedException e) { return 0; }
                    return 0;
                }
                for (int i = 0; i < n; i++) pcm[offset + i] = (short) (i % 100 < 50 ? 16000 : -16000);
                fed.addAndGet(n);
                return n;
            }
        });
        SoundRecordData data = new SoundRecordData();
        data.setOrgDuration(CMTime.kCMTimeZero());
        data.setTimeRange(CMTimeRange.Make(seconds(1), CMTime.kCMTimeZero()));
        project.addDeco(data);
        CMTime end = project.getDuration();
        CMTime[] start = {seconds(1)};

        AudioRecordController recorder = new AudioRecordController(100, data, end, new AudioRecordController.Delegate() {
            @Override public CMTime onPrepareRecording(AudioRecordController c, SoundRecordData d) { calls.add("prepare"); return start[0]; }
            @Override public void onStartRecording(AudioRecordController c, SoundRecordData d) { calls.add("start"); }
            @Override public void onStopRecording(AudioRecordController c, SoundRecordData d) { calls.add("stop"); }
            @Override public void onResetRecording(AudioRecordController c, SoundRecordData d) { calls.add("reset"); }
            @Override public void onDecoUpdate(AudioRecordController c, SoundRecordData d) { calls.add("update"); }
            @Override public void onComplete(AudioRecordController c, SoundRecordData d) { calls.add("complete"); }
            @Override public void onCancel(AudioRecordController c, SoundRecordData d) { calls.add("cancel"); }
        });
        HostActivity.start(recorder);
        View root = recorder.getView();

        // nothing recorded: Done does nothing
        click(root.findViewById(R.id.btn_done));
        assertTrue(calls.isEmpty());

        click(root.findViewById(R.id.btn_record));
        assertEquals("[prepare, start, update]", calls.toString());
        waitFor(fed, 22050);
        recorder.updateToTime(seconds(1.4f));
        assertEquals(1.4f, data.getTimeRange().getEnd().getSeconds(), 1e-3);
        assertTrue(((android.widget.ProgressBar) root.findViewById(R.id.view_record_level)).getProgress() > 40);
        click(root.findViewById(R.id.btn_record));
        assertEquals("[prepare, start, update, update, stop]", calls.toString());

        // the deco holds the file: a WAV of the samples given, in the project folder
        File file = new File(data.getSoundPath());
        assertEquals(project.projectFolderPath(), file.getParent());
        assertEquals(44 + 2 * 22050, file.length());
        try (RandomAccessFile wav = new RandomAccessFile(file, "r")) {
            byte[] riff = new byte[4];
            wav.readFully(riff);
            assertEquals("RIFF", new String(riff, "US-ASCII"));
        }
        assertEquals(0.5f, data.getOrgDuration().getSeconds(), 1e-4);
        assertEquals(1f, data.getTimeRange().start.getSeconds(), 1e-4);
        assertEquals(0.5f, data.getTimeRange().duration.getSeconds(), 1e-4);

        // Reset throws the take away
        click(root.findViewById(R.id.btn_reset));
        assertFalse(file.exists());
        assertEquals(0f, data.getTimeRange().duration.getSeconds(), 1e-6);

        // a take 0.2 s before the end keeps 0.2 s; the player's end stops it; Done hands it over
        calls.clear();
        fed.set(0);
        start[0] = CMTime.Sub(end, seconds(0.2f));
        click(root.findViewById(R.id.btn_record));
        waitFor(fed, 22050);
        recorder.finishRecordingEx();
        click(root.findViewById(R.id.btn_done));
        assertEquals("[prepare, start, update, stop, complete]", calls.toString());
        assertEquals(0.2f, data.getOrgDuration().getSeconds(), 1e-3);
        assertEquals(end.getSeconds(), data.getTimeRange().getEnd().getSeconds(), 1e-3);
        assertEquals(44 + 2 * 8820, new File(data.getSoundPath()).length(), 2 * 2);
    }

    @Test
    public void templateListShowsTheTemplatesWithLocksAndReportsThePick() {
        NSDictionary[] picked = {null};
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        DecoTemplateListView view = new DecoTemplateListView(host);
        host.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
        view.setListener((v, info) -> picked[0] = info);
        view.show();
        view.playSwf();
        view.selectedItemAtIndex(1);
        HostActivity.idle();

        ViewGroup list = (ViewGroup) view.getChildAt(0);
        assertEquals(2, list.getChildCount());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.iv_lock_icon).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.iv_lock_icon).getVisibility());   // paid
        list.getChildAt(0).findViewById(R.id.btn_select).performClick();
        assertEquals("template_frame", DecoManagerFacade.getAssetName(picked[0]));

        view.hide();
        HostActivity.idle();
        assertEquals(0, list.getChildCount());
    }

    // ---------------------------------------------------------------------------------------------

    private static CMTime seconds(float s) {
        return CMTime.NewWithSeconds(s);
    }

    private static void click(View v) {
        v.performClick();
        HostActivity.idle();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int icon(View item) {
        return shadowOf(((ImageView) item.findViewById(R.id.iv_play)).getDrawable()).getCreatedFromResId();
    }

    /** The list row showing that sound name. */
    private static View item(ViewGroup list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(R.id.tv_sound_name);
            if (tv != null && tv.getText().toString().equals(name)) return list.getChildAt(i);
        }
        return null;
    }

    private static void waitFor(AtomicInteger fed, int samples) throws InterruptedException {
        for (int i = 0; i < 400 && fed.get() < samples; i++) Thread.sleep(5);
        Thread.sleep(50);
    }

    private static void copy(File from, File to) throws Exception {
        java.nio.file.Files.copy(from.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }
}
