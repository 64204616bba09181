package com.syletia.vimomodule.VMMediaFramework.composition.playUnits

import com.syletia.vimomodule.VMMediaFramework.composition.playUnits.impl.VLPlayUnitAudioImpl
import com.syletia.vimoutil.time.CMTime

/**
 * Holds no state of its own. Every call is forwarded to impl.
 */
class VLPlayUnitAudio: VLInterfacePlayUnit, VLInterfaceAudioPlayUnit {
    var impl = VLPlayUnitAudioImpl()

    override val currentState
        get()                   = impl.getCurrentState()

    override val isUninitState
        get()                   = impl.isUninitState()

    override val isErrorState
        get()                   = impl.isErrorState()

    override val isReadyState
        get()                   = impl.isReadyState()

    override var mediaItem
        get()                   = impl.getMediaItem()
        set(mediaItem)          = impl.setMediaItem(mediaItem)

    /**
     * Wraps the caller's callback so it also checks that this unit is still ready. With no
     * callback, loading reports NOT_PREPARED.
     */
    private class BufferToTimeCallback(val callback: DataReadyCallback?, val unit: VLPlayUnitAudio): DataReadyCallback {
        override fun finishSampleBufferLoading(buffer: ShortArray?, targetTime: CMTime?): DataReadyCallback.DataReadyError {
            return callback?.finishSampleBufferLoading(buffer, targetTime)?: DataReadyCallback.DataReadyError.NOT_PREPARED
        }

        override fun isReady(): Boolean {
            // A unit that is not in the ready state reports not ready, whatever the wrapped
            // callback says.
            return if (unit.isReadyState) { callback?.isReady()?: false } else { false }
        }
    }
    override fun bufferToTime(targetTime: CMTime, callback: DataReadyCallback?) {
        impl.bufferToTime(targetTime, BufferToTimeCallback(callback, this))
    }

    override fun containsTime(time: CMTime)     = impl.containsTime(time)

    override fun invalidate()                   = impl.invalidate()

    override fun reset()                        = impl.reset()

    override fun beginConfig()                  = impl.beginConfig()

    override fun commitConfig()                 = impl.commitConfig()

    override fun waitForReady()                 = impl.waitForReady()

    override fun notifyReady()                  = impl.notifyReady()

    override fun makeReady()                    = impl.makeReady()

    override fun forceReady()                   = impl.forceReady()

    override fun seekToTime(time: CMTime)       = impl.seekToTime(time)

    /**
     * The impl is released while its media item is still set, and only then is the item cleared.
     */
    override fun release() {
        impl.release()
        impl.setMediaItem(null)
    }

    override var tag
        get()                                   = impl.getTag()
        set(tag)                                = impl.setTag(tag)


    override fun debugString(builder: StringBuilder, depth: Int) = impl.debugString(builder, depth)
}
