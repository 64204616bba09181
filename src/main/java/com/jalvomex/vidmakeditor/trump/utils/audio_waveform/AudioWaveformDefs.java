package com.jalvomex.vidmakeditor.trump.utils.audio_waveform;

import com.syletia.vimoutil.time.CMTime;

public class AudioWaveformDefs {

    public static final int MEASURE_TIME_UNIT_MS    = 25;   // Defines the unit time to measure audio power.
    /**
     * The same 25 ms as MEASURE_TIME_UNIT_MS at a nanosecond timescale; change both together.
     */
    public static final CMTime MEASURE_TIME_UNIT    = CMTime.NewWithSeconds(0.025f, 1000000000l);

    public static final int MIN_SAMPLE_COUNT        = 200;      // Target number of PCM samples inspected per measure unit.
    public static final int MIN_LEVEL_SAMPLES       = 10;       // Defines mimimum samples in a lower level detail data.
    public static final int SAMPLE_BIT_COUNT        = 7;        // Bit count of each power value.
    /**
     * 1 << 7 = 128.0.
     */
    public static final float MAX_SAMPLE_VALUE      = (float)(1 << SAMPLE_BIT_COUNT);
}
