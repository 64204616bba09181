package com.syletia.vimomodule.VMMediaFramework;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.syletia.vimomodule.base_definitions.VimoModuleConfig;
import com.syletia.vimoutil.time.CMTime;

/**
 * Conversions between times and ATUs (sample frames at a rate), PCM channel conversion and the
 * playback track.
 */
public final class VMAudioUtil {

    private VMAudioUtil() {
    }

    /** floor(seconds × rate), e.g. 1.5 s at 44100 gives 66150. */
    public static int CMTimeToATU(CMTime time, int rate) {
        return (int) Math.floorDiv(time.value * rate, time.timescale);
    }

    /** The start time of an ATU, in nanoseconds. */
    public static CMTime ATUtoCMTime(int atu, int rate) {
        return CMTime.New(atu * VimoModuleConfig.TIME_SCALE_NANO / rate, VimoModuleConfig.TIME_SCALE_NANO);
    }

    public static int usToATU(long us, int rate) {
        return (int) Math.floorDiv(us * rate, VimoModuleConfig.TIME_SCALE_MICRO);
    }

    /**
     * Converts 16-bit interleaved PCM from srcCh to dstCh channels and returns the bytes written.
     * One channel is copied to every output channel; going down, the output channels keep their
     * own input channel and the last one also averages the input channels left over (stereo to
     * mono averages both).
     */
    public static int convertPCMChannels(byte[] dst, int dstCh, byte[] src, int srcLenBytes, int srcCh) {
        int frames = srcLenBytes / (2 * srcCh);
        int[] in = new int[srcCh];
        for (int f = 0; f < frames; ++f) {
            int s = f * srcCh * 2;
            for (int c = 0; c < srcCh; ++c) {
                in[c] = (short) ((src[s + 2 * c] & 0xff) | (src[s + 2 * c + 1] << 8));
            }
            int d = f * dstCh * 2;
            for (int c = 0; c < dstCh; ++c) {
                int v;
                if (srcCh == 1) {
                    v = in[0];
                } else if (c < dstCh - 1 || srcCh <= dstCh) {
                    v = in[Math.min(c, srcCh - 1)];
                } else {
                    long sum = 0;
                    for (int k = c; k < srcCh; ++k) sum += in[k];
                    v = (int) (sum / (srcCh - c));
                }
                dst[d + 2 * c] = (byte) v;
                dst[d + 2 * c + 1] = (byte) (v >> 8);
            }
        }
        return frames * dstCh * 2;
    }

    /** A streaming music track, with a buffer of at least AUDIO_MIN_BUFFER_SIZE bytes. */
    public static AudioTrack createAudioTrack(int rate, int channels, int encoding) {
        int channelMask = channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        int bufferSize = Math.max(AudioTrack.getMinBufferSize(rate, channelMask, encoding),
                VimoModuleConfig.AUDIO_MIN_BUFFER_SIZE);
        return new AudioTrack(AudioManager.STREAM_MUSIC, rate, channelMask, encoding, bufferSize,
                AudioTrack.MODE_STREAM);
    }
}
