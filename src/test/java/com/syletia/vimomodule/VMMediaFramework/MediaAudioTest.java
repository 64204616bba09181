/*
 * Tests the audio path in two parts: PCM buffers placed on a sample-frame timeline are mixed with
 * gains and read back, and a one-second tone is converted from mono to stereo and time-stretched
 * through Sonic2. pcm16 builds the 16-bit byte input for both tests.
 */
package com.syletia.vimomodule.VMMediaFramework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syletia.vimomodule.utils.Sonic2;
import com.syletia.vimoutil.time.CMTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaAudioTest {

    /**
     * Packs each sample as two bytes, low byte first, so one short becomes one 2-byte slot and a
     * stereo frame takes 4 bytes.
     */
    static byte[] pcm16(short... samples) {
        byte[] out = new byte[samples.length * 2];
        for (int i = 0; i < samples.length; ++i) {
            out[2 * i] = (byte) samples[i];
            out[2 * i + 1] = (byte) (samples[i] >> 8);
        }
        return out;
    }

    /** Two stereo items mix with their gains into the right frames, clamped to 16 bits. */
    @Test
    public void mixesBuffersWithGainsAndClamps() {
        int rate = 44100;
        // 1.5 s at 44100 frames per second is 1.5 × 44100 = 66150 frames.
        int startATU = VMAudioUtil.CMTimeToATU(CMTime.NewWithSeconds(1.5f, 1000000000L), rate);
        assertEquals(66150, startATU);

        // The test's expectations show that a covers 3 frames from startATU and b starts one frame
        // later. Channel data is interleaved, 4 bytes per frame.
        VMAudioPCMBuffer a = new VMAudioPCMBuffer(1024, 2, startATU, 3);
        VMAudioPCMBuffer b = new VMAudioPCMBuffer(1024, 2, startATU + 1, 10);
        byte[] aData = pcm16((short) 1000, (short) -1000, (short) 30000, (short) -30000, (short) 200, (short) 200,
                (short) 7, (short) 7);  // the 4th frame lies past atuCount and is dropped
        // Five bytes end inside the second frame, so the buffer has to join the partial frame with
        // the start of the next addData call.
        a.addData(aData, 5);            // split mid-frame on purpose
        a.addData(java.util.Arrays.copyOfRange(aData, 5, aData.length), aData.length - 5);
        b.addData(pcm16((short) 20000, (short) -20000, (short) 100, (short) 100), 8);

        // The array holds 4 stereo frames and must start zeroed, because accInterval adds into
        // what is already there.
        short[] mix = new short[8];
        a.accInterval(mix, startATU, 4, 0.5f);
        b.accInterval(mix, startATU, 4, 2.0f);
        // Frame 0 is a only: 1000 × 0.5 = 500. Frame 1 is 15000 + 40000 = 55000, which clamps to
        // 32767, and −55000 clamps to −32768. Frame 2 is 100 + 200 = 300. Frame 3 is 0 because
        // neither buffer reaches it.
        assertArrayEquals(new short[]{500, -500, 32767, -32768, 300, 300, 0, 0}, mix);

        short[] read = new short[8];
        // The return value counts all 4 requested frames × 2 channels, even though only two frames
        // overlap a. The tail is zero-filled, and reading applies no gain.
        assertEquals(8, a.readInterval(read, startATU + 1, 4));
        assertArrayEquals(new short[]{30000, -30000, 200, 200, 0, 0, 0, 0}, read);
        // A range that starts past a's last frame yields 0.
        assertEquals(0, a.readInterval(read, startATU + 5, 2));
    }

    /** Stereo PCM at 2x speed through Sonic2 comes out with half the frames, mono-to-stereo doubled. */
    @Test
    public void sonic2AtDoubleSpeedHalvesTheFrames() {
        int rate = 44100, frames = rate;  // one second of a 440 Hz tone
        short[] mono = new short[frames];
        for (int i = 0; i < frames; ++i) mono[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate));
        byte[] stereo = new byte[frames * 4];
        // One mono frame of 2 bytes becomes one stereo frame of 4 bytes, so the expected return is
        // frames × 4.
        assertEquals(frames * 4, VMAudioUtil.convertPCMChannels(stereo, 2, pcm16(mono), frames * 2, 1));

        Sonic2 sonic = new Sonic2(rate, 2);
        sonic.setSpeed(2.0f);
        sonic.setRate(1.0f);
        sonic.setVolume(1.0f);
        sonic.writeBytesToStream(stereo, stereo.length);
        // Flushing before reading lets Sonic2 emit the samples it still holds, so the whole
        // stretched output can be read.
        sonic.flushStream();
        byte[] out = new byte[stereo.length];
        int outFrames = sonic.readBytesFromStream(out, out.length) / 4;
        // At speed 2 about 22050 frames are expected. The tolerance is frames / 50 = 882 frames,
        // or 2 %.
        assertTrue("frames " + outFrames, Math.abs(outFrames - frames / 2) < frames / 50);
    }
}
