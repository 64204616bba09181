package com.syletia.vimomodule.conveter;

import com.syletia.vimoutil.time.CMTime;

/**
 * Maps timeline times to pixels and back at one shared ratio; the editor sets the ratio when a
 * project opens.
 */
public class TimePixelConverter {
    private static final long TIMESCALE = 1000000000L;

    private static TimePixelConverter gInstance;

    private float mPixelPerSecond = 100.f;

    public static synchronized TimePixelConverter shared() {
        if (gInstance == null) {
            gInstance = new TimePixelConverter();
        }
        return gInstance;
    }

    public void setSecondToPixelRatio(float pxPerSecond) {
        mPixelPerSecond = pxPerSecond;
    }

    public float timeToPixel(CMTime time) {
        return time.getSeconds() * mPixelPerSecond;
    }

    public CMTime pixelToTime(float px) {
        return CMTime.New(Math.round((double) px / mPixelPerSecond * TIMESCALE), TIMESCALE);
    }

    public CMTime twoPixelTime() {
        return pixelToTime(2);
    }
}
