/*
 * Builds a composition from two photos, a two-frame GIF and a one-second raw-audio sound, spread
 * over two video tracks and one audio track. It then checks the total length, which item's play
 * unit is ready at sample times, and the PCM the DataDelegate receives as audio is advanced.
 * Robolectric's ShadowMediaExtractor supplies the sound's track and data, so no real decoder is
 * involved. Items are added between beginUpdate and commitUpdate before any query. The composition
 * is released before the renderer is destroyed.
 */
package com.syletia.vimomodule.VMMediaFramework.composition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;

import com.squareup.gifencoder.GifEncoder;
import com.squareup.gifencoder.ImageOptions;
import com.syletia.vimomodule.VMMediaFramework.composition.items.VMMediaItem;
import com.syletia.vimomodule.VMMediaFramework.composition.items.VMVideoItem;
import com.syletia.vimomodule.VMMediaFramework.composition.playUnits.VLPlayUnitAudio;
import com.syletia.vimomodule.VMMediaFramework.composition.playUnits.VLPlayUnitVideo;
import com.syletia.vimomodule.clip.VisualClip;
import com.syletia.vimomodule.deco.sound.SoundRecordData;
import com.syletia.vimomodule.renderer.VideoRendererGL;
import com.syletia.vimomodule.resourceManager.ColorManager2;
import com.syletia.vimomodule.resourceManager.TransitionManager;
import com.syletia.vimomodule.utils.VMMediaHelper;
import com.syletia.vimoutil.time.CMTime;
import com.syletia.vimoutil.time.CMTimeRange;
import com.syletia.vimoutil.util.CGSize;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MediaCompositionTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    static CMTime sec(float s) {
        return CMTime.NewWithSeconds(s, 1000000000L);
    }

    /**
     * Only photos are given a source range, equal to their display length. Other kinds keep the
     * source range the VisualClip constructor sets.
     */
    VisualClip clip(File file, String kind, float start, float duration) {
        VisualClip clip = new VisualClip(0, file.getPath(), kind);
        if (clip.isPhoto()) clip.setSourceTimeRange(CMTimeRange.Make(sec(0), sec(duration)));
        clip.mDisplayTimeRange = CMTimeRange.Make(sec(start), sec(duration));
        return clip;
    }

    /**
     * Two 5 s photos, a 0.4 s GIF and a 1 s sound at 2 s: the composition lasts 10.4 s, the video
     * track's unit plays the item shown at each time, and the sound's PCM arrives while it plays.
     */
    @Test
    public void playsTheItemsOfEachTimeAndLastsToTheLastEnd() throws Exception {
        TransitionManager.INSTANCE.setup(RuntimeEnvironment.getApplication());    // as the splash screen does
        ColorManager2.INSTANCE.setup(RuntimeEnvironment.getApplication());
        File photo1 = tmp.newFile("a.png"), photo2 = tmp.newFile("b.png"), gif = tmp.newFile("c.gif");
        // Sizes 40×30 and 30×40 give one landscape and one portrait photo.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo1);
        ImageIO.write(new BufferedImage(30, 40, BufferedImage.TYPE_INT_RGB), "png", photo2);
        try (FileOutputStream out = new FileOutputStream(gif)) {
            // The GIF has two 4×4 frames of 200 ms each, 0.4 s in all, which matches the 0.4 s
            // given to its clip below.
            GifEncoder encoder = new GifEncoder(out, 4, 4, 0);
            ImageOptions options = new ImageOptions().setDelay(200, TimeUnit.MILLISECONDS);
            encoder.addImage(new int[4][4], options).addImage(new int[4][4], options).finishEncoding();
        }
        File sound = tmp.newFile("voice.raw");
        // 44100 × 4 bytes is one second of 44.1 kHz stereo 16-bit audio, matching the voice's 1 s
        // length.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(sound.getPath()),
                MediaFormat.createAudioFormat("audio/raw", 44100, 2), new byte[44100 * 4]);

        // Placed at 10 s for 0.4 s, the GIF has the latest end of any item at 10.4 s.
        VisualClip gifClip = clip(gif, "gif", 10, 0.4f);
        List<VMMediaItem> items = new ArrayList<>();
        // The list order fixes the indexes used below: 0 is photo1 (0–5 s), 1 is photo2 (5–10 s),
        // 2 is the GIF and 3 is the sound.
        for (VisualClip c : new VisualClip[]{clip(photo1, "photo", 0, 5), clip(photo2, "photo", 5, 5), gifClip}) {
            items.add(VMMediaHelper.createVideoItemFromVisualClip(c, CGSize.CGSizeMake(640, 360)));
        }
        SoundRecordData voice = new SoundRecordData();
        voice.setSoundPath(sound.getPath());
        voice.setOrgDuration(sec(1));
        // The voice plays on the timeline from 2 s to 3 s.
        voice.setTimeRange(CMTimeRange.Make(sec(2), sec(1)));
        items.add(VMMediaHelper.createAudioItemFromSoundDeco(voice));

        VideoRendererGL renderer = new VideoRendererGL(null, CGSize.CGSizeMake(640, 360), 2, 16f / 9f);
        VMMediaCompositionV2 composition = new VMMediaCompositionV2(renderer);
        List<Long> audioPts = new ArrayList<>();
        // A one-element array lets the anonymous delegate add to the total, since captured locals
        // must be effectively final.
        int[] audioBytes = {0};
        composition.setDataDelegate(new VMMediaCompositionV2.DataDelegate() {
            @Override
            public void VMMediaComposition_onReadyVideoFrame(VMMediaCompositionV2 c, CMTime t, List<VLPlayUnitVideo> units) {
            }

            @Override
            public void VMMediaComposition_onReadyAudioData(VMMediaCompositionV2 c, CMTime t, VLPlayUnitAudio unit, ByteBuffer pcm, long pts) {
                // Every audio callback must come from the sound item, the only audio item.
                assertSame(items.get(3), unit.getMediaItem());
                audioPts.add(pts);
                audioBytes[0] += pcm.remaining();
            }
        });
        // With two video tracks, the next assertion checks that every video item found a track.
        composition.addMediaTrack(VMMediaItem.TypeDef.VIDEO_ITEM, "v0");
        composition.addMediaTrack(VMMediaItem.TypeDef.VIDEO_ITEM, "v1");
        composition.addMediaTrack(VMMediaItem.TypeDef.AUDIO_ITEM, "a0");
        composition.beginUpdate();
        composition.addMediaItemList(items);
        composition.commitUpdate();

        // 10.4 s is the GIF's end. The sound ends at 3 s and does not lengthen the composition.
        assertEquals(10.4f, composition.getTotalDuration().getSeconds(), 1e-4f);
        assertTrue(composition.getUnassignedMediaItems(VMMediaItem.TypeDef.VIDEO_ITEM).isEmpty());

        // 4.99 s lies just before photo2 starts at 5 s and must still map to photo1. 10.2 s falls
        // inside the GIF.
        float[] times = {2.5f, 7f, 10.2f, 4.99f};
        int[] expected = {0, 1, 2, 0};
        for (int i = 0; i < times.length; ++i) {
            List<VLPlayUnitVideo> units = composition.playUnitsAtTime(sec(times[i]));
            // There is one unit at each time because no two video items overlap, even though there
            // are two tracks.
            assertEquals("t=" + times[i], 1, units.size());
            assertSame("t=" + times[i], items.get(expected[i]), units.get(0).getMediaItem());
            assertTrue(units.get(0).isReadyState());
        }
        assertEquals(VMVideoItem.SUB_TYPE_GIF, composition.playUnitsAtTime(sec(10.1f)).get(0).getMediaItem().mSubType);

        // At 1.5 s the sound has not started at 2 s, so no PCM is delivered.
        composition.updateAudioToTime(sec(1.5f), true, false);
        assertTrue(audioPts.isEmpty());
        composition.updateAudioToTime(sec(2.5f), true, false);
        // The first pts is 2000000, the sound's 2 s start in microseconds, not the 2.5 s that was
        // requested. The byte total is the full one-second buffer, summed over all callbacks.
        assertEquals(2000000L, (long) audioPts.get(0));
        assertEquals(44100 * 4, audioBytes[0]);

        composition.release();
        renderer.destroy(null);
    }
}
