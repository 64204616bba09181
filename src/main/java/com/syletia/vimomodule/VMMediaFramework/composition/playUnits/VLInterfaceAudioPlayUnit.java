package com.syletia.vimomodule.VMMediaFramework.composition.playUnits;

import com.syletia.vimoutil.time.CMTime;

import java.nio.ByteBuffer;

/**
 * An audio play unit decodes its item to 16-bit PCM up to a display time and hands every decoded
 * buffer to a callback.
 */
public interface VLInterfaceAudioPlayUnit {

    /** Decodes up to targetTime; callback may be null (decode without delivering). */
    void bufferToTime(CMTime targetTime, DataReadyCallback callback);

    interface DataReadyCallback {
        enum DataReadyError {
            NONE,
            NOT_PREPARED
        }

        /** pcm is a heap buffer at position 0; displayPtsUs is its time on the display timeline. */
        void onDataReady(VLInterfaceAudioPlayUnit unit, ByteBuffer pcm, long displayPtsUs);

        default DataReadyError finishSampleBufferLoading(short[] buffer, CMTime targetTime) {
            return DataReadyError.NOT_PREPARED;
        }

        default boolean isReady() {
            return true;
        }
    }
}
