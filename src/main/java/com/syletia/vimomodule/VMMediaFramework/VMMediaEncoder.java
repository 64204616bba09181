/*
 * Call order: prepare; then draw frames on getVideoInputSurface with drainVideo calls and feed
 * writeAudioPCM; then finish; then release frees the codecs, surface and muxer. Each encoder's
 * output passes through drain. A format change there registers a muxer track, and encoded buffers
 * go to writeSample. writeSample writes straight to the muxer once it has started, or copies into
 * mPending until then. startMuxer flushes mPending in arrival order. Every wait on a codec is
 * bounded by STALL_TIMEOUT_NS without progress.
 */
package com.syletia.vimomodule.VMMediaFramework;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;
import android.view.Surface;

import com.syletia.vimomodule.base_definitions.VimoModuleConfig;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Encodes a video track (frames rendered onto its input surface) and an audio track (16-bit PCM
 * written to it) with MediaCodec and muxes both into one file. The muxer starts once every track
 * of the specification has its format; samples that come earlier wait for it.
 */
public class VMMediaEncoder {
    private static final String TAG = "VMMediaEncoder";
    /** How long an end-of-stream drain, or a wait for a free input buffer, goes on without progress. */
    private static final long STALL_TIMEOUT_NS = 1000000000L;

    /**
     * Plain fields read by prepare and writeAudioPCM. The audio ones have no defaults and are used
     * only when mHasAudioTrack is set. mIFrameInterval is in seconds, and mFPS feeds both the
     * frame rate and the video bit rate.
     */
    public static class Specification {
        public int mOutputFormat = MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4;
        public boolean mHasVideoTrack;
        public boolean mHasAudioTrack;
        public int mFPS;

        public String mVideoMimeType = MediaFormat.MIMETYPE_VIDEO_AVC;
        public int mVideoWidth;
        public int mVideoHeight;
        public int mIFrameInterval = 1;

        public String mAudioMimeType;
        public int mAudioChannelCount;
        public int mAudioSamplingRate;
        public int mAudioBitRate;
    }

    private final Specification mSpec;
    private final String mOutputPath;

    private MediaMuxer mMuxer;
    private MediaCodec mVideoEncoder;
    private MediaCodec mAudioEncoder;
    private Surface mInputSurface;
    /**
     * Both indexes stay -1 until their codec reports an output format.
     */
    private int mVideoTrack = -1;
    private int mAudioTrack = -1;
    private boolean mMuxerStarted = false;
    /**
     * Reused as the time of the audio end-of-stream buffer, which carries no samples.
     */
    private long mLastAudioPtsUs = 0;
    /**
     * Shared by every drain and overwritten by each dequeue, so writeSample copies it when it
     * buffers.
     */
    private final MediaCodec.BufferInfo mInfo = new MediaCodec.BufferInfo();
    private final List<Sample> mPending = new ArrayList<>();

    public VMMediaEncoder(Specification spec, String outputPath) {
        mSpec = spec;
        mOutputPath = outputPath;
    }

    /** Opens the muxer and starts the encoders the specification asks for. */
    public void prepare() throws IOException {
        // The muxer exists before the encoders start, so a track can be added as soon as a format
        // arrives.
        mMuxer = new MediaMuxer(mOutputPath, mSpec.mOutputFormat);

        if (mSpec.mHasVideoTrack) {
            mVideoEncoder = VMMediaBase.createVideoEncoder(mSpec.mVideoMimeType, mSpec.mVideoWidth, mSpec.mVideoHeight,
                    mSpec.mFPS, mSpec.mIFrameInterval);
            if (mVideoEncoder == null) {
                throw new IOException("no video encoder for " + mSpec.mVideoWidth + "x" + mSpec.mVideoHeight);
            }
            // MediaCodec needs the input surface created after configure and before start.
            mInputSurface = mVideoEncoder.createInputSurface();
            mVideoEncoder.start();
        }

        if (mSpec.mHasAudioTrack) {
            MediaFormat format = MediaFormat.createAudioFormat(mSpec.mAudioMimeType, mSpec.mAudioSamplingRate, mSpec.mAudioChannelCount);
            // AAC-LC profile, so mAudioMimeType is expected to be AAC.
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, mSpec.mAudioBitRate);
            mAudioEncoder = MediaCodec.createEncoderByType(mSpec.mAudioMimeType);
            mAudioEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mAudioEncoder.start();
        }
    }

    /** The surface the renderer draws the frames onto; null when the device gives none. */
    public Surface getVideoInputSurface() {
        return mInputSurface;
    }

    /** Moves what the video encoder has produced into the muxer. */
    public void drainVideo(boolean endOfStream) {
        // Without endOfStream this returns as soon as no output is ready. With it, the loop runs
        // until the end-of-stream buffer or the stall timeout.
        if (mVideoEncoder != null) drain(mVideoEncoder, true, endOfStream);
    }

    /**
     * Encodes sampleCount interleaved 16-bit samples; ptsUs is the time of the first one.
     */
    public void writeAudioPCM(short[] pcm, int sampleCount, long ptsUs) {
        if (mAudioEncoder == null) return;
        int channels = mSpec.mAudioChannelCount;
        int offset = 0;
        long progressNs = System.nanoTime();
        while (offset < sampleCount) {
            int index = mAudioEncoder.dequeueInputBuffer(VimoModuleConfig.ENCODER_TIMEOUT_US);
            // With no free input buffer, pending output is drained to make room. After a second
            // with no buffer freed, this throws.
            if (index < 0) {
                if (System.nanoTime() - progressNs > STALL_TIMEOUT_NS) throw new IllegalStateException("audio encoder takes no input");
                drain(mAudioEncoder, false, false);
                continue;
            }
            progressNs = System.nanoTime();
            ByteBuffer input = mAudioEncoder.getInputBuffer(index);
            input.clear();
            // The count is in shorts, capped by the buffer's bytes and trimmed to whole frames. In
            // stereo, room for 4097 shorts takes 4096.
            int count = Math.min(sampleCount - offset, input.remaining() / 2);
            count -= count % channels;
            input.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(pcm, offset, count);
            // offset / channels is the number of frames already queued. At 44100 Hz, 2048 frames
            // move the time by 2048 × TIME_SCALE_MICRO / 44100.
            long pts = ptsUs + (offset / channels) * VimoModuleConfig.TIME_SCALE_MICRO / mSpec.mAudioSamplingRate;
            mAudioEncoder.queueInputBuffer(index, 0, count * 2, pts, 0);
            mLastAudioPtsUs = pts;
            offset += count;
            // Draining after each input keeps the encoder's output from filling up and blocking
            // further input.
            drain(mAudioEncoder, false, false);
        }
    }

    /** Ends both streams, drains them and closes the file. */
    public void finish() {
        if (mVideoEncoder != null) {
            // A surface-fed encoder ends its stream through signalEndOfInputStream instead of a
            // flagged input buffer.
            mVideoEncoder.signalEndOfInputStream();
            drain(mVideoEncoder, true, true);
        }
        if (mAudioEncoder != null) {
            // Audio end-of-stream needs a free input buffer, so this drains while waiting up to a
            // second. If none frees, the final drain ends by stall timeout.
            for (long start = System.nanoTime(); System.nanoTime() - start < STALL_TIMEOUT_NS; ) {
                int index = mAudioEncoder.dequeueInputBuffer(VimoModuleConfig.ENCODER_TIMEOUT_US);
                if (index >= 0) {
                    mAudioEncoder.queueInputBuffer(index, 0, 0, mLastAudioPtsUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    break;
                }
                drain(mAudioEncoder, false, false);
            }
            drain(mAudioEncoder, false, true);
        }
        // A track that never gave a format (an encoder that got no input) does not hold up the rest.
        if (!mMuxerStarted && (mVideoTrack >= 0 || mAudioTrack >= 0)) startMuxer();
        // A muxer that never started has no tracks and is not stopped.
        if (mMuxerStarted) {
            mMuxer.stop();
            mMuxerStarted = false;
        }
    }

    public void release() {
        // A failing stop is only logged, so each codec is still released.
        for (MediaCodec codec : new MediaCodec[]{mVideoEncoder, mAudioEncoder}) {
            if (codec == null) continue;
            try {
                codec.stop();
            } catch (Exception e) {
                Log.w(TAG, "stop", e);
            }
            codec.release();
        }
        mVideoEncoder = null;
        mAudioEncoder = null;
        if (mInputSurface != null) {
            mInputSurface.release();
            mInputSurface = null;
        }
        if (mMuxer != null) {
            try {
                mMuxer.release();
            } catch (Exception e) {
                Log.w(TAG, "release", e);
            }
            mMuxer = null;
        }
        // Samples never written to the file are dropped.
        mPending.clear();
    }

    private void drain(MediaCodec codec, boolean video, boolean endOfStream) {
        long progressNs = System.nanoTime();
        while (true) {
            int index = codec.dequeueOutputBuffer(mInfo, VimoModuleConfig.ENCODER_TIMEOUT_US);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // An encoder that got no input (no surface on this host) never ends its stream.
                if (!endOfStream || System.nanoTime() - progressNs > STALL_TIMEOUT_NS) return;
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The format arrives before the first encoded buffer, which is why the track can
                // be registered here.
                addTrack(video, codec.getOutputFormat());
            } else if (index >= 0) {
                // Only a dequeued buffer counts as progress for the stall timeout.
                progressNs = System.nanoTime();
                boolean eos = (mInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                // Codec config data reaches the muxer through the track format.
                if ((mInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && mInfo.size > 0) {
                    ByteBuffer data = codec.getOutputBuffer(index);
                    // Narrows the buffer to the encoded bytes, which is the range writeSampleData
                    // reads.
                    data.position(mInfo.offset);
                    data.limit(mInfo.offset + mInfo.size);
                    writeSample(video, data, mInfo);
                }
                // Every dequeued buffer is given back, including config and end-of-stream ones.
                codec.releaseOutputBuffer(index, false);
                if (eos) return;
            }
        }
    }

    private void addTrack(boolean video, MediaFormat format) {
        // Once started, the muxer takes no new tracks, so a format arriving later is not added.
        if (mMuxerStarted) return;
        if (video) {
            mVideoTrack = mMuxer.addTrack(format);
        } else {
            mAudioTrack = mMuxer.addTrack(format);
        }
        // The muxer starts only when each track the spec asks for has an index, so a video-only
        // spec starts at the first video format.
        if ((!mSpec.mHasVideoTrack || mVideoTrack >= 0) && (!mSpec.mHasAudioTrack || mAudioTrack >= 0)) startMuxer();
    }

    private void startMuxer() {
        mMuxer.start();
        mMuxerStarted = true;
        for (Sample sample : mPending) {
            int track = sample.mVideo ? mVideoTrack : mAudioTrack;
            // Pending samples of a track that never got an index are skipped.
            if (track >= 0) mMuxer.writeSampleData(track, sample.mData, sample.mInfo);
        }
        mPending.clear();
    }

    private void writeSample(boolean video, ByteBuffer data, MediaCodec.BufferInfo info) {
        int track = video ? mVideoTrack : mAudioTrack;
        if (mMuxerStarted && track >= 0) {
            mMuxer.writeSampleData(track, data, info);
            return;
        }
        Sample sample = new Sample();
        sample.mVideo = video;
        // The data is copied because the codec's buffer goes back to it right after this call. The
        // copy starts at offset 0.
        sample.mData = ByteBuffer.allocate(info.size);
        sample.mData.put(data);
        sample.mData.flip();
        sample.mInfo.set(0, info.size, info.presentationTimeUs, info.flags);
        mPending.add(sample);
    }

    private static class Sample {
        boolean mVideo;
        ByteBuffer mData;
        final MediaCodec.BufferInfo mInfo = new MediaCodec.BufferInfo();
    }
}
