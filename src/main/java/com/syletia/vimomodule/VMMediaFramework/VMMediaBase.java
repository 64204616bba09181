package com.syletia.vimomodule.VMMediaFramework;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

/**
 * Codec set-up shared by the exporters and the capacity checks.
 */
public class VMMediaBase {

    /**
     * A configured video encoder that takes its input from a surface, or null when the device
     * cannot make one of this type and size. The caller creates the input surface, then starts it.
     */
    public static MediaCodec createVideoEncoder(String mime, int width, int height, int fps, int iFrameIntervalSec) {
        MediaCodec encoder = null;
        try {
            MediaFormat format = MediaFormat.createVideoFormat(mime, width, height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            format.setInteger(MediaFormat.KEY_BIT_RATE, (int) (width * height * fps * 0.2f));
            format.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameIntervalSec);

            encoder = MediaCodec.createEncoderByType(mime);
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            return encoder;
        } catch (Exception e) {
            e.printStackTrace();
            if (encoder != null) encoder.release();
            return null;
        }
    }
}
