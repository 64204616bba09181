/*
 * One-dimensional float interval starting at mStart and spanning mLength, or an infinite interval
 * marked by flag 99. Infinite ranges report bounds of minus and plus 1e10, contain every value and
 * pass values through unchanged. Normal ranges test and clamp against mStart and mStart + mLength,
 * with both ends inclusive.
 */
package com.syletia.vimoutil.util;

public class CGRange2 {
    public static final float NEGATIVE_INFINITY = -1.0E10F;
    public static final float POSITIVE_INFINITY = 1.0E10F;
    public static final int NORMAL_VALUE = 0;
    public static final int INFINITE_VALUE = 99;
    public float mStart = 0.0F;
    public float mLength = 0.0F;
    /**
     * Holds NORMAL_VALUE or INFINITE_VALUE; any value other than INFINITE_VALUE is treated as a
     * normal range.
     */
    public int mFlag = NORMAL_VALUE;

    public CGRange2() {
    }

    protected CGRange2(float start, float length, int flag) {
        this.mStart = start;
        this.mLength = length;
        this.mFlag = flag;
    }

    public static CGRange2 newZeroRange() {
        return new CGRange2();
    }

    public static CGRange2 newInfiniteRange() {
        return new CGRange2(NEGATIVE_INFINITY, POSITIVE_INFINITY, INFINITE_VALUE);
    }

    public static CGRange2 newRange(float start, float length) {
        return new CGRange2(start, length, NORMAL_VALUE);
    }

    public boolean isInfiniteRange() {
        return this.mFlag == INFINITE_VALUE;
    }

    public boolean contains(float value) {
        if (this.isInfiniteRange()) {
            return true;
        } else {
            return value >= this.mStart && value <= this.mStart + this.mLength;
        }
    }

    /**
     * Clamps to the closed range: with start 2 and length 3, 7 becomes 5 and 1 becomes 2.
     */
    public float valueInRange(float value) {
        if (this.isInfiniteRange()) {
            return value;
        } else {
            float max = this.getMax();
            float min = this.getMin();
            return Math.max(Math.min(value, max), min);
        }
    }

    public float getMin() {
        return this.isInfiniteRange() ? NEGATIVE_INFINITY : this.mStart;
    }

    public float getMax() {
        return this.isInfiniteRange() ? POSITIVE_INFINITY : this.mStart + this.mLength;
    }

    /**
     * Copies all three fields, so the copy keeps the infinite flag.
     */
    public CGRange2 copy() {
        CGRange2 range = new CGRange2();
        range.mStart = this.mStart;
        range.mLength = this.mLength;
        range.mFlag = this.mFlag;
        return range;
    }
}
