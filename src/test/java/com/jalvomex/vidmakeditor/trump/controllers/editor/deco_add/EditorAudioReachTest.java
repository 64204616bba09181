package com.jalvomex.vidmakeditor.trump.controllers.editor.deco_add;

import static com.jalvomex.vidmakeditor.trump.controllers.EditorHarness.drag;
import static com.jalvomex.vidmakeditor.trump.controllers.EditorHarness.px;
import static com.jalvomex.vidmakeditor.trump.controllers.EditorHarness.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.controllers.EditorHarness;
import com.jalvomex.vidmakeditor.trump.controllers.ProjectListController;
import com.jalvomex.vidmakeditor.trump.editor.deco.Timeline.DecoDurationBase;
import com.jalvomex.vidmakeditor.trump.utils.audio_waveform.AudioWaveformData;
import com.jalvomex.vidmakeditor.trump.utils.audio_waveform.AudioWaveformManager;
import com.syletia.vimomodule.VimoModuleInfo;
import com.syletia.vimomodule.deco.DecoData;
import com.syletia.vimoutil.time.CMTime;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The Audio page of the editor on the launcher's phone screen, with a finger: music added from its
 * column, its volume, move and trim; a voice recorded (the host's microphone gives silence at once,
 * so a take runs to the project's end); split, duplicate and delete from the timeline; undo and
 * redo through all of it; leaving and reopening keeps the sounds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-port")
public class EditorAudioReachTest {
    private EditorHarness h;
    private final List<String> states = new ArrayList<>();

    @Test
    public void soundsAreAddedEditedUndoneAndKeptThroughTheAudioPage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        h = new EditorHarness();
        touch(h.view(R.id.btn_bottom_audio));
        states.add(sounds());

        // Music: the free tune, past its licence note, at the play-head for its 1 s.
        touch(h.decoButton("sound_bgm"));
        touch(shown(h.top(R.id.container_deco_add).getView(), "Calm tune"));
        touch(h.top(R.id.container_deco_add).getView().findViewById(R.id.btn_1));
        touch(h.top(R.id.container_deco_add).getView().findViewById(R.id.btn_done));
        assertEquals("[sound_bgm 0.00-1.00 v1.00]", state());
        assertEquals(1, EditorHarness.count(h.view(R.id.container_deco_timeline), DecoDurationBase.class));

        // Its menu: the volume ruler, then the mover by 2 s and the start handle by 0.5 s.
        touch(h.view(R.id.btn_volume));
        drag(h.top(R.id.container_deco_menu).getView().findViewById(R.id.ruler_value), 60, 0);
        touch(h.top(R.id.container_deco_menu).getView().findViewById(R.id.btn_done));
        String quieter = state();
        assertTrue(quieter, quieter.matches("\\[sound_bgm 0.00-1.00 v0\\.[0-9]+]"));
        String volume = quieter.replaceAll(".* (v\\S+)]", "$1");
        drag(h.view(R.id.btn_mover), px(2), 0);
        assertEquals("[sound_bgm 2.00-3.00 " + volume + "]", state());
        drag(h.view(R.id.left_adjust), px(0.5f), 0);
        assertEquals("[sound_bgm 2.50-3.00 " + volume + "]", state());
        touch(h.view(R.id.btn_done));

        // Voice at the play-head (2.5 s). The play-head reaches the project's end while the harness
        // lets the player run, which stops the take as Stop does.
        touch(h.decoButton("sound_record"));
        View recorder = h.top(R.id.container_deco_add).getView();
        touch(recorder.findViewById(R.id.btn_record));
        assertEquals("00:07.5", ((TextView) recorder.findViewById(R.id.tv_record_time)).getText().toString());
        touch(recorder.findViewById(R.id.btn_done));
        assertEquals("[sound_bgm 2.50-3.00 " + volume + ", sound_record 2.50-10.00 v1.00]", state());

        // Split where the timeline is scrolled to, then the later part is tapped and duplicated,
        // and one of the two is tapped and deleted.
        drag(h.view(R.id.container_clips), -60, 0);
        touch(h.view(R.id.btn_split));
        String split = state();
        assertTrue(split, split.matches(".*, sound_record 2.50-(\\S+) v1.00, sound_record \\1-10.00 v1.00]"));
        DecoData later = Collections.max(h.project.getSoundDecoDataList(), Comparator.comparingDouble(d -> d.getTimeRange().start.getSeconds()));
        touch(bar(later).findViewById(R.id.btn_select));
        menuCommand(R.id.btn_duplicate);
        assertEquals(4, h.project.getSoundDecoDataList().size());
        state();
        touch(bar(later).findViewById(R.id.btn_select));
        menuCommand(R.id.btn_delete);
        assertEquals(split, state());

        // Undo goes back through each state, redo forward again.
        h.undoAndRedo(states, this::sounds);

        touch(h.view(R.id.btn_top_back_h));
        assertTrue(h.top() instanceof ProjectListController);
        h.open();
        assertEquals(states.get(states.size() - 1), sounds());

        // A take recorded, stopped and given up with Cancel leaves no sound, and Voice can be
        // tapped again where it was.
        touch(h.decoButton("sound_record"));
        recorder = h.top(R.id.container_deco_add).getView();
        touch(recorder.findViewById(R.id.btn_record));
        touch(recorder.findViewById(R.id.btn_record));
        touch(recorder.findViewById(R.id.btn_cancel));
        assertEquals(states.get(states.size() - 1), sounds());
        assertTrue(h.decoButton("sound_record").isEnabled());
    }

    @Test
    public void aWaveformAskedForAgainWhenItFailedIsTriedAgain() {
        VimoModuleInfo.context = RuntimeEnvironment.getApplication();
        AudioWaveformManager waveforms = new AudioWaveformManager();
        List<String> heard = new ArrayList<>();
        waveforms.loadWaveform("gone", "/no/such/tune.m4a", CMTime.NewWithSeconds(1), null, new AudioWaveformManager.onLoadCompleteCallback() {
            @Override public void onLoadComplete(AudioWaveformData waveformData) { heard.add("loaded"); }
            @Override public void onLoadFail() {
                heard.add("failed");
                if (heard.size() == 1) waveforms.loadWaveform("gone", "/no/such/tune.m4a", CMTime.NewWithSeconds(1), null, this);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[failed, failed]", heard.toString());
    }

    /**
     * The host keeps the main thread's animation clock (AnimationUtils, a thread-local) from test to
     * test while each test's own clock starts again; read late in this long test (a touch on the
     * deco menu's scrolling command row does), it would hold the next test's scrollers still.
     */
    @After
    public void tearDown() {
        ((ThreadLocal<?>) ReflectionHelpers.getStaticField(AnimationUtils.class, "sAnimationState")).remove();
    }

    /** A command of the deco menu, its row scrolled to it. */
    private void menuCommand(int id) throws InterruptedException {
        View button = h.top(R.id.container_deco_menu).getView().findViewById(id);
        drag((View) button.getParent().getParent(), -200, 0);
        touch(button);
    }

    /** The project's sounds now, kept as the latest state. */
    private String state() {
        states.add(sounds());
        return states.get(states.size() - 1);
    }

    /** The project's sounds as "type start-end volume", sorted. */
    private String sounds() {
        List<String> list = new ArrayList<>();
        for (DecoData deco : h.project.getSoundDecoDataList()) {
            list.add(String.format(Locale.ROOT, "%s %.2f-%.2f v%.2f", deco.type(), deco.getTimeRange().start.getSeconds(),
                    deco.getTimeRange().getEnd().getSeconds(), deco.actionFrameAt(0).mValue));
        }
        list.sort(null);
        return list.toString();
    }

    /** The deco's bar on the timeline. */
    private DecoDurationBase bar(DecoData deco) {
        List<View> found = new ArrayList<>();
        find(h.view(R.id.container_deco_timeline), v -> v instanceof DecoDurationBase && ((DecoDurationBase) v).getDecoData() == deco, found);
        return (DecoDurationBase) found.get(0);
    }

    /** The view in sight that shows the text. */
    private static View shown(View root, String text) {
        return EditorHarness.seen(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    private static void find(View v, java.util.function.Predicate<View> match, List<View> found) {
        if (match.test(v)) found.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), match, found);
        }
    }
}
