/*
 * Robolectric tests that put each deco add screen (sticker and label, caption, text, sound, voice
 * recording, template list) in a HostActivity and drive it with clicks, checking what it shows and
 * what its delegate hears. Each delegate appends one string per callback to the shared calls list.
 * Tests usually take entries back with remove(0), so a missing or extra callback fails the next
 * check. setUp prepares the managers and a fresh two-photo project before every test. Screens that
 * work at the play head need editor(time) before layer(...), because layer hands the player field
 * on to the timeline layer.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.deco_add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bluelinelabs.conductor.RouterTransaction;
import com.bluelinelabs.conductor.changehandler.SimpleSwapChangeHandler;
import com.dd.plist.NSDictionary;
import com.jalvomex.vidmakeditor.trump.HostActivity;
import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.controllers.EditorHarness;
import com.jalvomex.vidmakeditor.trump.controllers.editor.ComplexPlayerController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.deco_timeline.DecoLayer2;
import com.jalvomex.vidmakeditor.trump.editor.deco.DecoUXDef;
import com.jalvomex.vidmakeditor.trump.controllers.utils.DialogController;
import com.jalvomex.vidmakeditor.trump.editor.deco.decoAdd.DecoTemplateListView;
import com.jalvomex.vidmakeditor.trump.inapp.IAPProduct;
import com.android.providers.media.FolderMediaProvider;
import com.syletia.vimomodule.VimoModuleInfo;
import com.syletia.vimomodule.base_definitions.VimoModuleConfig;
import com.syletia.vimomodule.deco.DecoData;
import com.syletia.vimomodule.deco.Overlay.label.LabelActorData;
import com.syletia.vimomodule.deco.sound.SoundRecordData;
import com.syletia.vimomodule.project.Project;
import com.jalvomex.vidmakeditor.trump.manager.FontManager.FontManager;
import com.syletia.vimomodule.resourceManager.ColorManager2;
import com.syletia.vimomodule.resourceManager.DecoManagerFacade;
import com.syletia.vimomodule.resourceManager.TransitionManager;
import com.syletia.vimomodule.resourceManager.DecoSoundManager2;
import com.syletia.vimoutil.time.CMTime;
import com.syletia.vimoutil.time.CMTimeRange;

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
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** The add screens on a router in a plain Activity, each with a delegate that records its calls. */
@RunWith(RobolectricTestRunner.class)
public class DecoAddTest {

    /**
     * The Robolectric application; setUp also assigns it to VimoModuleInfo.context before setting
     * up the managers.
     */
    private Context context;
    /**
     * Built anew in setUp from EditorHarness.twoPhotos, so decos added in one test never reach
     * another.
     */
    private Project project;
    /**
     * Assigned only by editor(); it stays null in tests that never call it, and layer() passes
     * whatever it holds to the timeline layer.
     */
    private ComplexPlayerController player;
    /**
     * JUnit makes a new test instance per test method, so this log starts empty in every test;
     * delegates fill it and assertions consume or compare it.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * Sets the module context first, then sets up purchases, decos, sounds, fonts, transitions and
     * colours with that context, and builds the project last.
     */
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

        project = EditorHarness.twoPhotos();
    }

    @After
    public void tearDown() {
        // The recording test installs a static microphone source on ShadowAudioRecord; clearing it
        // here keeps later tests from reading that source.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void stickerAndLabelAddPreviewThePickAtThePlayHeadAndHandItBack() {
        // Play head at 1 s, which is why the sticker handed back starts at 1 s.
        HostActivity host = editor(1);
        // Page 1, slot 0 of the deco UX layer specs; the label screen below uses slot 1 of the
        // same page.
        DecoLayer2 layer = layer(host, 1, 0);
        // A one-element array, because the anonymous delegate can only capture an effectively
        // final local; it holds the last deco handed back.
        DecoData[] picked = {null};
        StickerAddController.Delegate delegate = new StickerAddController.Delegate() {
            @Override public void StickerAddController_onCancel(StickerAddController c) { calls.add("cancel"); }
            @Override public void StickerAddController_onDone(StickerAddController c, DecoData deco, NSDictionary info, boolean playAnim) {
                picked[0] = deco;
                calls.add("done " + DecoManagerFacade.getAssetName(info));
            }
        };
        StickerAddController add = new StickerAddController("sticker", project, player, layer, delegate);
        push(host, add);
        View root = add.getView();
        ViewGroup tags = root.findViewById(R.id.tag_recyclerView);
        ViewGroup grid = root.findViewById(R.id.rv_items);
        // Two tags, with the first tag's items shown when the screen opens.
        assertEquals(2, tags.getChildCount());
        assertEquals(2, grid.getChildCount());     // tag "New": the free circle and the paid star
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.iv_lock_icon).getVisibility());
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.iv_lock_icon).getVisibility());

        // the paid star: Unlock instead of Done, and what it hands on is not available
        click(grid.getChildAt(1).findViewById(R.id.btn_select));
        assertEquals(View.VISIBLE, root.findViewById(R.id.btn_lock).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.btn_done).getVisibility());
        // Unlock still calls onDone, with the paid sticker; the test then checks that this deco
        // reports itself unavailable.
        click(root.findViewById(R.id.btn_lock));
        DecoData star = picked[0];
        assertEquals("done sticker_star", calls.remove(0));
        assertFalse(star.isAvailable());

        // another pick replaces the preview; Done hands over the sticker at the play head
        click(grid.getChildAt(0).findViewById(R.id.btn_select));
        // Selecting the circle drops the star's preview from the project before the circle is
        // previewed.
        assertFalse(project.containsDeco(star));
        click(root.findViewById(R.id.btn_done));
        assertEquals("done sticker_circle", calls.remove(0));
        DecoData circle = picked[0];
        assertEquals("sticker", circle.type());
        assertEquals(1f, circle.getTimeRange().start.getSeconds(), 1e-3);
        // Only a lower bound is checked: the length is at least the module's default deco
        // duration.
        assertTrue(CMTime.Compare(circle.getTimeRange().duration, VimoModuleConfig.DECO_DEF_DURATION_CMTIME) >= 0);
        assertTrue(project.containsDeco(circle));
        // Done leaves the sticker on the timeline layer and on the player, not only in the
        // project.
        assertNotNull(layer.decoDuration(circle));
        assertNotNull(player.findOverlayDeco(circle));

        // a tag narrows the grid; Cancel takes the preview away
        click(tags.getChildAt(1).findViewById(R.id.item_btn));
        // The second tag holds one of the two stickers, so the grid shrinks from 2 rows to 1.
        assertEquals(1, grid.getChildCount());
        click(root.findViewById(R.id.btn_cancel));
        assertEquals("cancel", calls.remove(0));
        assertFalse(project.containsDeco(circle));

        // labels: no tags, and the label comes with the placeholder text
        host.router.popCurrentController();
        StickerAddController labels = new StickerAddController("label", project, player, layer(host, 1, 1), delegate);
        push(host, labels);
        assertEquals(View.GONE, labels.getView().findViewById(R.id.tag_menu_container).getVisibility());
        click(((ViewGroup) labels.getView().findViewById(R.id.rv_items)).getChildAt(0).findViewById(R.id.btn_select));
        click(labels.getView().findViewById(R.id.btn_done));
        assertEquals("done label_box", calls.remove(0));
        // The label's text is the app's placeholder string rather than being empty.
        assertEquals(context.getString(R.string.editor_common_placeholder), ((LabelActorData) picked[0]).getText());
    }

    @Test
    public void captionAddListsPacksLocksThePaidOneAndHandsBackACaption() {
        // Play head at 2 s, so the caption handed back starts at 2 s.
        HostActivity host = editor(2);
        DecoData[] picked = {null};
        DecoCaptionAddController add = new DecoCaptionAddController(project, player, layer(host, 2, 1), new DecoCaptionAddController.Delegate() {
            @Override public void onCancel(DecoCaptionAddController c) { calls.add("cancel"); }
            @Override public void onComplete(DecoCaptionAddController c, DecoData deco, NSDictionary info, boolean doubleTap) {
                picked[0] = deco;
                calls.add("complete " + DecoManagerFacade.getAssetName(info));
            }
            @Override public void onPurchase(DecoCaptionAddController c) { calls.add("purchase"); }
        });
        push(host, add);
        View root = add.getView();
        ViewGroup grid = root.findViewById(R.id.recycler_view);
        // Basic (plain, named), Premium (premium)
        assertEquals(5, grid.getChildCount());
        assertEquals("Basic", text(grid.getChildAt(0), R.id.tv_section_title));
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.iv_lock).getVisibility());
        assertEquals("Premium", text(grid.getChildAt(3), R.id.tv_section_title));
        assertEquals(View.VISIBLE, grid.getChildAt(3).findViewById(R.id.iv_lock).getVisibility());
        click(grid.getChildAt(3));
        assertEquals("purchase", calls.remove(0));

        click(grid.getChildAt(4));
        assertEquals(View.VISIBLE, root.findViewById(R.id.btn_lock).getVisibility());
        click(grid.getChildAt(1));
        assertEquals(View.VISIBLE, root.findViewById(R.id.btn_done).getVisibility());
        click(root.findViewById(R.id.btn_done));
        assertEquals("complete caption_plain", calls.remove(0));
        assertEquals("caption", picked[0].type());
        assertEquals(2f, picked[0].getTimeRange().start.getSeconds(), 1e-3);
        // Captions get 3 s here, starting at the play head.
        assertEquals(3f, picked[0].getTimeRange().duration.getSeconds(), 1e-3);
        // Exactly one caption is in the project, so previewing and then choosing did not leave a
        // second copy behind.
        assertEquals(1, project.decoDataListByType("caption").size());
    }

    @Test
    public void textAddListsTemplatesAndRecentsAndHandsBackATextUpToTheProjectEnd() {
        // Play head 2 s before the project end. With 5 s wanted but only 2 s left, the text is cut
        // to 2 s.
        HostActivity host = editor(project.getDuration().getSeconds() - 2);
        DecoData[] picked = {null};
        DecoTextAddController add = new DecoTextAddController(project, player, layer(host, 2, 0), new DecoTextAddController.Delegate() {
            @Override public void onCancel(DecoTextAddController c) { calls.add("cancel"); }
            @Override public void onComplete(DecoTextAddController c, DecoData deco, NSDictionary info, boolean doubleTap) {
                picked[0] = deco;
                calls.add("complete " + DecoManagerFacade.getAssetName(info));
            }
            @Override public void onPurchase(DecoTextAddController c) { calls.add("purchase"); }
        });
        push(host, add);
        View root = add.getView();
        ViewGroup grid = root.findViewById(R.id.recycler_view);
        // Basic (plain), Styled (outline, paid)
        assertEquals(4, grid.getChildCount());
        assertEquals("Styled", text(grid.getChildAt(2), R.id.tv_section_title));
        assertEquals(View.VISIBLE, grid.getChildAt(2).findViewById(R.id.iv_lock).getVisibility());
        // The plain template's thumbnail has been loaded into its image view.
        assertNotNull(((ImageView) grid.getChildAt(1).findViewById(R.id.iv_thumb)).getDrawable());

        click(grid.getChildAt(3));
        assertEquals(View.VISIBLE, root.findViewById(R.id.btn_lock).getVisibility());
        click(grid.getChildAt(1));
        click(root.findViewById(R.id.btn_done));
        assertEquals("complete text_plain", calls.remove(0));
        assertEquals("text", picked[0].type());
        // five seconds, or up to the project end when that is nearer
        assertEquals(2f, picked[0].getTimeRange().duration.getSeconds(), 1e-3);

        // recents: one section, locked until all features are bought
        click(root.findViewById(R.id.btn_recents));
        // The Recents tab shows a single section headed with the recents string.
        assertEquals(context.getString(R.string.common_recents), text(grid.getChildAt(0), R.id.tv_section_title));
        click(grid.getChildAt(0));
        // The recents section is locked, so tapping it asks for a purchase.
        assertEquals("purchase", calls.remove(0));
        // Switches back to templates; nothing is checked after this tap.
        click(root.findViewById(R.id.btn_templates));
    }

    @Test
    public void soundAddListsPacksAndMyMusicPreviewsAndHandsBackTheSound() throws Exception {
        // my music: one sound file in the media store stand-in's folder
        File music = new File(context.getCacheDir(), "music");
        music.mkdirs();
        copy(new File(DecoSoundManager2.shared().getSoundPath(DecoSoundManager2.shared().getSoundInfoFromName("bgm_calm"))), new File(music, "my song.wav"));
        FolderMediaProvider.setFolder(music);
        Robolectric.setupContentProvider(FolderMediaProvider.class, "media");
        // Registers bgm_calm's path with ShadowMediaPlayer as a 60000 ms clip with no preparation
        // delay, so the shadow player can load the preview.
        String calmPath = DecoSoundManager2.shared().getSoundPath(DecoSoundManager2.shared().getSoundInfoFromName("bgm_calm"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(calmPath), new ShadowMediaPlayer.MediaInfo(60000, 0));

        SoundAddController sound = new SoundAddController(SoundAddController.SOUND_TYPE_BGM, new SoundAddController.Delegate() {
            @Override public void onComplete(SoundAddController c, String soundKey) { calls.add("complete " + soundKey); }
            @Override public void onCancel(SoundAddController c) { calls.add("cancel"); }
            @Override public void onShowStore(SoundAddController c, String productId) { calls.add("store " + productId); }
        });
        // The sound screen is the router's root here, with no player or project under it.
        HostActivity host = HostActivity.start(sound);
        View root = sound.getView();
        ViewGroup list = root.findViewById(R.id.recycler_sound);

        // the pack: its name, the licence of its first (paid) sound, and its lock that opens the store
        View header = list.getChildAt(0);
        // The header shows the pack name and the licence of its first sound, which is the paid
        // one.
        assertEquals("Basic music", text(header, R.id.tv_pack_name));
        assertEquals("NC", text(header, R.id.tv_license));
        View lock = header.findViewById(R.id.lock_container);
        assertEquals(View.VISIBLE, lock.getVisibility());
        lock.performClick();
        // The lock asks for the store with the product that covers all BGM packs.
        assertEquals("store com.syletia.all_bgm_packs", calls.remove(0));

        // a BY sound: the licence dialog with its reference, and the preview plays; a second tap pauses
        click(item(list, "Calm tune"));
        // Tapping a BY-licensed sound first puts a DialogController (the licence note) on top of
        // the backstack.
        assertTrue(host.router.getBackstack().get(host.router.getBackstackSize() - 1).controller() instanceof DialogController);
        // Once the dialog is popped and the looper has idled, the preview is playing, so the row
        // shows the pause icon.
        host.router.popCurrentController();
        HostActivity.idle();
        assertEquals(R.drawable.sound_pause, icon(item(list, "Calm tune")));
        click(item(list, "Calm tune"));
        // A second tap on the same row pauses it, and the row shows the play icon again.
        assertEquals(R.drawable.sound_play, icon(item(list, "Calm tune")));

        // a paid sound shows the lock instead of Done
        click(item(list, "Premium tune"));
        assertEquals(View.VISIBLE, root.findViewById(R.id.btn_lock).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.btn_done).getVisibility());
        // Going back to the free sound swaps Unlock back to Done.
        click(item(list, "Calm tune"));
        assertEquals(View.VISIBLE, root.findViewById(R.id.btn_done).getVisibility());
        click(root.findViewById(R.id.btn_done));
        // The key handed back is the sound's asset name, not a file path.
        assertEquals("complete bgm_calm", calls.remove(0));

        // my music lists the device's sound
        click(root.findViewById(R.id.btn_my_lib));
        // The My Music tab has its own header, titled with the my-music string.
        assertEquals(context.getString(R.string.editor_sound_my_music), text(list.getChildAt(0), R.id.tv_pack_name));
        // The row takes the file's name without its ".wav" extension.
        assertNotNull(item(list, "my song"));
        click(root.findViewById(R.id.btn_cancel));
        assertEquals("cancel", calls.remove(0));
    }

    @Test
    public void recordingMakesAVoiceDecoFromTheFileUpToTheProjectEnd() throws Exception {
        // the microphone gives half a second of a tone, then nothing
        AtomicInteger fed = new AtomicInteger();
        // A fake microphone that hands out 22050 samples in all and then only zeros. Both the 0.5
        // s checks and the file length below follow from 22050 samples at 44100 per second.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] pcm, int offset, int size, boolean blocking) {
                // At most what was asked for and at most what is left, so the total never goes
                // past 22050.
                int n = Math.min(size, 22050 - fed.get());
                if (n <= 0) {
                    // Sleeps briefly before returning zero samples, so the reader does not spin
                    // while waiting for more.
                    try { Thread.sleep(5); } catch (InterruptedException e) { return 0; }
                    return 0;
                }
                // A square wave with a 100-sample period, 50 samples at +16000 and then 50 at
                // -16000, so the level meter has something loud to show.
                for (int i = 0; i < n; i++) pcm[offset + i] = (short) (i % 100 < 50 ? 16000 : -16000);
                fed.addAndGet(n);
                return n;
            }
        });
        // An empty voice deco at 1 s with zero length, added to the project before the controller
        // gets it; recording fills in its file and lengths.
        SoundRecordData data = new SoundRecordData();
        data.setOrgDuration(CMTime.kCMTimeZero());
        data.setTimeRange(CMTimeRange.Make(seconds(1), CMTime.kCMTimeZero()));
        project.addDeco(data);
        // The project end is given to the controller as the limit no take may pass.
        CMTime end = project.getDuration();
        // An array so that onPrepareRecording returns a start the test can move later (end − 0.2 s
        // for the second take).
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
        // With nothing recorded, Done makes no callback at all.
        assertTrue(calls.isEmpty());

        click(root.findViewById(R.id.btn_record));
        assertEquals("[prepare, start, update]", calls.toString());
        // Waits until the whole tone has been read, so the take holds all 22050 samples.
        waitFor(fed, 22050);
        // While a take runs, updateToTime stretches the deco's end to the time given, here 1.4 s.
        recorder.updateToTime(seconds(1.4f));
        assertEquals(1.4f, data.getTimeRange().getEnd().getSeconds(), 1e-3);
        assertTrue(((android.widget.ProgressBar) root.findViewById(R.id.view_record_level)).getProgress() > 40);
        click(root.findViewById(R.id.btn_record));
        // Stopping adds two more updates and then stop.
        assertEquals("[prepare, start, update, update, update, stop]", calls.toString());

        // the deco holds the file: a WAV of the samples given, in the project folder
        File file = new File(data.getSoundPath());
        assertEquals(project.projectFolderPath(), file.getParent());
        // 44 header bytes plus 2 bytes per 16-bit sample: 44 + 2 × 22050 = 44144 bytes.
        assertEquals(44 + 2 * 22050, file.length());
        try (RandomAccessFile wav = new RandomAccessFile(file, "r")) {
            byte[] riff = new byte[4];
            wav.readFully(riff);
            assertEquals("RIFF", new String(riff, "US-ASCII"));
        }
        // After the stop, the lengths come from the file (0.5 s) rather than the 1.4 s end reached
        // during the take, and the start stays at 1 s.
        assertEquals(0.5f, data.getOrgDuration().getSeconds(), 1e-4);
        assertEquals(1f, data.getTimeRange().start.getSeconds(), 1e-4);
        assertEquals(0.5f, data.getTimeRange().duration.getSeconds(), 1e-4);

        // Reset throws the take away; the timeline is told of both lengths
        click(root.findViewById(R.id.btn_reset));
        // Reset sends an update and then reset, deletes the file and sets the deco's length back
        // to 0.
        assertEquals("[prepare, start, update, update, update, stop, update, reset]", calls.toString());
        assertFalse(file.exists());
        assertEquals(0f, data.getTimeRange().duration.getSeconds(), 1e-6);

        // a take 0.2 s before the end keeps 0.2 s; the player's end stops it; Done hands it over
        calls.clear();
        fed.set(0);
        // The second take starts 0.2 s before the end, although the microphone again feeds 0.5 s.
        start[0] = CMTime.Sub(end, seconds(0.2f));
        click(root.findViewById(R.id.btn_record));
        waitFor(fed, 22050);
        // Ends the take the way the player reaching its end does, which gives stop without a
        // Record tap.
        recorder.finishRecordingEx();
        click(root.findViewById(R.id.btn_done));
        assertEquals("[prepare, start, update, update, stop, complete]", calls.toString());
        // Only 0.2 s is kept, so the file holds 0.2 × 44100 = 8820 samples. The tolerance of 4
        // bytes allows two samples either way.
        assertEquals(0.2f, data.getOrgDuration().getSeconds(), 1e-3);
        assertEquals(end.getSeconds(), data.getTimeRange().getEnd().getSeconds(), 1e-3);
        assertEquals(44 + 2 * 8820, new File(data.getSoundPath()).length(), 2 * 2);

        // Cancel during a take stops it first, so the editor hears of the stop (and unlocks)
        click(root.findViewById(R.id.btn_reset));
        calls.clear();
        click(root.findViewById(R.id.btn_record));
        // Cancel in the middle of a take still sends stop before cancel.
        click(root.findViewById(R.id.btn_cancel));
        assertEquals("[prepare, start, update, update, stop, cancel]", calls.toString());
    }

    @Test
    public void templateListShowsTheTemplatesWithLocksAndReportsThePick() {
        NSDictionary[] picked = {null};
        // A bare HostActivity with the list view as its content; no router push is involved.
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        DecoTemplateListView view = new DecoTemplateListView(host);
        // Full width and a fixed 300 px height, so the list has room to lay out its rows.
        host.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
        view.setListener((v, info) -> picked[0] = info);
        // Shows the list, starts its animations and selects index 1, then idles so the rows are
        // laid out before they are read.
        view.show();
        view.playSwf();
        view.selectedItemAtIndex(1);
        HostActivity.idle();

        // The list is the view's first child.
        ViewGroup list = (ViewGroup) view.getChildAt(0);
        assertEquals(2, list.getChildCount());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.iv_lock_icon).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.iv_lock_icon).getVisibility());   // paid
        // Tapping the free row reports its info dictionary, whose asset name is template_frame.
        list.getChildAt(0).findViewById(R.id.btn_select).performClick();
        assertEquals("template_frame", DecoManagerFacade.getAssetName(picked[0]));

        view.hide();
        HostActivity.idle();
        // Hiding empties the list.
        assertEquals(0, list.getChildCount());
    }

    // ---------------------------------------------------------------------------------------------

    /** The editor's part the add screens lean on: the player on the project at that time. */
    private HostActivity editor(float time) {
        // A player on the project whose delegate ignores every event; the third argument is null.
        player = new ComplexPlayerController(project, new ComplexPlayerController.Delegate() {
            @Override public void ComplexPlayer_onReady(ComplexPlayerController c) { }
            @Override public void ComplexPlayer_onUpdateTime(ComplexPlayerController c, CMTime t) { }
            @Override public void ComplexPlayer_onEOS(ComplexPlayerController c) { }
            @Override public void ComplexPlayer_willFinish(ComplexPlayerController c) { }
            @Override public void ComplexPlayer_didStop() { }
        }, null);
        HostActivity host = HostActivity.start(player);
        // Running queued work after start and again after the seek means the screens later read
        // the play head at the time asked for.
        sync();
        player.seekToTime(seconds(time), null);
        sync();
        return host;
    }

    /** The timeline layer of that page and slot. */
    private DecoLayer2 layer(HostActivity host, int page, int slot) {
        DecoLayer2 layer = new DecoLayer2(host);
        // Takes the spec at index slot from the page's layer specs, then gives the layer the
        // project and the player from editor().
        layer.applyDecoSpec(page, DecoUXDef.getLayerSpecForPage(page)[slot]);
        layer.setProject(project);
        layer.setPlayer(player);
        return layer;
    }

    /** Pushed over the player, which stays in view as in the editor. */
    private static void push(HostActivity host, com.bluelinelabs.conductor.Controller add) {
        // SimpleSwapChangeHandler(false) does not remove the old view on push, which keeps the
        // player's view in the hierarchy under the add screen.
        host.router.pushController(RouterTransaction.with(add).pushChangeHandler(new SimpleSwapChangeHandler(false)));
        HostActivity.idle();
    }

    /** Runs the player thread's due work, then the main looper's. */
    private static void sync() {
        // Looks through every live thread for a HandlerThread named ComplexPlayer and idles its
        // looper's shadow. If there is none, only the main looper is run.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof HandlerThread && "ComplexPlayer".equals(t.getName()) && t.isAlive()) {
                shadowOf(((HandlerThread) t).getLooper()).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static CMTime seconds(float s) {
        return CMTime.NewWithSeconds(s);
    }

    /**
     * Each click is followed by HostActivity.idle, so checks right after it see what the click
     * caused.
     */
    private static void click(View v) {
        v.performClick();
        HostActivity.idle();
    }

    /**
     * Throws if the id is missing or is not a TextView.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * The resource id the play/pause drawable was made from, compared with R.drawable ids.
     */
    private static int icon(View item) {
        return shadowOf(((ImageView) item.findViewById(R.id.iv_play)).getDrawable()).getCreatedFromResId();
    }

    /** The list row showing that sound name. */
    private static View item(ViewGroup list, String name) {
        // Returns the first row whose sound-name view shows exactly that text. Rows without that
        // view, such as pack headers, are skipped. If no row matches, it returns null and the
        // caller's click throws.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(R.id.tv_sound_name);
            if (tv != null && tv.getText().toString().equals(name)) return list.getChildAt(i);
        }
        return null;
    }

    private static void waitFor(AtomicInteger fed, int samples) throws InterruptedException {
        // Polls every 5 ms for at most 400 rounds (about 2 s), then waits another 50 ms either
        // way. If the count is never reached, the failure shows up in the assertions that follow.
        for (int i = 0; i < 400 && fed.get() < samples; i++) Thread.sleep(5);
        Thread.sleep(50);
    }

    private static void copy(File from, File to) throws Exception {
        // REPLACE_EXISTING lets the copy run even when the target file is already in the cache
        // folder.
        java.nio.file.Files.copy(from.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }
}
