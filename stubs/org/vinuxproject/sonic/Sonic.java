package org.vinuxproject.sonic;

/**
 * Stand-in for the sonic-ndk JNI wrapper (no registry serves it): the same byte-buffer API, with
 * the speed change and resampling handed on to Debian's libsonic-java (sonic.Sonic).
 */
public class Sonic {

    private sonic.Sonic mSonic;

    public Sonic(int sampleRate, int channels) {
        mSonic = new sonic.Sonic(sampleRate, channels);
    }

    public void setSpeed(float speed) {
        mSonic.setSpeed(speed);
    }

    public void setRate(float rate) {
        mSonic.setRate(rate);
    }

    public void setVolume(float volume) {
        mSonic.setVolume(volume);
    }

    public void putBytes(byte[] buffer, int lenBytes) {
        mSonic.writeBytesToStream(buffer, lenBytes);
    }

    /** Bytes ready to be received. */
    public int availableBytes() {
        return mSonic.samplesAvailable() * 2 * mSonic.getNumChannels();
    }

    public int receiveBytes(byte[] buffer, int lenBytes) {
        return mSonic.readBytesFromStream(buffer, lenBytes);
    }

    public void close() {
        mSonic = null;
    }
}
