/*
 * Shows a still image by drawing a bitmap onto a surface texture during configuration.
 * Configuration first needs the base check to pass (a media item is set) and a surface texture
 * assigned beforehand. It then loads the bitmap from the item's file path, using an optional
 * shared LRU cache keyed by that path, or else takes the item's in-memory image. The texture is
 * resized to the bitmap's size, and the bitmap is drawn through a locked canvas and posted.
 * Release drops the texture reference before the base release clears the media item.
 */
package com.syletia.vimomodule.VMMediaFramework.composition.playUnits.impl

import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.Log

import com.jalvomex.vidmakeditor.trump.utils.caches.LRUCache
import com.syletia.vimomodule.VMMediaFramework.composition.items.VMVideoItem
import com.syletia.vimomodule.VMMediaFramework.composition.playUnits.VLInterfaceVideoPlayUnit
import com.syletia.vimomodule.renderer.textures.VMSurfaceTexture
import com.syletia.vimoutil.util.BitmapUtil
import com.syletia.vimoutil.util.CGSize

class VLPlayUnitImageImpl : VLPlayUnitImpl(), VLInterfaceVideoPlayUnit {

    /**
     * Supplied from outside through setImageCache and keyed by file path; while it is null, every
     * configuration reloads the file from disk.
     */
    private var bitmapCache : LRUCache<String, Bitmap>? = null
    private var mSurfaceTexture: VMSurfaceTexture? = null

    override var surfaceTexture: VMSurfaceTexture?
        get() {
        return mSurfaceTexture
    }
        set(surfaceTexture) {
        mSurfaceTexture = surfaceTexture
    }

    /**
     * Takes effect only for configurations that run after this call, because the cache is read
     * only inside loadImageContent.
     */
    override fun setImageCache(cache: LRUCache<String, Bitmap>?) {
        this.bitmapCache = cache
    }

    override fun configureInternal() : Boolean {
        if (!super.configureInternal()) {
            return false
        }

        // 이미지 표시 유닛은 SurfaceTexture만 있으면 동작한다.
        if (mSurfaceTexture == null) {
            // Without a texture, configuration fails and commitConfig moves the unit to the error
            // state.
            return false
        }
        // A failed image load returns without reporting it, so configuration still returns true
        // and the unit becomes ready.
        loadImageContent()
        return true
    }

    override fun makeReady() {

    }

    override fun forceReady() {
    }

    override fun releaseInternal() {
        // Only the reference is dropped; the texture object itself is not released here.
        mSurfaceTexture = null
        super.releaseInternal()
    }

// - Private 함수 --------------------------------------------------------------------------------------

    private fun loadImageContent() {

        // A nullable cast, so a null item passes through, but a non-null item of another type
        // throws ClassCastException.
        val mediaItem = getMediaItem() as VMVideoItem?
        if (mediaItem != null) {

            val bitmap: Bitmap?

            // 파일 경로가 주어진 경우 우선적으로 해당 파일을 읽어온다.
            if (mediaItem.getFilePath() != null) {

                val filePath = mediaItem.getFilePath()

                // 미리 만들어진 bmp가 있는 경우 이것을 사용한다.
                bitmap = bitmapCache?.get(filePath) ?: BitmapUtil.loadBitmap(mediaItem.getFilePath(), mediaItem.getMaxSizeConstraint(), true).also {
                    // Runs only on a cache miss, so later units with the same path reuse this
                    // bitmap; the put is skipped when no cache is set.
                    bitmapCache?.put(filePath, it)
                }
            }
            else {
                // Used only when the item has no file path.
                bitmap = mediaItem.getImage()
            }

            if (bitmap == null) {
                // Leaves without resizing or drawing, so the texture keeps whatever it held
                // before.
                Log.d("devlog", "VMVideoPlayUnit() - 이미지를 읽어올 수 없습니다 - ${mediaItem.getFilePath()}")
                return
            }

            // SurfaceTexture 크기 조정
            val size = CGSize.CGSizeMake(bitmap.width, bitmap.height)
            // Resizing comes before the canvas is locked so the canvas matches the bitmap; a
            // 1920x1080 bitmap gives a 1920x1080 texture, drawn unscaled at (0,0).
            mSurfaceTexture!!.resize(size)

            // SurfaceTexture에 그리기
            val canvas: Canvas = mSurfaceTexture!!.lockCanvas() ?: return
            // Reached only when lockCanvas returned a canvas; otherwise nothing is drawn or
            // posted.
            canvas.drawBitmap(bitmap, 0f, 0f, null)
            mSurfaceTexture!!.unlockCanvasAndPost()
        }
    }
// ------------------------------------------------------------------------------------------------

// - 디버그 -----------------------------------------------------------------------------------------

    private fun debugMsg(detail : String): String {
        // Tag "A" with detail "x" gives "VLPlayUnitImageImpl(A).x".
        return  "VLPlayUnitImageImpl(" + mTag + ")." + detail
    }

    /**
     * Depth 2 in the ready state writes two tabs, then "<VLPlayUnitImageImpl", a newline, "
     * state=2/>" and a newline.
     */
    override fun debugString(builder: StringBuilder, depth: Int) {
        // 들여쓰기
        for (i in 0 until depth) {
            builder.append("\t")
        }

        builder.append("<VLPlayUnitImageImpl")
        builder.append("\n state=")
        builder.append("" + getCurrentState())
        builder.append("/>")
        builder.append("\n")
    }

}
