/*
 * Builds an AudioWaveformData for the span from time zero to a given length by splitting that span
 * into up to six pieces, each analysed on its own thread. Each piece has its own audio item, play
 * unit and PCM buffer. The play unit decodes ahead and passes data to addPCMBytes, which fills
 * that piece's buffer. The thread then reads 25 ms windows back out and writes one peak byte per
 * window into the shared waveform array. Callers set the delegate, call setDataSource, then start.
 * The thread that finishes last runs postProcess and calls onComplete, or onCancel after a cancel,
 * at most once per start.
 */
package com.jalvomex.vidmakeditor.trump.utils.audio_waveform;

import android.util.Log;

import com.syletia.vimomodule.VMMediaFramework.VMAudioPCMBuffer;
import com.syletia.vimomodule.VMMediaFramework.VMAudioUtil;
import com.syletia.vimomodule.VMMediaFramework.composition.items.VMAudioItem;
import com.syletia.vimomodule.VMMediaFramework.composition.playUnits.VLInterfaceAudioPlayUnit;
import com.syletia.vimomodule.VMMediaFramework.composition.playUnits.VLPlayUnitAudio;
import com.syletia.vimoutil.FileUtil;
import com.syletia.vimoutil.time.CMTime;
import com.syletia.vimoutil.time.CMTimeRange;

import java.util.ArrayList;
import java.util.List;

public class AudioWaveformGenerator {

    private static final int MAX_SPLIT_COUNT    = 6;    // short duration media items may be handled by 1~2 threads
    private static final float MIN_SPLIT_SECONDS = 10.0f;

    /**
     * Shifting a 16-bit sample right by 8 leaves a value from -128 to 127.
     */
    private static final int VALUE_SHIFT        = 8;

    private static final int OUT_CHANNEL_COUNT  = 1;    // decoded pcm data should be encoded as mono
    /**
     * Decoding runs this many seconds ahead of analysis, and the same value sets the PCM buffer
     * size.
     */
    private static final float PREBUFFER_TIME   = 4.0f;
    private static final CMTime PREBUFFER_CMTIME = CMTime.NewWithSeconds(PREBUFFER_TIME, 1000000000l);

    //-------------------------------------------
    // Delegate
    //-------------------------------------------
    public interface Delegate {
        void onComplete(AudioWaveformGenerator waveformGenerator, AudioWaveformData data);
        void onCancel(AudioWaveformGenerator waveformGenerator);
    }

    //-------------------------------------------
    // Members
    //-------------------------------------------
    private Delegate mDelegate = null;

    /**
     * Volatile so worker threads see a cancel without locking; each thread stops at its next loop
     * check.
     */
    private volatile boolean mCancel = false;

    private int numSplits = MAX_SPLIT_COUNT;
    private int mValidCount = 0;
    /**
     * mCompleteCount and mReported are changed under this object's lock, which all worker threads
     * share.
     */
    private int mCompleteCount = 0;
    private boolean mReported = false;

    private List<VMAudioItem> mAudioItems = null;
    private VMAudioPCMBuffer[] mPCMBuffers = null;
    private List<VLPlayUnitAudio> mAudioPlayUnits = null;

    private int mNumInputChannels;
    private int mSampleRate;

    private AudioWaveformData mWaveformData = null;

    //-------------------------------------------
    // Public APIs
    //-------------------------------------------
    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public boolean setDataSource(String audioPath, CMTime trimTimeRange) {
        // Only the length of trimTimeRange is used, so the analysed span always starts at time
        // zero.
        if (audioPath == null || !FileUtil.checkFileExists(audioPath) || trimTimeRange == null) {
            Log.d("choi", "setDataSource() - illegal parameters - " + audioPath + ", " + trimTimeRange);
            return false;
        }

        // Releases anything left from a previous source before building the new pieces.
        reset();

        // Split data source
        numSplits = (int)Math.max(Math.min(
            MAX_SPLIT_COUNT,
            trimTimeRange.getSeconds() / MIN_SPLIT_SECONDS
        ), 1);
        // Uses one piece per 10 s, kept between 1 and 6: 35 s gives 3, 5 s gives 1 and 120 s gives
        // 6.
        CMTimeRange[] splitRanges = splitDuration(trimTimeRange, numSplits);

        // prepare media items
        mAudioItems = new ArrayList<>();
        boolean ok = prepareAudioItems(mAudioItems, audioPath, splitRanges);
        if (!ok) {
            reset();
            return false;
        }

        mAudioPlayUnits = new ArrayList<>();
        ok = prepareAudioPlayUnits(mAudioPlayUnits, mAudioItems);
        if (!ok) {
            reset();
            return false;
        }

        // Prepare PCM buffer
        mNumInputChannels = mAudioItems.get(0).getChannelCount();
        // The channel count and sample rate come from the first item, since every item opens the
        // same file.
        mSampleRate = mAudioItems.get(0).getSampleRate();
        // At 44100 Hz this is 44100 × 4 × 1 × 4 = 705600 bytes per piece.
        int bufferSize = (int)(mSampleRate*4*OUT_CHANNEL_COUNT*PREBUFFER_TIME);
        mPCMBuffers = preparePCMBuffers(splitRanges, bufferSize);

        // Completion waits for as many finished threads as there are play units.
        mValidCount = mAudioPlayUnits.size();

        // The power array is sized for the whole span, so each thread writes straight into its own
        // slice.
        mWaveformData = new AudioWaveformData(
            trimTimeRange,
            AudioWaveformDefs.MEASURE_TIME_UNIT_MS
        );

        return true;
    }

    public void start() {
        // The counters are reset under the same lock that worker threads take.
        mCancel = false;
        synchronized (this) {
            mCompleteCount = 0;
            mReported = false;
        }
        // Requires a successful setDataSource; otherwise mAudioPlayUnits is null.
        for (int i=0; i < numSplits; i++) {
            this.startAnalysis(mAudioPlayUnits.get(i), i);
        }

        // The calling thread checks too, and mReported ensures that only one caller reports.
        checkAnalysisComplete(0);
    }

    public AudioWaveformData getResult() {
        return mWaveformData;
    }

    public void cancel() {
        // Threads notice the flag at their next loop check. Once the last one ends, the delegate
        // gets onCancel.
        mCancel = true;
    }

    public void reset() {
        if (mAudioPlayUnits != null) {
            // Play units are released before the items they read from.
            for (VLPlayUnitAudio au : mAudioPlayUnits) au.release();
            mAudioPlayUnits = null;
        }

        if (mAudioItems != null) {
            for (VMAudioItem ai : mAudioItems) ai.release();
            mAudioItems = null;
        }

        mPCMBuffers = null;

        mCompleteCount = 0;
        mValidCount = 0;
        mWaveformData = null;

        mCancel = false;
    }

    //-------------------------------------------
    // Helpers
    //-------------------------------------------
    private CMTimeRange[] splitDuration(CMTime time, int count) {
        // Rounds the length up to whole 25 ms units. Every piece gets mu / count units, and the
        // last one also takes the remainder. For example, 35000 ms in 3 pieces is 1400 units,
        // split as 466, 466 and 468, starting at 0, 11.65 and 23.3 s.
        long mu = ((long)time.getMilliseconds() + AudioWaveformDefs.MEASURE_TIME_UNIT_MS - 1)
                    / AudioWaveformDefs.MEASURE_TIME_UNIT_MS;
        long m = mu / count;
        long fm = m + (mu % count);

        CMTime midTime = CMTime.NewWithSeconds(m*AudioWaveformDefs.MEASURE_TIME_UNIT_MS/1000.0f, 1000000000l);
        CMTime lastTime = CMTime.NewWithSeconds(fm*AudioWaveformDefs.MEASURE_TIME_UNIT_MS/1000.0f, 1000000000l);

        CMTimeRange[] ranges = new CMTimeRange[count];
        CMTime curTime = CMTime.kCMTimeZero();
        for (int i=0; i < count; i++) {
            ranges[i] = CMTimeRange.Make(curTime, midTime);
            curTime = CMTime.Add(curTime, midTime);
        }
        // Only the last range's duration is replaced, so the pieces together cover the rounded
        // length.
        ranges[ranges.length-1].duration = lastTime;
        return ranges;
    }

    private boolean prepareAudioItems(List<VMAudioItem> audioList, String audioPath, CMTimeRange[] splitRanges) {
        audioList.clear();

        boolean ok = true;
        int i = 0;
        for (; i < splitRanges.length; i++) {
            CMTimeRange srcRange = splitRanges[i];
            // Each piece opens its own item on the same file, so the threads decode independently.
            VMAudioItem audio = new VMAudioItem(audioPath);
            if (!audio.isValid()) {
                Log.d("choi", "prepareAudioItems() error - " + i);
                audio.release();
                ok = false;
                break;
            }
            audio.setSpeedScale(1);
            // Source and display ranges match at speed 1, so display times equal file times.
            audio.setSourceTimeRange(srcRange);
            audio.setDisplayTimeRange(srcRange);
            audioList.add(audio);

            audio.prepareExtractor();
        }

        // release audio items if failed
        if (!ok) {
            // On the first invalid item, every item built so far is released and the list is
            // emptied.
            for (VMAudioItem a : audioList) a.release();
            audioList.clear();
        }

        return ok;
    }

    private VMAudioPCMBuffer[] preparePCMBuffers(CMTimeRange[] ranges, int bufferSize) {
        VMAudioPCMBuffer[] pcmBuffers = new VMAudioPCMBuffer[ranges.length];
        for (int i=0; i < ranges.length; i++) {
            // Each buffer holds the start and length of its piece, in the units CMTimeToATU
            // returns for this sample rate.
            int startATU = VMAudioUtil.CMTimeToATU(ranges[i].start, mSampleRate);
            int atuCount = VMAudioUtil.CMTimeToATU(ranges[i].duration, mSampleRate);
            pcmBuffers[i] = new VMAudioPCMBuffer(bufferSize, OUT_CHANNEL_COUNT, startATU, atuCount);
        }
        return pcmBuffers;
    }

    private boolean prepareAudioPlayUnits(List<VLPlayUnitAudio> playUnits, List<VMAudioItem> audioList){
        playUnits.clear();

        for (int i=0; i < audioList.size(); i++) {
            VMAudioItem audio = audioList.get(i);
            VLPlayUnitAudio playUnit = new VLPlayUnitAudio();
            playUnit.setMediaItem(audio);
            playUnit.beginConfig();

            playUnit.commitConfig();
            // Seeks to the piece's start so decoding begins there.
            playUnit.seekToTime(audio.getDisplayTimeRange().start);

            playUnits.add(playUnit);
        }

        return true;
    }

    //-------------------------------------------
    // Analyze support
    //-------------------------------------------
    private void startAnalysis(VLPlayUnitAudio playUnit, int ithSplit) {
        if (playUnit == null) return;

        final CMTimeRange displayRange = playUnit.getMediaItem().getDisplayTimeRange();

        // Sends decoded data for this piece to its own PCM buffer.
        final VLInterfaceAudioPlayUnit.DataReadyCallback handler = (VLInterfaceAudioPlayUnit.DataReadyCallback) (audioPlayUnit, dataBuffer, time) -> {
            addPCMBytes(ithSplit, dataBuffer.array(), dataBuffer.remaining());
        };

        // Prebuffering stops after 4 s or at the piece end, whichever comes first.
        final CMTime prebufferEndTime = CMTime.Min(
            CMTime.Add(displayRange.start, PREBUFFER_CMTIME),
            displayRange.getEnd()
        );

        Thread analyzeThread = new Thread(() -> {

            CMTime dataStartTime = displayRange.start;
            CMTime analyzeTime = displayRange.start;
            CMTime endTime = displayRange.getEnd();

            // A scratch buffer for one window of samples, reused across windows and grown below
            // when a window needs more.
            short[] shortBuffer = new short[81920];

            // Prebuffering
            while (CMTime.Compare(dataStartTime, prebufferEndTime) < 0 && !mCancel) {
                // Decodes up to 4 s ahead before any window is measured.
                playUnit.bufferToTime(dataStartTime, handler);
                dataStartTime = CMTime.Add(dataStartTime, AudioWaveformDefs.MEASURE_TIME_UNIT);
            }

            // Analyze
            while (!mCancel && CMTime.Compare(analyzeTime, endTime) < 0) {
                // Each pass decodes one more unit ahead until the piece end, which keeps decoding
                // about 4 s ahead of the window being measured.
                if (CMTime.Compare(dataStartTime, endTime) < 0) {
                    playUnit.bufferToTime(dataStartTime, handler);
                    dataStartTime = CMTime.Add(dataStartTime, AudioWaveformDefs.MEASURE_TIME_UNIT);
                }

                CMTime t0 = analyzeTime;
                CMTime t1 = CMTime.Add(analyzeTime, AudioWaveformDefs.MEASURE_TIME_UNIT);

                int atu0 = VMAudioUtil.CMTimeToATU(t0, mSampleRate);
                // The last window is cut off at the piece end.
                int atuLength = VMAudioUtil.CMTimeToATU(CMTime.Min(t1, endTime), mSampleRate) - atu0;

                int n =  atuLength * OUT_CHANNEL_COUNT * 2;
                // Grows to 1.5 times the needed size, so slightly larger windows later do not grow
                // it again.
                if (shortBuffer.length < n)  shortBuffer = new short[n + n/2];

                byte power = measureAudioPower(ithSplit, shortBuffer, atu0, atuLength);

                // Piece starts fall on whole units, so each piece writes its own indices; for
                // example, t0 at 11.65 s maps to index 466.
                int bufPos = Math.round(t0.getMilliseconds() / AudioWaveformDefs.MEASURE_TIME_UNIT_MS);
                mWaveformData.mPowerValues[bufPos] = power;

                // next unit
                analyzeTime = t1;
            }

            // Counted under the generator's lock; the check that follows may be the one that
            // reports.
            synchronized (AudioWaveformGenerator.this) {
                mCompleteCount++;
            }
            checkAnalysisComplete(ithSplit);
        });

        analyzeThread.start();
    }

    private void checkAnalysisComplete(int ithSplit) {
        synchronized (this) {
            // Only the first caller that sees every thread finished gets past this point.
            if (mCompleteCount < mValidCount || mReported) return;
            mReported = true;
        }

        // The delegate runs on whichever thread arrives here, which is either a worker thread or
        // the thread that called start. Without a delegate, the data is still available from
        // getResult.
        if (mDelegate != null) {
            if (mCancel) {
                mDelegate.onCancel(this);
                // After a cancel, the items and buffers are released and getResult returns null.
                reset();
            }
            else {
                // Coarser levels are built only after every thread has written its values.
                mWaveformData.postProcess();
                mDelegate.onComplete(this, mWaveformData);
            }
        }
    }

    public void addPCMBytes(int ithSplit, byte[] bytes, int bytesLength) {
        // Convert the input data to the output channel count.
        if (mNumInputChannels != OUT_CHANNEL_COUNT) {
            // Down-mixes to mono into a scratch buffer sized to the scaled length plus 16 bytes;
            // for example, 4096 stereo bytes need 2064. The converted length then replaces the
            // input length.
            byte[] tempBuffer = new byte[bytesLength * OUT_CHANNEL_COUNT / mNumInputChannels + 16];
            bytesLength = VMAudioUtil.convertPCMChannels(
                    tempBuffer,
                    OUT_CHANNEL_COUNT,
                    bytes,
                    bytesLength,
                    mNumInputChannels
            );
            bytes = tempBuffer;
        }
        mPCMBuffers[ithSplit].addData(bytes, bytesLength);
    }

    private byte measureAudioPower(int ithSplit, short[] shortBuffer, int atu0, int atuLength) {
        int count = mPCMBuffers[ithSplit].readInterval(
                        shortBuffer,
                        atu0,
                        atuLength
                    );

        // Inspects about 200 evenly spaced samples; for example, 1102 samples in a 25 ms window at
        // 44100 Hz give a step of 5.
        int step = Math.max(count / AudioWaveformDefs.MIN_SAMPLE_COUNT, 1);
        int block = count / step;

        // A window with nothing read counts as silence.
        if (block <= 0) return 0;

        long s = 0;
        for (int i = 0; i < count; i += step) {
            // Takes the peak of the top 8 bits of each sample. A sample of -32768 gives 128, which
            // is clamped to 127 so the byte stays positive.
            s = Math.max(s, Math.abs(shortBuffer[i] >> VALUE_SHIFT));
        }
        return (byte)Math.min(s, Byte.MAX_VALUE);
    }
}
