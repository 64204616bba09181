package com.syletia.vimoutil.time;

/**
 * A time range given by its start and duration. The factories copy their arguments, so a range
 * never shares a CMTime with its caller.
 */
public class CMTimeRange {
    public CMTime start;
    public CMTime duration;

    public CMTimeRange(CMTime start, CMTime duration) {
        this.start = start.copy();
        this.duration = duration.copy();
    }

    public static CMTimeRange Make(CMTime start, CMTime duration) {
        return new CMTimeRange(start, duration);
    }

    public static CMTimeRange MakeFromTo(CMTime start, CMTime end) {
        return new CMTimeRange(start, CMTime.Sub(end, start));
    }

    public static CMTimeRange kCMTimeRangeZero() {
        return new CMTimeRange(CMTime.kCMTimeZero(), CMTime.kCMTimeZero());
    }

    public CMTime getEnd() {
        return CMTime.Add(start, duration);
    }

    /** Closed range [start, end]. */
    public boolean containsTime(CMTime time) {
        return CMTime.Compare(time, start) >= 0 && CMTime.Compare(time, getEnd()) <= 0;
    }

    /** [start, end). */
    public boolean containsTimeOpenEnd(CMTime time) {
        return CMTime.Compare(time, start) >= 0 && CMTime.Compare(time, getEnd()) < 0;
    }

    /** [start, start + duration / 2). */
    public boolean containsTimeInFirstHalf(CMTime time) {
        return CMTime.Compare(time, start) >= 0 && CMTime.Compare(time, CMTime.Add(start, halfDuration())) < 0;
    }

    /** start <= time < end - margin. */
    public boolean containsTimeWithEndMargin(CMTime time, CMTime margin) {
        return CMTime.Compare(time, start) >= 0 && CMTime.Compare(time, CMTime.Sub(getEnd(), margin)) < 0;
    }

    public CMTime halfDuration() {
        return durationFraction(0.5f);
    }

    public CMTime durationFraction(float fraction) {
        return CMTime.MulByFloat64(duration, fraction);
    }

    /** time - start. */
    public CMTime getRelativePosition(CMTime time) {
        return CMTime.Sub(time, start);
    }

    /** True when the ranges share some time; ranges that only touch end to start do not. */
    public boolean intersectsWith(CMTimeRange other) {
        return CMTime.Compare(start, other.getEnd()) < 0 && CMTime.Compare(other.start, getEnd()) < 0;
    }

    public boolean isValid() {
        return start.isValid() && duration.isValid() && CMTime.Compare(duration, CMTime.kCMTimeZero()) >= 0;
    }

    public CMTimeRange copy() {
        return new CMTimeRange(start, duration);
    }

    @Override
    public String toString() {
        return "[" + start + " +" + duration + "]";
    }
}
