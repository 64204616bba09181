/*
 * Audio play unit that hands every call to a VLPlayUnitAudioImpl. It adds two things of its own: a
 * gate on buffered-data callbacks and clearing the media item on release. bufferToTime wraps the
 * caller's callback, so data reaches the caller only while this unit is ready and the caller also
 * reports ready.
 */
package com.syletia.vimomodule.VMMediaFramework.composition.playUnits

import com.syletia.vimomodule.VMMediaFramework.composition.playUnits.impl.VLPlayUnitAudioImpl
import com.syletia.vimomodule.VMMediaFramework.composition.items.VMMediaItem
import com.syletia.vimoutil.time.CMTime
import com.syletia.vimomodule.VMMediaFramework.composition.playUnits.VLInterfaceAudioPlayUnit.DataReadyCallback
import java.nio.ByteBuffer

class VLPlayUnitAudio: VLInterfacePlayUnit, VLInterfaceAudioPlayUnit {
    var impl = VLPlayUnitAudioImpl()

    override fun getCurrentState()
                                = impl.getCurrentState()

    override fun isUninitState()
                                = impl.isUninitState()

    override fun isErrorState()
                                = impl.isErrorState()

    override fun isReadyState()
                                = impl.isReadyState()

    override fun getMediaItem()
                                = impl.getMediaItem()
    override fun setMediaItem(mediaItem: VMMediaItem?) = impl.setMediaItem(mediaItem)

    /**
     * Wraps the caller's callback. With a null callback, isReady is false, so onDataReady is
     * dropped and finishSampleBufferLoading answers NOT_PREPARED.
     */
    private class BufferToTimeCallback(val callback: DataReadyCallback?, val unit: VLPlayUnitAudio): DataReadyCallback {
        override fun onDataReady(u: VLInterfaceAudioPlayUnit, b: ByteBuffer, t: Long) { if (isReady()) callback?.onDataReady(u, b, t) }

        // Not gated by readiness. It is passed on whenever a callback exists.
        override fun finishSampleBufferLoading(buffer: ShortArray?, targetTime: CMTime?): DataReadyCallback.DataReadyError {
            return callback?.finishSampleBufferLoading(buffer, targetTime)?: DataReadyCallback.DataReadyError.NOT_PREPARED
        }

        // True only when the owning unit is in its ready state and the wrapped callback also
        // reports ready. For example, a ready unit with a null callback gives false.
        override fun isReady(): Boolean {
            return if (unit.isReadyState) { callback?.isReady()?: false } else { false }
        }
    }
    /**
     * A new wrapper is built for each request. Its isReady reads the unit's state each time it is
     * called, so a unit that leaves the ready state stops further onDataReady calls.
     */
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
     * Also detaches the media item from the impl after releasing it.
     */
    override fun release() {
        impl.release()
        impl.setMediaItem(null)
    }

    override fun getTag()
                                                = impl.getTag()
    override fun setTag(tag: String)            = impl.setTag(tag)


    override fun debugString(builder: StringBuilder, depth: Int) = impl.debugString(builder, depth)
}
