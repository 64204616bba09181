/*
 * Draws frames of a GIF file onto a surface texture. configureInternal loads the file into a
 * GifDecoder and resizes the surface to the GIF's width and height. seekToTime maps the display
 * time to source milliseconds, gets that frame from the decoder and draws it at the canvas origin.
 * makeReady and forceReady do nothing, since each seek requests its frame directly. Both reset and
 * release close the decoder, and release also drops the surface.
 */
package com.syletia.vimomodule.VMMediaFramework.composition.playUnits.impl

import android.graphics.Bitmap

import com.jalvomex.vidmakeditor.trump.utils.caches.LRUCache
import com.syletia.gifndk.GifDecoder
import com.syletia.vimomodule.VMMediaFramework.composition.playUnits.VLInterfaceVideoPlayUnit
import com.syletia.vimomodule.renderer.textures.VMSurfaceTexture
import com.syletia.vimoutil.time.CMTime
import com.syletia.vimoutil.util.CGSize

class VLPlayUnitGIFImpl : VLPlayUnitImpl(), VLInterfaceVideoPlayUnit {

    override var surfaceTexture : VMSurfaceTexture? = null
    private var mDecoder : GifDecoder? = null

    private fun debugMsg(detail : String) : String {
        return "VLPlayUnitGIFImpl($mTag).$detail"
    }

    override fun setImageCache(cache: LRUCache<String, Bitmap>?) {
    }

    override fun makeReady() {
    }

    override fun forceReady() {
    }

    override fun seekToTime(targetTime : CMTime) {

        mCurrentTime = targetTime.copy()

        val mediaTime = mediaItem!!.timeInSource(targetTime)
        // The source time is passed to the decoder as an Int count of milliseconds.
        val frameTime = mediaTime.milliseconds.toInt()
        val frameBitmap = mDecoder!!.getFrameAtTime(frameTime)

        // When no canvas can be locked, the frame bitmap is still recycled before returning, so
        // every call frees the bitmap it got.
        val canvas = surfaceTexture!!.lockCanvas() ?: return frameBitmap.recycle()
        canvas.drawBitmap(frameBitmap, 0f, 0f, null)
        surfaceTexture!!.unlockCanvasAndPost()
        frameBitmap.recycle()
    }

    override fun resetInternal() {

        super.resetInternal()
        mDecoder?.vlClose()
        mDecoder = null
    }
    override fun configureInternal(): Boolean {

        if (!super.configureInternal()) return false

        // A surface must be assigned before configuring, because the GIF's size is applied to it.
        if (surfaceTexture == null) return false

        try {
            mDecoder = GifDecoder()
            mDecoder?.vlLoad(mediaItem!!.filePath, 15, 100)

            val sz =
                    CGSize.CGSizeMake(mDecoder!!.width, mDecoder!!.height)

            surfaceTexture!!.resize(sz)

        } catch (e: Exception) {

            // On failure the decoder is closed and cleared, so no partly loaded decoder remains.
            e.printStackTrace()
            mDecoder?.vlClose()
            mDecoder = null

            return false
        }

        return true
    }


    override fun releaseInternal() {
        surfaceTexture = null

        mDecoder?.vlClose()
        mDecoder = null

        super.releaseInternal()
    }
    /**
     * Indents by depth tabs, then writes the current state.
     */
    override fun debugString (builder : StringBuilder, depth : Int) {
        var cnt = depth
        while (0 < cnt--)
            builder.append("\t")

        builder.append("<VLPlayUnitGIFImpl")
        builder.append("\n state = ")
        builder.append(currentState)
        builder.append("/>\n")
    }

}
