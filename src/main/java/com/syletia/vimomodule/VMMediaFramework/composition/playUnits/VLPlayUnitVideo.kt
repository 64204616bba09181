/*
 * Video play unit that picks a concrete implementation from the media item's sub type when
 * configuration is committed, then passes playback calls to it. The media item, surface texture
 * and image cache are kept on this unit, so prepareImpl can push them into each newly built impl.
 * The surface and cache setters also push to an impl that already exists. A semaphore lets one
 * thread block in waitForReady until another calls notifyReady.
 */
package com.syletia.vimomodule.VMMediaFramework.composition.playUnits

import android.graphics.Bitmap
import com.jalvomex.vidmakeditor.trump.utils.caches.LRUCache
import com.syletia.vimomodule.VMMediaFramework.composition.items.VMMediaItem
import com.syletia.vimomodule.VMMediaFramework.composition.playUnits.impl.VLPlayUnitBlankImpl
import com.syletia.vimomodule.VMMediaFramework.composition.playUnits.impl.VLPlayUnitGIFImpl
import com.syletia.vimomodule.VMMediaFramework.composition.playUnits.impl.VLPlayUnitImageImpl
import com.syletia.vimomodule.VMMediaFramework.composition.playUnits.impl.VLPlayUnitImpl
import com.syletia.vimomodule.VMMediaFramework.composition.playUnits.impl.VLPlayUnitVideoImpl
import com.syletia.vimomodule.renderer.textures.VMSurfaceTexture
import com.syletia.vimoutil.time.CMTime
import java.util.concurrent.Semaphore

class VLPlayUnitVideo: VLInterfacePlayUnit, VLInterfaceVideoPlayUnit {
    /**
     * 0 means uninitialised, 1 is set by beginConfig, 2 means ready and 3 means error. After
     * commitConfig it holds whatever the impl's getCurrentState returns.
     */
    private var state: Int                          = 0
    private var _mediaItem: VMMediaItem?              = null
    private var mSurfaceTexture: VMSurfaceTexture?  = null
    private var bitmapCache: LRUCache<String, Bitmap>?    = null

    var impl: VLPlayUnitImpl?                      = null

    /**
     * Starts with no permits, so waitForReady blocks until notifyReady runs. Each notifyReady lets
     * one waiter through.
     */
    var mConfigureSema = Semaphore(0)

    override fun getMediaItem(): VMMediaItem?
        = _mediaItem
    override fun setMediaItem(mediaItem: VMMediaItem?) { _mediaItem = mediaItem }

    override fun getCurrentState(): Int
        = state

    override fun isUninitState(): Boolean
        = state == 0

    override fun isErrorState(): Boolean
        = state == 3

    override fun isReadyState(): Boolean
        = state == 2

    /**
     * The cache is stored here as well, so an impl built later by prepareImpl also receives it.
     */
    override fun setImageCache(cache: LRUCache<String, Bitmap>?) {
        bitmapCache = cache
        (impl as VLInterfaceVideoPlayUnit?)?.setImageCache(bitmapCache)
    }

    override fun containsTime(time: CMTime): Boolean {
        // False when no media item is set.
        return _mediaItem != null && _mediaItem!!.displayTimeRange.containsTime(time)
    }

    override fun seekToTime(targetTime: CMTime) {
        impl?.seekToTime(targetTime)
    }

    override fun invalidate() {
        state = 0
        // Discards pending ready signals, so a later waitForReady waits for a new notifyReady.
        mConfigureSema.drainPermits()
        impl?.invalidate()
    }

    override fun reset() {
        state = 0
        impl?.reset()
    }

    override fun beginConfig() {
        state = 1
    }

    /**
     * Only acts after beginConfig; otherwise it returns false and leaves state as it is. Each
     * commit rebuilds the impl, configures it and copies its resulting state.
     */
    override fun commitConfig(): Boolean {
        if (state != 1) return false
        prepareImpl()
        // Requires a media item with sub type 1 to 4. Otherwise impl is null here and this throws
        // NullPointerException.
        val impl = this.impl!!
        impl.beginConfig()
        val success = impl.commitConfig()
        this.state = impl.getCurrentState()
        return success
    }

    /**
     * Blocks, ignoring interrupts, until a permit is available.
     */
    override fun waitForReady() {
        mConfigureSema.acquireUninterruptibly()
    }

    override fun notifyReady() {
        mConfigureSema.release()
    }

    override fun makeReady() {
        // Does nothing unless the last commit left this unit ready.
        if (this.isReadyState) {
            impl?.makeReady()
        }
    }

    override fun forceReady() {
        if (this.isReadyState) {
            impl?.forceReady()
        }
    }

    override fun release() {
        // Drops the impl and every stored input, so a new media item and a new commit are needed
        // before use.
        state = 0
        impl?.release()
        impl = null
        _mediaItem = null
        mSurfaceTexture = null
        bitmapCache = null
    }

    override var surfaceTexture: VMSurfaceTexture?
        get() = mSurfaceTexture
        set(surfaceTexture) {
            mSurfaceTexture = surfaceTexture
            // Without an impl, the texture is only held until prepareImpl.
            if (impl != null) {
                (impl as VLInterfaceVideoPlayUnit?)?.surfaceTexture = surfaceTexture
            }
        }

    override fun getTag(): String
        = impl?.getTag()?: ""
    override fun setTag(tag: String) {
            impl?.setTag(tag)
        }

    override fun debugString(builder: StringBuilder, depth: Int) {
        impl?.debugString(builder, depth)
    }

    private fun prepareImpl() {
        // Releases the previous impl first, so at most one stays alive.
        impl?.release()

        impl = null

        if (_mediaItem != null) {
            // Pick the implementation that matches the media item's sub type
            val tp = _mediaItem!!.mSubType
            // Sub type 1 maps to video, 2 to image, 3 to GIF and 4 to blank. Any other value
            // leaves no impl.
            when(tp) {
                1 -> impl = VLPlayUnitVideoImpl()
                2 -> impl = VLPlayUnitImageImpl()
                3 -> impl = VLPlayUnitGIFImpl()
                4 -> impl = VLPlayUnitBlankImpl()
                else ->  impl = null
            }
            if (impl != null) {
                // Hands over values set on this unit before commit, so the new impl renders the
                // same item into the same surface with the same cache.
                impl!!.mediaItem = _mediaItem
                (impl as VLInterfaceVideoPlayUnit?)?.surfaceTexture = mSurfaceTexture
                (impl as VLInterfaceVideoPlayUnit?)?.let { it.setImageCache(bitmapCache) }
            }
        }
    }
}
