package com.syletia.vimomodule.utils;

/**
 * Speed change (pitch kept) and resampling of 16-bit little-endian PCM, in stream form: write
 * bytes in, read the changed bytes out. The work is done by Debian's libsonic-java (sonic.Sonic),
 * whose stream API this class keeps.
 */
public class Sonic2 extends sonic.Sonic {

    public Sonic2(int sampleRate, int channels) {
        super(sampleRate, channels);
    }
}
