/*
 * Times are built through the constructors or static factories, combined with Add, Sub, Compare,
 * Min, Max and MulByFloat64, and read back as float or double seconds. Infinity lives only in
 * flags, with value 0. Each operation checks the flags before it touches value, so an infinite
 * operand short-circuits to an infinite result or an infinity rank. Finite operands meet through
 * rescale, which puts both values on one timescale before they are added, subtracted or compared.
 */
package com.syletia.vimoutil.time;

/**
 * A rational time, value / timescale seconds, with a flag for positive and negative infinity.
 * Every static operation returns a new object; operands on different timescales are first
 * brought to the larger one.
 */
public class CMTime {
    public static final int kCMTimeRoundingMethod_Default = 1;

    public static final int kCMTimeFlags_Valid = 1;
    public static final int kCMTimeFlags_PositiveInfinity = 4;
    public static final int kCMTimeFlags_NegativeInfinity = 8;

    /**
     * At this scale one tick is a nanosecond; it also replaces any timescale of zero or less.
     */
    public static final long kDefaultTimescale = 1000000000L;

    public long value;
    public long timescale;
    public int flags;

    public CMTime(long value, long timescale) {
        this(value, timescale, kCMTimeFlags_Valid);
    }

    /**
     * The timescale guard keeps every divisor in rescale and secondsAsDouble above zero: new
     * CMTime(5, 0) becomes 5/1000000000.
     */
    public CMTime(long value, long timescale, int flags) {
        this.value = value;
        this.timescale = timescale > 0 ? timescale : kDefaultTimescale;
        this.flags = flags;
    }

    public static CMTime New(long value, long timescale) {
        return new CMTime(value, timescale);
    }

    public static CMTime kCMTimeZero() {
        return new CMTime(0, kDefaultTimescale);
    }

    /**
     * Infinities carry value 0 and flags 5 (positive) or 9 (negative), so the Valid bit is set and
     * isValid is true for them.
     */
    public static CMTime kPositiveInfinity() {
        return new CMTime(0, kDefaultTimescale, kCMTimeFlags_Valid | kCMTimeFlags_PositiveInfinity);
    }

    public static CMTime kNegativeInfinity() {
        return new CMTime(0, kDefaultTimescale, kCMTimeFlags_Valid | kCMTimeFlags_NegativeInfinity);
    }

    public static CMTime NewWithSeconds(float seconds) {
        return NewWithSeconds(seconds, kDefaultTimescale);
    }

    /**
     * The float is read as its shortest decimal form, so 0.1f gives exactly 0.1 s, not
     * 0.100000001 s.
     */
    public static CMTime NewWithSeconds(float seconds, long timescale) {
        // NaN has no time value, so it maps to zero; the two float infinities map to the flagged
        // forms.
        if (Float.isNaN(seconds))
            return kCMTimeZero();
        if (seconds == Float.POSITIVE_INFINITY)
            return kPositiveInfinity();
        if (seconds == Float.NEGATIVE_INFINITY)
            return kNegativeInfinity();
        // Example: 0.1f with timescale 600 parses to 0.1, and 0.1 * 600 rounds to 60, giving
        // 60/600.
        double exact = Double.parseDouble(Float.toString(seconds));
        return new CMTime(Math.round(exact * timescale), timescale);
    }

    public static CMTime CMTimeConvertScale(CMTime time, long newScale, int roundingMethod) {
        if (time.isInfinite())
            return time.copy();
        // The result carries newScale: 1/3 converted to scale 2 rounds 0.667 to 1, giving 1/2.
        return new CMTime(rescale(time.value, time.timescale, newScale), newScale);
    }

    public static CMTime Add(CMTime a, CMTime b) {
        if (a.isPositiveInfinity() || b.isPositiveInfinity())
            return kPositiveInfinity();
        if (a.isNegativeInfinity() || b.isNegativeInfinity())
            return kNegativeInfinity();
        // Worked: 1/2 + 1/3 goes to scale 3; 1/2 rescales to round(1.5) = 2, so the sum is 3/3,
        // not 5/6.
        long scale = Math.max(a.timescale, b.timescale);
        return new CMTime(rescale(a.value, a.timescale, scale) + rescale(b.value, b.timescale, scale), scale);
    }

    public static CMTime Sub(CMTime a, CMTime b) {
        if (a.isPositiveInfinity() || b.isNegativeInfinity())
            return kPositiveInfinity();
        if (a.isNegativeInfinity() || b.isPositiveInfinity())
            return kNegativeInfinity();
        long scale = Math.max(a.timescale, b.timescale);
        return new CMTime(rescale(a.value, a.timescale, scale) - rescale(b.value, b.timescale, scale), scale);
    }

    /**
     * Returns exactly -1, 0 or 1.
     */
    public static int Compare(CMTime a, CMTime b) {
        // Infinite operands are ordered by rank alone (+1, 0, -1), so +inf is above any finite
        // time and two equal infinities compare 0; only when both ranks are 0 does the rescaled
        // value comparison run.
        int ra = a.infinityRank();
        int rb = b.infinityRank();
        if (ra != 0 || rb != 0)
            return Integer.compare(ra, rb);
        long scale = Math.max(a.timescale, b.timescale);
        return Long.compare(rescale(a.value, a.timescale, scale), rescale(b.value, b.timescale, scale));
    }

    public static CMTime Min(CMTime a, CMTime b) {
        // On a tie, Min and Max both return a copy of a.
        return Compare(a, b) <= 0 ? a.copy() : b.copy();
    }

    public static CMTime Max(CMTime a, CMTime b) {
        return Compare(a, b) >= 0 ? a.copy() : b.copy();
    }

    public static CMTime MulByFloat64(CMTime time, float multiplier) {
        if (time.isInfinite())
            return time.copy();
        // The timescale is kept and only the value is scaled and rounded: 7/10 times 0.5f gives
        // round(3.5) = 4, so 4/10.
        return new CMTime(Math.round(time.value * (double) multiplier), time.timescale);
    }

    public float getSeconds() {
        return (float) secondsAsDouble();
    }

    public float getMilliseconds() {
        // Infinite times come back as float infinities through secondsAsDouble.
        return (float) (secondsAsDouble() * 1000.0);
    }

    public double getMicroseconds() {
        return secondsAsDouble() * 1000000.0;
    }

    public boolean isValid() {
        // A time read by CMTimeUtil from a plist with flags 0 fails this check, even though its
        // value is set.
        return (flags & kCMTimeFlags_Valid) != 0;
    }

    public boolean isInfinite() {
        return isPositiveInfinity() || isNegativeInfinity();
    }

    public boolean isPositiveInfinity() {
        return (flags & kCMTimeFlags_PositiveInfinity) != 0;
    }

    public boolean isNegativeInfinity() {
        return (flags & kCMTimeFlags_NegativeInfinity) != 0;
    }

    public CMTime copy() {
        return new CMTime(value, timescale, flags);
    }

    @Override
    public String toString() {
        return isInfinite() ? (isPositiveInfinity() ? "+inf" : "-inf") : value + "/" + timescale;
    }

    private double secondsAsDouble() {
        if (isPositiveInfinity())
            return Double.POSITIVE_INFINITY;
        if (isNegativeInfinity())
            return Double.NEGATIVE_INFINITY;
        return value / (double) timescale;
    }

    private int infinityRank() {
        return isPositiveInfinity() ? 1 : (isNegativeInfinity() ? -1 : 0);
    }

    // Exact when one scale divides the other, else rounded to the nearest tick.
    private static long rescale(long value, long fromScale, long toScale) {
        if (fromScale == toScale)
            return value;
        // When toScale is a multiple of fromScale the result stays an exact integer, so 3/30 to
        // scale 90 is 3 * 3 = 9; otherwise the value goes through double division and rounding.
        if (toScale % fromScale == 0)
            return value * (toScale / fromScale);
        return Math.round(value * (double) toScale / fromScale);
    }
}
