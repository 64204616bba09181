/*
 * Holds one peak-power byte per measure unit over an audio duration, and builds coarser levels
 * from it for zoomed-out drawing. A generator writes mPowerValues directly, then postProcess
 * builds the level list. selectLevel must run after postProcess, because with an empty list it
 * indexes -1. getPowerLevel reads from whichever level was selected last. The array has 16 spare
 * bytes at its end, and saving stores the measure unit in the last two, so loadFromFile recovers
 * both the sample count and the unit from the file alone.
 */
package com.jalvomex.vidmakeditor.trump.utils.audio_waveform;

import com.syletia.vimoutil.FileUtil;
import com.syletia.vimoutil.time.CMTime;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class AudioWaveformData {

    private static final int PADDINGS = 16;

    private CMTime mDuration;
    private int mMeasureUnitMs = 25;

    public byte[] mPowerValues;
    private int mSampleCount;

    private List<byte[]> mValueList;
    private List<Integer> mValueCount;

    private byte[] mCurBuffer;
    private int mCurDivider;

    public AudioWaveformData(CMTime duration, int measureUnitMs) {
        mDuration = duration.copy();
        mMeasureUnitMs = measureUnitMs;

        // For example, 10 s at 25 ms per unit gives 400 samples and a 416-byte array.
        mSampleCount = Math.round(duration.getMilliseconds() / mMeasureUnitMs);
        mPowerValues = new byte[mSampleCount + PADDINGS];
        Arrays.fill(mPowerValues, (byte)0);

        mValueList = new LinkedList<>();
        mValueCount = new LinkedList<>();

        mCurBuffer = mPowerValues;
        mCurDivider = 1;
    }

    // Get total duration of the waveform.
    public CMTime getDuration() { return mDuration; }

    // Select level of detail, suitable for the given zoom level (time per pixel).
    public void selectLevel(int timePerPixel_ms) {
        // Takes the natural log of (pixel-to-unit ratio + 1), truncated and capped at the coarsest
        // level. For example, 100 ms per pixel at 25 ms units gives log 5 ≈ 1.6, which selects
        // level 1 with divider 2.
        int dividerLog = (int)Math.log(((float)timePerPixel_ms / mMeasureUnitMs) + 1);
        dividerLog = Math.min(dividerLog, mValueList.size() - 1);
        mCurBuffer = mValueList.get(dividerLog);
        mCurDivider = (int)Math.round(Math.pow(2, dividerLog));
    }

    // Get power data at the given time.
    public int getPowerLevel(int time_ms, int timePerPixel_ms) {
        int pos = time_ms / mMeasureUnitMs;
        // pos may equal mSampleCount, which lands in the zero padding; negative or larger
        // positions give silence.
        if (pos < 0 || pos > mSampleCount) return 0;

        pos /= mCurDivider;
        int pos0 = Math.max(pos - 1, 0);
        int pos1 = Math.min(pos + 1, mCurBuffer.length-1);

        // Averages the sample with its two neighbours, with the neighbours clamped at the array
        // ends. At 1000 ms and divider 2 this averages indices 19, 20 and 21.
        int s = (mCurBuffer[pos0] + mCurBuffer[pos] + mCurBuffer[pos1]) / 3;
        return s;
    }

    public float getPowerLevelf(int time_ms, int timePerPixel_ms) {
        // Divides by 128, so stored values 0 to 127 map to the range 0 up to just under 1.
        return getPowerLevel(time_ms, timePerPixel_ms) / AudioWaveformDefs.MAX_SAMPLE_VALUE;
    }

    // Generate wide detail level data.
    public void postProcess() {
        mValueList = new LinkedList<>();
        mValueCount = new LinkedList<>();

        mValueList.add(mPowerValues);
        mValueCount.add(mSampleCount);

        byte[] buf = mPowerValues;
        // Each new level keeps the larger value of each pair, so peaks survive the halving. The
        // count is rounded down to even so every pair is complete. For example, 400 samples give
        // levels of 400, 200, 100, 50, 25 and 12, stopping when the next level would hold fewer
        // than 10.
        int c = (mSampleCount >> 1) << 1;
        while (c / 2 >= AudioWaveformDefs.MIN_LEVEL_SAMPLES) {
            // Four extra zero bytes keep the neighbour reads in getPowerLevel inside the array.
            byte[] nextBuf = new byte[c/2 + PADDINGS/4];
            for (int i=0; i < c; i+=2)
                nextBuf[i/2] = (byte)Math.max(buf[i], buf[i+1]);

            mValueList.add(nextBuf);
            mValueCount.add(c/2);

            buf = nextBuf;
            c = (c / 2 >> 1) << 1;
        }
    }

    // Load/save data.
    public boolean loadFromFile(String filepath) {
        try {
            mPowerValues = FileUtils.readFileToByteArray(new File(filepath));
            mSampleCount = mPowerValues.length - PADDINGS;
            // Reads the unit big-endian from the last two bytes written by saveToFile; for
            // example, 0x00 0x19 gives 25.
            mMeasureUnitMs = (mPowerValues[mPowerValues.length-2] << 8)
                            | (mPowerValues[mPowerValues.length-1] & 0xff);
            postProcess();
            mCurBuffer = mPowerValues;
            mCurDivider = 1;
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            // Any failure deletes the file and reports false, leaving the level list as it was.
            FileUtil.removeFilePath(filepath);
            return false;
        }
    }

    public void saveToFile(String filepath) {
        // Stores the unit in the last two padding bytes before writing. A failed write deletes the
        // partial file.
        mPowerValues[mPowerValues.length-1] = (byte)(mMeasureUnitMs & 0xff);
        mPowerValues[mPowerValues.length-2] = (byte)((mMeasureUnitMs >> 8) & 0xff);
        try {
            FileUtils.writeByteArrayToFile(new File(filepath), mPowerValues);
        }
        catch (Exception e) {
            e.printStackTrace();
            FileUtil.removeFilePath(filepath);
        }
    }
}
