/*
 * Plays the audio of a project, or of a given list of audio items, through an Android AudioTrack
 * by decoding the items through a composition and mixing them in software. The constructor gathers
 * the items and sets up a four-track composition and the player. start() then runs one pass: it
 * adds the items, decodes and mixes on a worker thread, and blocks until the whole duration has
 * been written. The composition hands decoded chunks to onReadyAudioData, which converts channels,
 * optionally changes rate or speed, and stores the result in a PCM buffer for each item, keyed by
 * the item's UUID. The mixer sums those buffers with gain for each 1/30 s slice, and release()
 * nulls the composition and player.
 */
package com.syletia.vimomodule.utils;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.MediaFormat;
import android.util.Log;

import com.syletia.vimomodule.VMMediaFramework.VMAudioPCMBuffer;
import com.syletia.vimomodule.VMMediaFramework.VMAudioUtil;
import com.syletia.vimomodule.VMMediaFramework.VMMediaEncoder;
import com.syletia.vimomodule.VMMediaFramework.composition.VMMediaCompositionV2;
import com.syletia.vimomodule.VMMediaFramework.composition.items.VMAudioItem;
import com.syletia.vimomodule.VMMediaFramework.composition.items.VMMediaItem;
import com.syletia.vimomodule.VMMediaFramework.composition.playUnits.VLPlayUnitAudio;
import com.syletia.vimomodule.VMMediaFramework.composition.playUnits.VLPlayUnitVideo;
import com.syletia.vimomodule.clip.VisualClip;
import com.syletia.vimomodule.deco.DecoData;
import com.syletia.vimomodule.deco.sound.SoundData;
import com.syletia.vimomodule.project.Project;
import com.syletia.vimoutil.time.CMTime;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Semaphore;

import org.vinuxproject.sonic.Sonic;

public class TestAudioPlayer implements VMMediaCompositionV2.DataDelegate {
    /**
     * Starting byte size of each element's channel-conversion and resampler output buffers; both
     * grow past it on demand.
     */
    private static final int MIN_AUDIO_BUFFER_SIZE = 64 * 1024;
    /**
     * Seconds of audio decoded ahead of the mix position; also used to size each element's PCM
     * buffer.
     */
    private static final float PREBUFFER_TIME = 2.f;

    /**
     * Selects the time-stretch library used when an item needs rate or speed conversion. It is
     * read only when an element is first created, so changing mResamplerType affects only items
     * not yet seen.
     */
    public static final int RESAMPLE_SONIC = 0;
    public static final int RESAMPLE_SONIC2 = 1;

    public int mResamplerType = RESAMPLE_SONIC;

    private List<VMMediaItem> mAudioItems;
    private VMMediaCompositionV2 mComposition;

    private VMMediaEncoder.Specification mEncoderSpec;
    private int mPCMBufferSize;

    private AudioTrack mAudioPlayer;

    /**
     * Decoded state for each item, keyed by the item's identifier. An entry is created on the
     * item's first audio chunk and kept until release().
     */
    private Map<UUID, AudioElement> mMapAudioElement;

    /**
     * Keys under which each item's source model object is stored as user data, so the mixer can
     * later read its gain.
     */
    private static final String kMediaItem_VisualClip = "clip_id";
    private static final String kMediaItem_SoundData = "sound_id";

    private CMTime mDuration;

    public TestAudioPlayer(Project project) {
        mDuration = project.getDuration();
        mAudioItems = collectAudioItemOnInit(project);
        initialize();
    }

    //만들어진 Item을 받음.
    public TestAudioPlayer(List<VMMediaItem> audioItemList, CMTime duration) {
        mDuration = duration;
        mAudioItems = audioItemList;
        initialize();
    }

    private void initialize() {
        mComposition = new VMMediaCompositionV2(null);
        mComposition.setDataDelegate(this);
        mComposition.setAssignPolicy(new VMMediaCompositionV2.AssignPolicyFirstAvailable());

        // Creates four audio tracks, a0 to a3; after commit, the composition reports the items its
        // assign policy could not place on them as unassigned.
        for (int i = 0; i < 4; ++i) {
            mComposition.addMediaTrack(VMMediaItem.TypeDef.AUDIO_ITEM, "a" + i);
        }

        // Here the specification only holds the output audio parameters (44.1 kHz stereo 16-bit)
        // and the 30 fps step that sets the length of a mix slice.
        mEncoderSpec = new VMMediaEncoder.Specification();
        mEncoderSpec.mOutputFormat = android.media.MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4;

        // compose video/audio track
        mEncoderSpec.mHasVideoTrack = false;
        mEncoderSpec.mHasAudioTrack = true;
        mEncoderSpec.mFPS = 30;

        mEncoderSpec.mAudioMimeType = "audio/mp4a-latm";
        mEncoderSpec.mAudioChannelCount = 2;
        mEncoderSpec.mAudioSamplingRate = 44100;
        mEncoderSpec.mAudioBitRate = 160 * 1024;

        mMapAudioElement = new HashMap<>();

        mAudioPlayer = VMAudioUtil.createAudioTrack(mEncoderSpec.mAudioSamplingRate,
                mEncoderSpec.mAudioChannelCount, AudioFormat.ENCODING_PCM_16BIT);
        mAudioPlayer.setVolume(1.0f);

        // Byte capacity given to each element's PCM buffer: 44100 × 4 × 2 × 2.0 = 705600.
        mPCMBufferSize = (int) (mEncoderSpec.mAudioSamplingRate * 4 *
                mEncoderSpec.mAudioChannelCount * PREBUFFER_TIME);
    }

    /**
     * Releases the composition before the player and the per-item state; a second call finds
     * nothing left to release.
     */
    public void release() {
        if (mComposition != null) {
            mComposition.release();
            mComposition = null;
        }

        if (mAudioPlayer != null) {
            mAudioPlayer.release();
            mAudioPlayer = null;
        }

        if (mMapAudioElement != null) {
            for (AudioElement audioElement : mMapAudioElement.values()) {
                audioElement.release();
            }
            mMapAudioElement.clear();
        }

        if (mAudioItems != null) {
            for (VMMediaItem audioItem : mAudioItems) {
                audioItem.release();
            }

            mAudioItems.clear();
            mAudioItems = null;
        }
    }

    /**
     * Runs synchronously: startPass blocks the calling thread until the whole duration has been
     * written, and only then is stop() called. Only one pass runs, so items left unassigned by the
     * composition are not played.
     */
    public void start() {
        mAudioPlayer.play();

        startPass(0);

        mAudioPlayer.stop();
    }

    private boolean startPass(int passIndex) {
        Log.d("choi", "VMAudioMixer.startPass() start");

        // validation check
        if (mAudioItems.size() == 0) {
            return false;
        }

        mComposition.beginUpdate();
        mComposition.addMediaItemList(mAudioItems);
        mComposition.commitUpdate();

        // items that could not be placed on a track are kept for the next pass
        List<VMMediaItem> unassignedAudioItems = mComposition.getUnassignedMediaItems(VMMediaItem.TypeDef.AUDIO_ITEM);

        // One mix slice lasts 1/30 s, which at 44100 Hz is 1470 frames, or 2940 shorts of stereo.
        CMTime frameDuration = CMTime.NewWithSeconds(1.f / mEncoderSpec.mFPS, 1000000000L);

        // The worker releases the semaphore in finally, so the caller's acquire returns even if
        // mixing throws.
        Semaphore semaphore = new Semaphore(0);
        new Thread(() -> {
            try {
            CMTime prebufferTime = CMTime.NewWithSeconds(PREBUFFER_TIME, 1000000000L);
            // The prebuffer end is clamped to the total duration, so a composition shorter than 2
            // s is not decoded past its end.
            CMTime initUpdateEndTime = CMTime.Min(prebufferTime, mComposition.getTotalDuration());
            CMTime prevTime = CMTime.kCMTimeZero();
            CMTime currentTime = CMTime.kCMTimeZero();

            // An initial capacity of 81920 shorts covers a 2940-short slice, so the array is
            // replaced only if a slice needs more.
            int currentLength = 81920;
            short[] rawFrame = new short[currentLength];

            // decode ahead by the prebuffer time before mixing starts
            while (CMTime.Compare(prevTime, initUpdateEndTime) < 0) {
                mComposition.updateAudioToTime(prevTime, true, false);
                prevTime = CMTime.Add(prevTime, frameDuration);
            }

            // The bound is inclusive. When currentTime equals the total duration, the Min clamp
            // makes rawAudioCounts zero, so the final write is empty.
            while (CMTime.Compare(currentTime, mComposition.getTotalDuration()) <= 0) {
                // Each iteration decodes one more slice ahead, which keeps decoding about
                // PREBUFFER_TIME in front of mixing until decoding reaches the end.
                if (CMTime.Compare(prevTime, mComposition.getTotalDuration()) < 0) {
                    mComposition.updateAudioToTime(prevTime, true, false);
                    prevTime = CMTime.Add(prevTime, frameDuration);
                }

                CMTime nextTime = CMTime.Add(currentTime, frameDuration);

                int startATU = VMAudioUtil.CMTimeToATU(currentTime, mEncoderSpec.mAudioSamplingRate);
                int rawAudioCounts = VMAudioUtil.CMTimeToATU(CMTime.Min(nextTime, mComposition.getTotalDuration()),
                        mEncoderSpec.mAudioSamplingRate) - startATU;

                // Two shorts per frame because the output is stereo; this factor is fixed and does
                // not follow mAudioChannelCount.
                int sampleCount = rawAudioCounts * 2;

                if (rawFrame.length < sampleCount) {
                    // The new array is 1.5 times the needed length, to leave headroom for later
                    // slices.
                    rawFrame = new short[rawAudioCounts * 3];
                }

                mixedAudioStreamAtATU(rawFrame, startATU, rawAudioCounts);

                mAudioPlayer.write(rawFrame, 0, sampleCount);

                currentTime = nextTime;
            }

            } finally {
                semaphore.release();
            }
        }).start();

        // Blocks until the worker finishes; after that, mAudioItems holds only the items the
        // composition left unassigned.
        semaphore.acquireUninterruptibly();

        mAudioItems.clear();
        mAudioItems.addAll(unassignedAudioItems);

        Log.d("choi", "VMAudioMixer.startPass() end");

        return true;
    }

    public void cancel() {

    }

    /**
     * Items that are null or fail isValid are skipped. Each kept item is tagged with its source
     * object under the matching key, and sound deco entries are cast to SoundData.
     */
    private List<VMMediaItem> collectAudioItemOnInit(Project project) {
        List<VMMediaItem> audioItemlist = new ArrayList<>();

        // create VMAudioItem from visual clip
        for (VisualClip visualClip : project.getVisualClipList()) {
            VMAudioItem audioItem = VMMediaHelper.createAudioItemFromVisualClip(visualClip);
            if (audioItem != null && audioItem.isValid()) {
                audioItem.putUserData(kMediaItem_VisualClip, visualClip);
                audioItemlist.add(audioItem);
            }
        }

        // create VMAudioItem from sound deco data
        for (DecoData decoData : project.getSoundDecoDataList()) {
            VMAudioItem audioItem = VMMediaHelper.createAudioItemFromSoundDeco((SoundData) decoData);
            if (audioItem != null && audioItem.isValid()) {
                audioItem.putUserData(kMediaItem_SoundData, decoData);
                audioItemlist.add(audioItem);
            }
        }
        return audioItemlist;
    }

    /**
     * Zeroes the whole array, not just atuCount frames, and then adds each element's samples for
     * the interval. Gain is sampled once at the slice start, so a gain change inside a slice is
     * applied in steps of 1/30 s. A visual clip's gain takes priority over sound gain, and an
     * element with neither uses 1.0.
     */
    private void mixedAudioStreamAtATU(short[] mixedPCM, int startAtu, int atuCount) {
        CMTime time = VMAudioUtil.ATUtoCMTime(startAtu, mEncoderSpec.mAudioSamplingRate);

        // clear mixedPCM
        Arrays.fill(mixedPCM, (short) 0);

        for (Map.Entry<UUID, AudioElement> entry : mMapAudioElement.entrySet()) {
            AudioElement audioElement = entry.getValue();

            float audioGain = 1.f;

            if (audioElement.mRefVisualClip != null) {
                audioGain = audioElement.mRefVisualClip.getAudioGain(time);
            } else if (audioElement.mRefSoundData != null) {
                audioGain = audioElement.mRefSoundData.getSoundGain(time);
            }

            audioElement.mAudioPCMBuffer.accInterval(mixedPCM, startAtu, atuCount, audioGain);
        }
    }

    /****************************************************************************/
    // VMMediaComposition.DataDelegate

    @Override
    public void VMMediaComposition_onReadyVideoFrame(VMMediaCompositionV2 composition, CMTime compositionTime, List<VLPlayUnitVideo> playUnitVisualList) {

    }


    @Override
    public void VMMediaComposition_onReadyAudioData(VMMediaCompositionV2 sender, CMTime compositionTime, VLPlayUnitAudio playUnit,
                                                    ByteBuffer byteBuffer, long pts) {
        VMAudioItem audioItem = (VMAudioItem) playUnit.getMediaItem();

        AudioElement audioElement = mMapAudioElement.get(audioItem.getIdentifier());
        // The first chunk of an item creates its state. The buffer start comes from this chunk's
        // pts in microseconds and the end from the display range end, so the buffer spans the rest
        // of the item's display time.
        if (audioElement == null) {
            audioElement = new AudioElement();

            int startATU = VMAudioUtil.usToATU(pts, mEncoderSpec.mAudioSamplingRate);
            int lastATU = VMAudioUtil.CMTimeToATU(audioItem.getDisplayTimeRange().getEnd(), mEncoderSpec.mAudioSamplingRate);
            int atuCount = lastATU - startATU;

            audioElement.mAudioPCMBuffer = new VMAudioPCMBuffer(mPCMBufferSize,
                    mEncoderSpec.mAudioChannelCount, startATU, atuCount);

            MediaFormat mediaFormat= audioItem.getMediaFormat();
            int inSamplingRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            int inChannelCount = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);

            // A converter is made only when the source rate differs from 44100 or the speed is not
            // 1; otherwise chunks go straight into the PCM buffer. For example, a 48000 Hz source
            // gives scaleRate 48000/44100 ≈ 1.088.
            if (inSamplingRate != mEncoderSpec.mAudioSamplingRate || audioItem.getSpeedScale() != 1.f) {
                switch (mResamplerType) {
                    case RESAMPLE_SONIC: {
                        float scaleRate = (float) inSamplingRate / mEncoderSpec.mAudioSamplingRate;

                        // Built with the output channel count because addPCMBytes converts
                        // channels before feeding the converter.
                        audioElement.mAudioConverter = new Sonic(inSamplingRate, mEncoderSpec.mAudioChannelCount);
                        audioElement.mAudioConverter.setSpeed(audioItem.getSpeedScale());
                        audioElement.mAudioConverter.setRate(scaleRate);
                        audioElement.mAudioConverter.setVolume(1.0f);

                        break;
                    }

                    case RESAMPLE_SONIC2: {
                        float scaleRate = (float) inSamplingRate / mEncoderSpec.mAudioSamplingRate;
                        float scaleTempo = audioItem.getSpeedScale();

                        audioElement.mSonic2 = new Sonic2(inSamplingRate, mEncoderSpec.mAudioChannelCount);
                        audioElement.mSonic2.setSpeed(audioItem.getSpeedScale());
                        audioElement.mSonic2.setRate(scaleRate);
                        audioElement.mSonic2.setVolume(1.0f);

                        break;
                    }
                }
            }

            audioElement.mStartATU = startATU;
            audioElement.mEndATU = lastATU;
            audioElement.mInputChannelCount = inChannelCount;
            audioElement.mOutputChannelCount = mEncoderSpec.mAudioChannelCount;
            audioElement.mRefVisualClip = (VisualClip) audioItem.getUserData(kMediaItem_VisualClip);
            audioElement.mRefSoundData = (SoundData) audioItem.getUserData(kMediaItem_SoundData);

            mMapAudioElement.put(audioItem.getIdentifier(), audioElement);
        }

        // 데이터가 들어면 AudioElement의 pcm 버퍼에 데이터를 채워넣는다.
        // AudioElement의 pcm 버퍼에서 데이터를 가져올때는 Array 연산을 통해서 가져오게 된다.
        audioElement.addPCMBytes(byteBuffer.array(), byteBuffer.remaining());
    }


    /**
     * Holds one item's conversion chain and the PCM buffer the mixer reads from; at most one of
     * the two converters is set.
     */
    private static class AudioElement
    {
        private byte[] mChBuffer = new byte[MIN_AUDIO_BUFFER_SIZE];
        private byte[] mConvBuffer = new byte[MIN_AUDIO_BUFFER_SIZE];

        public Sonic mAudioConverter = null;
        public Sonic2 mSonic2 = null;

        public VMAudioPCMBuffer mAudioPCMBuffer;

        public int mStartATU;
        public int mEndATU;

        public int mInputChannelCount;
        public int mOutputChannelCount;

        public VisualClip mRefVisualClip;
        public SoundData mRefSoundData;

        /**
         * Only the Sonic converter is closed; the other references are just dropped.
         */
        public void release() {
            if (mAudioConverter != null) {
                mAudioConverter.close();
                mAudioConverter = null;
            }

            mAudioPCMBuffer = null;
            mSonic2 = null;
        }

        /**
         * Converts channels first, then rate and speed, and appends the result to the PCM buffer;
         * length is a byte count.
         */
        public void addPCMBytes(byte[] pcm, int length) {
            if (mInputChannelCount != mOutputChannelCount) {
                // For example, mono to stereo with 1000 bytes gives 2 × 1000 / 1 + 16 = 2016; if
                // the buffer is smaller it is regrown to 4032.
                int cvtSize = (mOutputChannelCount * length) / mInputChannelCount + 16; // padding for float errors

                if (mChBuffer.length < cvtSize) {
                    mChBuffer = new byte[cvtSize * 2];
                }

                length = VMAudioUtil.convertPCMChannels(mChBuffer, mOutputChannelCount, pcm, length, mInputChannelCount);
                pcm = mChBuffer;
            }

            if (mAudioConverter != null) {
                mAudioConverter.putBytes(pcm, length);

                // Drains Sonic's output until availableBytes reports 0; whatever Sonic has not yet
                // produced comes out on later chunks.
                while (true) {
                    int convLength = mAudioConverter.availableBytes();

                    if (convLength == 0) {
                        break;
                    }

                    if (mConvBuffer.length < convLength) {
                        mConvBuffer = new byte[convLength * 2];
                    }

                    mAudioConverter.receiveBytes(mConvBuffer, convLength);
                    mAudioPCMBuffer.addData(mConvBuffer, convLength);
                }
            }else if (mSonic2 != null) {
                // Sonic2 output is read once per chunk, up to the conversion buffer's length, and
                // only a positive count is appended.
                mSonic2.writeBytesToStream(pcm, length);
                int convLength = mSonic2.samplesAvailable();
                if (mConvBuffer.length < convLength) {
                    mConvBuffer = new byte[convLength * 2];
                }

                int len = mSonic2.readBytesFromStream(mConvBuffer, mConvBuffer.length);
                if(len>0)
                    mAudioPCMBuffer.addData(mConvBuffer, len);

            } else {
                mAudioPCMBuffer.addData(pcm, length);
            }
        }
    }
}
