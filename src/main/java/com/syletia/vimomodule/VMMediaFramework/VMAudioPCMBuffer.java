package com.syletia.vimomodule.VMMediaFramework;

/**
 * 16-bit interleaved PCM of one item, addressed by ATU (audio time unit: one sample frame at the
 * output rate). Data is appended in order from startATU; a ring keeps the last capacityBytes of
 * it, and frames past startATU + atuCount are dropped. One thread writes and another reads.
 */
public class VMAudioPCMBuffer {

    private final short[] mRing;
    private final int mCapacityFrames;
    private final int mChannels;
    private final int mStartATU;
    private final int mATUCount;

    /** Frames appended so far; frame n is at ATU mStartATU + n. */
    private long mWrittenFrames = 0;

    /** Bytes of an incomplete frame left over from the last addData. */
    private final byte[] mCarry;
    private int mCarryLength = 0;

    public VMAudioPCMBuffer(int capacityBytes, int channels, int startATU, int atuCount) {
        mChannels = Math.max(channels, 1);
        mCapacityFrames = Math.max(capacityBytes / (2 * mChannels), 1);
        mRing = new short[mCapacityFrames * mChannels];
        mStartATU = startATU;
        mATUCount = atuCount;
        mCarry = new byte[2 * mChannels];
    }

    /**
     * Appends lenBytes of little-endian 16-bit PCM with this buffer's channel count.
     */
    public synchronized void addData(byte[] pcm, int lenBytes) {
        int frameBytes = 2 * mChannels;
        int pos = 0;
        while (pos < lenBytes) {
            int n = Math.min(frameBytes - mCarryLength, lenBytes - pos);
            System.arraycopy(pcm, pos, mCarry, mCarryLength, n);
            mCarryLength += n;
            pos += n;
            if (mCarryLength < frameBytes) break;
            mCarryLength = 0;

            if (mWrittenFrames >= mATUCount) continue;
            int base = (int) (mWrittenFrames % mCapacityFrames) * mChannels;
            for (int ch = 0; ch < mChannels; ++ch) {
                mRing[base + ch] = (short) ((mCarry[2 * ch] & 0xff) | (mCarry[2 * ch + 1] << 8));
            }
            mWrittenFrames++;
        }
    }

    /** Ring offset of the frame at atu, or -1 when the frame is not held. */
    private int offsetOf(int atu) {
        long n = (long) atu - mStartATU;
        if (n < 0 || n >= mWrittenFrames || n < mWrittenFrames - mCapacityFrames) return -1;
        return (int) (n % mCapacityFrames) * mChannels;
    }

    /**
     * Copies the frames of [atu0, atu0 + atuLen) into dst, interleaved, zeros where a frame is not
     * held. Returns the shorts written, or 0 when none of the frames is held.
     */
    public synchronized int readInterval(short[] dst, int atu0, int atuLen) {
        boolean any = false;
        for (int i = 0; i < atuLen; ++i) {
            int off = offsetOf(atu0 + i);
            for (int ch = 0; ch < mChannels; ++ch) {
                dst[i * mChannels + ch] = off < 0 ? 0 : mRing[off + ch];
            }
            any |= off >= 0;
        }
        return any ? atuLen * mChannels : 0;
    }

    /**
     * Adds the held frames of [startAtu, startAtu + atuCount) times gain into mix, clamped to
     * 16 bits. mix[0] is the first channel of startAtu.
     */
    public synchronized void accInterval(short[] mix, int startAtu, int atuCount, float gain) {
        for (int i = 0; i < atuCount; ++i) {
            int off = offsetOf(startAtu + i);
            if (off < 0) continue;
            for (int ch = 0; ch < mChannels; ++ch) {
                int k = i * mChannels + ch;
                int v = Math.round(mix[k] + mRing[off + ch] * gain);
                mix[k] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, v));
            }
        }
    }
}
