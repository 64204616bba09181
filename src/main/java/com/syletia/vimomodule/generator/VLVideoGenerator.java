/*
 * Builds the output in one pass driven by generate(). It prepares the encoder first, because the
 * frame renderer draws onto the encoder's video input surface. It then builds an audio composition
 * whose decoded PCM comes back through onReadyAudioData into one AudioElement per item, kept in
 * mAudioElements under the item identifier. Each loop step renders one frame, advances audio
 * decoding ahead of that frame, then mixes the frame's span from every element and writes it to
 * the encoder. releaseResources frees the composition, the elements, the renderer and the encoder,
 * in that order.
 */
package com.syletia.vimomodule.generator;

import android.content.Context;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.syletia.vimomodule.VMMediaFramework.VMAudioPCMBuffer;
import com.syletia.vimomodule.VMMediaFramework.VMAudioUtil;
import com.syletia.vimomodule.VMMediaFramework.VMMediaEncoder;
import com.syletia.vimomodule.VMMediaFramework.composition.VMMediaCompositionV2;
import com.syletia.vimomodule.VMMediaFramework.composition.items.VMAudioItem;
import com.syletia.vimomodule.VMMediaFramework.composition.items.VMMediaItem;
import com.syletia.vimomodule.VMMediaFramework.composition.playUnits.VLPlayUnitAudio;
import com.syletia.vimomodule.VMMediaFramework.composition.playUnits.VLPlayUnitVideo;
import com.syletia.vimomodule.base_definitions.VimoModuleConfig;
import com.syletia.vimomodule.clip.VisualClip;
import com.syletia.vimomodule.deco.DecoData;
import com.syletia.vimomodule.deco.sound.SoundData;
import com.syletia.vimomodule.project.Project;
import com.syletia.vimomodule.renderer.VideoRendererGL;
import com.syletia.vimomodule.utils.Sonic2;
import com.syletia.vimomodule.utils.VMMediaHelper;
import com.syletia.vimoutil.time.CMTime;
import com.syletia.vimoutil.util.CGSize;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Writes a project as an MP4: it steps the project's time at the frame rate, renders each frame
 * onto the encoder's input surface with its presentation time, and mixes the audio of the clips
 * and sound decos for the same span into 44.1 kHz stereo PCM (each item resampled and
 * speed-changed with Sonic2 and scaled by its gain), which the encoder turns into AAC.
 */
public class VLVideoGenerator extends VLGeneratorBase implements VMMediaCompositionV2.DataDelegate {
    /**
     * Seconds by which audio decoding runs ahead of the frame being written; it also sizes each
     * element's PCM buffer.
     */
    private static final float PREBUFFER_TIME = 2.f;
    /**
     * Starting size in bytes of each AudioElement scratch buffer; the channel buffer grows past it
     * when needed.
     */
    private static final int MIN_AUDIO_BUFFER_SIZE = 64 * 1024;
    /**
     * User-data keys that tie an audio item back to its clip or sound deco, so that mixAudio can
     * ask that source for its gain.
     */
    private static final String kItemClip = "clip_id";
    private static final String kItemSound = "sound_id";

    private final Project mProject;
    private final CGSize mOutputSize;
    private final int mFPS;
    private final VMMediaEncoder.Specification mSpec;
    /**
     * Byte size of each element's PCM buffer, enough for PREBUFFER_TIME of output audio.
     */
    private final int mPCMBufferSize;

    private VMMediaEncoder mEncoder;
    private VLProjectFrameRenderer mFrameRenderer;
    private VMMediaCompositionV2 mAudioComposition;
    /**
     * Filled lazily by onReadyAudioData on an item's first PCM delivery and read by mixAudio on
     * every frame.
     */
    private final Map<UUID, AudioElement> mAudioElements = new HashMap<>();

    public VLVideoGenerator(Context context, Project project, CGSize outputSize, int fps, String outputPath) {
        super(outputPath);
        mProject = project;
        mOutputSize = outputSize.copy();
        mFPS = fps;

        mSpec = new VMMediaEncoder.Specification();
        mSpec.mOutputFormat = MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4;
        mSpec.mHasVideoTrack = true;
        mSpec.mHasAudioTrack = true;
        mSpec.mFPS = fps;
        mSpec.mVideoMimeType = MediaFormat.MIMETYPE_VIDEO_AVC;
        mSpec.mVideoWidth = (int) outputSize.width;
        mSpec.mVideoHeight = (int) outputSize.height;
        mSpec.mAudioMimeType = MediaFormat.MIMETYPE_AUDIO_AAC;
        mSpec.mAudioChannelCount = VimoModuleConfig.AUDIO_CHANNEL_COUNT;
        mSpec.mAudioSamplingRate = VimoModuleConfig.AUDIO_PLAY_RATE;
        mSpec.mAudioBitRate = 160 * 1024;
        // Rate × 4 × channels × seconds; for example 44100 × 4 × 2 × 2 = 705,600 bytes.
        mPCMBufferSize = (int) (mSpec.mAudioSamplingRate * 4 * mSpec.mAudioChannelCount * PREBUFFER_TIME);
    }

    @Override
    protected void generate() throws Exception {
        mEncoder = new VMMediaEncoder(mSpec, mOutputPath);
        mEncoder.prepare();
        // Must follow prepare(), because the renderer needs the encoder's input surface.
        mFrameRenderer = new VLProjectFrameRenderer(mProject, mOutputSize, mEncoder.getVideoInputSurface());
        VideoRendererGL renderer = mFrameRenderer.getRenderer();
        mAudioComposition = createAudioComposition();

        CMTime duration = mProject.getDuration();
        CMTime prebuffer = CMTime.NewWithSeconds(PREBUFFER_TIME, VimoModuleConfig.TIME_SCALE_NANO);
        CMTime decodedTime = CMTime.kCMTimeZero();
        int rate = mSpec.mAudioSamplingRate;
        int channels = mSpec.mAudioChannelCount;
        // One frame's worth of sample frames plus one, for each channel; at 44100 Hz and 30 fps
        // that is 1471 × channels shorts. It grows below if a span is longer.
        short[] mix = new short[(rate / mFPS + 1) * channels];

        // Frame i covers [frameTime(i), nextTime); the loop stops at the first frame time at or
        // past the duration.
        for (int i = 0; ; ++i) {
            CMTime time = frameTime(i);
            if (CMTime.Compare(time, duration) >= 0) break;
            // Returns without finish(), so the encoder is never told the stream ended.
            if (isCancelRequested()) return;
            // Clamped so the last span stops exactly at the project's end.
            CMTime nextTime = CMTime.Min(frameTime(i + 1), duration);

            mFrameRenderer.renderFrame(time);
            // The time value is in nanoseconds, and it is set before swap() so the surface frame
            // carries it.
            renderer.setPresentationTime(time.value);
            renderer.swap();
            // false drains whatever output is ready without signalling end of stream.
            mEncoder.drainVideo(false);

            // Decoding target is the end of this frame plus the prebuffer, capped at the duration,
            // so decoded audio stays ahead of the span about to be mixed.
            CMTime decodeEnd = CMTime.Min(CMTime.Add(nextTime, prebuffer), duration);
            while (CMTime.Compare(decodedTime, decodeEnd) < 0) {
                // Each step may deliver PCM through onReadyAudioData, which fills the
                // AudioElements before mixAudio reads them.
                mAudioComposition.updateAudioToTime(decodedTime, true, false);
                decodedTime = CMTime.Add(decodedTime, CMTime.New(VimoModuleConfig.TIME_SCALE_NANO / mFPS, VimoModuleConfig.TIME_SCALE_NANO));
            }
            int startATU = VMAudioUtil.CMTimeToATU(time, rate);
            // Taking the difference of the two rounded endpoints means consecutive spans tile the
            // timeline with no gap or overlap, even when rate/fps is not whole.
            int atuCount = VMAudioUtil.CMTimeToATU(nextTime, rate) - startATU;
            if (mix.length < atuCount * channels) mix = new short[atuCount * channels];
            mixAudio(mix, startATU, atuCount);
            // The timestamp is derived from the sample position rather than the frame time; the
            // long cast keeps startATU × the micro scale from overflowing int on long projects.
            mEncoder.writeAudioPCM(mix, atuCount * channels, (long) startATU * VimoModuleConfig.TIME_SCALE_MICRO / rate);

            // Fraction of the duration finished, reaching 1 on the last frame.
            reportProgress(nextTime.getSeconds() / duration.getSeconds());
        }
        mEncoder.finish();
    }

    @Override
    protected void releaseResources() {
        // The renderer is released before the encoder because it draws on the encoder's input
        // surface.
        if (mAudioComposition != null) {
            mAudioComposition.release();
            mAudioComposition = null;
        }
        mAudioElements.clear();
        if (mFrameRenderer != null) {
            mFrameRenderer.release();
            mFrameRenderer = null;
        }
        if (mEncoder != null) {
            mEncoder.release();
            mEncoder = null;
        }
    }

    /** The time of frame index, in nanoseconds, without the drift of adding up frame lengths. */
    private CMTime frameTime(int index) {
        // Multiplies before dividing, so at 30 fps frame 3 is exactly 100,000,000 ns rather than 3
        // × 33,333,333 = 99,999,999 ns.
        return CMTime.New(index * VimoModuleConfig.TIME_SCALE_NANO / mFPS, VimoModuleConfig.TIME_SCALE_NANO);
    }

    private VMMediaCompositionV2 createAudioComposition() {
        VMMediaCompositionV2 composition = new VMMediaCompositionV2(null);
        composition.setDataDelegate(this);
        composition.setAssignPolicy(new VMMediaCompositionV2.AssignPolicyFirstAvailable());
        // One audio track per codec slot; AssignPolicyFirstAvailable places each item on a free
        // one.
        for (int i = 0; i < VimoModuleConfig.MaxAudioCodecCount; ++i) {
            composition.addMediaTrack(VMMediaItem.TypeDef.AUDIO_ITEM, "a" + i);
        }

        List<VMMediaItem> items = new ArrayList<>();
        for (VisualClip clip : mProject.getVisualClipList()) {
            // Clips that cannot carry audio, or whose item is null or invalid, add nothing to the
            // mix.
            VMAudioItem item = clip.canContainAudio() ? VMMediaHelper.createAudioItemFromVisualClip(clip) : null;
            if (item != null && item.isValid()) {
                item.putUserData(kItemClip, clip);
                items.add(item);
            }
        }
        for (DecoData decoData : mProject.getSoundDecoDataList()) {
            // The cast assumes every entry of the sound deco list is SoundData.
            VMAudioItem item = VMMediaHelper.createAudioItemFromSoundDeco((SoundData) decoData);
            if (item != null && item.isValid()) {
                item.putUserData(kItemSound, decoData);
                items.add(item);
            }
        }
        // Items are added inside one begin/commit update.
        composition.beginUpdate();
        composition.addMediaItemList(items);
        composition.commitUpdate();
        return composition;
    }

    /** The sum of every item's PCM over the span, each scaled by its gain at the span's start. */
    private void mixAudio(short[] mix, int startATU, int atuCount) {
        // Gain is read once at the span start and held for the whole span, which is about one
        // frame long.
        CMTime time = VMAudioUtil.ATUtoCMTime(startATU, mSpec.mAudioSamplingRate);
        // Cleared first because accInterval adds into mix rather than overwriting it.
        Arrays.fill(mix, (short) 0);
        for (AudioElement element : mAudioElements.values()) {
            float gain = 1.f;
            // Clip gain wins, then sound gain; an element with neither stays at unity gain.
            if (element.mClip != null) {
                gain = element.mClip.getAudioGain(time);
            } else if (element.mSound != null) {
                gain = element.mSound.getSoundGain(time);
            }
            element.mPCMBuffer.accInterval(mix, startATU, atuCount, gain);
        }
    }

    @Override
    public void VMMediaComposition_onReadyVideoFrame(VMMediaCompositionV2 composition, CMTime time, List<VLPlayUnitVideo> units) {
    }

    @Override
    public void VMMediaComposition_onReadyAudioData(VMMediaCompositionV2 composition, CMTime time, VLPlayUnitAudio unit,
                                                    ByteBuffer pcm, long ptsUs) {
        VMAudioItem item = (VMAudioItem) unit.getMediaItem();
        AudioElement element = mAudioElements.get(item.getIdentifier());
        // The first delivery for an item fixes the element's starting sample position from that
        // delivery's ptsUs.
        if (element == null) {
            element = new AudioElement(item, ptsUs);
            mAudioElements.put(item.getIdentifier(), element);
        }
        // Passes the buffer's backing array together with the count of remaining bytes.
        element.addPCMBytes(pcm.array(), pcm.remaining());
    }

    /** One item's decoded audio, brought to the output channels, rate and speed. */
    private class AudioElement {
        private byte[] mChBuffer = new byte[MIN_AUDIO_BUFFER_SIZE];
        private byte[] mConvBuffer = new byte[MIN_AUDIO_BUFFER_SIZE];
        private final VMAudioPCMBuffer mPCMBuffer;
        private final Sonic2 mSonic;
        private final int mInputChannelCount;
        private final VisualClip mClip;
        private final SoundData mSound;

        /**
         * The PCM buffer spans from the first delivered sample to the end of the item's display
         * range, both in sample frames at the output rate.
         */
        AudioElement(VMAudioItem item, long firstPtsUs) {
            int rate = mSpec.mAudioSamplingRate;
            int startATU = VMAudioUtil.usToATU(firstPtsUs, rate);
            int lastATU = VMAudioUtil.CMTimeToATU(item.getDisplayTimeRange().getEnd(), rate);
            mPCMBuffer = new VMAudioPCMBuffer(mPCMBufferSize, mSpec.mAudioChannelCount, startATU, lastATU - startATU);

            MediaFormat format = item.getMediaFormat();
            int inRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            mInputChannelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            // Sonic2 is built only when the input rate or the speed differs from the output;
            // otherwise bytes go straight into the PCM buffer.
            if (inRate != rate || item.getSpeedScale() != 1.f) {
                mSonic = new Sonic2(inRate, mSpec.mAudioChannelCount);
                mSonic.setSpeed(item.getSpeedScale());
                // The ratio of input to output rate; for example 48000/44100 ≈ 1.088 resamples to
                // 44.1 kHz.
                mSonic.setRate((float) inRate / rate);
                mSonic.setVolume(1.f);
            } else {
                mSonic = null;
            }
            // At most one of these is set, depending on which key the item was tagged with.
            mClip = (VisualClip) item.getUserData(kItemClip);
            mSound = (SoundData) item.getUserData(kItemSound);
        }

        void addPCMBytes(byte[] pcm, int length) {
            int outChannels = mSpec.mAudioChannelCount;
            // Channels are converted before Sonic2, because Sonic2 was built with the output
            // channel count.
            if (mInputChannelCount != outChannels) {
                // Scales the length by outChannels/inChannels plus 16 bytes of slack; the buffer
                // is allocated at twice that size so it is rebuilt less often.
                int size = (outChannels * length) / mInputChannelCount + 16;
                if (mChBuffer.length < size) mChBuffer = new byte[size * 2];
                length = VMAudioUtil.convertPCMChannels(mChBuffer, outChannels, pcm, length, mInputChannelCount);
                pcm = mChBuffer;
            }
            if (mSonic == null) {
                mPCMBuffer.addData(pcm, length);
                return;
            }
            mSonic.writeBytesToStream(pcm, length);
            int read;
            // Reads until Sonic2 returns nothing, so no processed audio is left inside it between
            // deliveries.
            while ((read = mSonic.readBytesFromStream(mConvBuffer, mConvBuffer.length)) > 0) {
                mPCMBuffer.addData(mConvBuffer, read);
            }
        }
    }
}
