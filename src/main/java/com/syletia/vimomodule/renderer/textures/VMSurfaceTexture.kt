/*
 * Wraps a SurfaceTexture bound to a newly created external OES texture, and exposes a Surface that
 * producers draw into, by Canvas or otherwise. The frame listener sets isFrameAvailable when a
 * frame arrives. The render side calls updateTexImage to latch that frame, which clears the flag,
 * and reads the matching transform through getTransformMatrix. release takes down the Surface,
 * then the SurfaceTexture, then the GL texture.
 */
package com.syletia.vimomodule.renderer.textures

import android.graphics.Canvas
import android.graphics.SurfaceTexture
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.util.Log
import android.view.Surface
import com.syletia.vimomodule.renderer.GLHelper
import com.syletia.vimoutil.util.CGSize

class VMSurfaceTexture: VMBaseTexture, SurfaceTexture.OnFrameAvailableListener {

    protected var mSurfaceTexture: SurfaceTexture? = null

    /**
     * 텍스처에 그려진 Surface
     */
    var surface: Surface? = null
        protected set

    /**
     * 텍스처에 그려진 Surface 의 Canvas
     */
    protected var mCanvas: Canvas? = null

    /**
     * 텍스처에 프레임이 추가 및 업데이트 된 여부
     */
    var isFrameAvailable = false
        protected set

    var mId: Int = 0

    /**
     * Runs after the base constructor has set size, so the default buffer size can be read from
     * it. If any step throws, the exception is logged and the fields not yet assigned stay null.
     */
    init {
        try {
            textureId = GLHelper.createTextures(1, GLES11Ext.GL_TEXTURE_EXTERNAL_OES)[0]
            mSurfaceTexture = SurfaceTexture(textureId, false)
            mSurfaceTexture!!.setDefaultBufferSize(size.width.toInt(), size.height.toInt())
            mSurfaceTexture!!.setOnFrameAvailableListener(this)
            surface = Surface(mSurfaceTexture)
            // Increases once for each instance built without error and is used only in debug
            // labels.
            mId = idCounter++
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d("choi", "SurfaceTexture create exception")
        }
    }

    constructor(size: CGSize) : super(size) {}

    override fun resize(newSize: CGSize) {
        super.resize(newSize)
        // Only changes the producer-side default buffer size; the GL texture id stays the same.
        mSurfaceTexture!!.setDefaultBufferSize(newSize.width.toInt(), newSize.height.toInt())
    }

    fun recycle() {}

    fun lockCanvas(): Canvas? {
        // Locks the whole surface; must be followed by unlockCanvasAndPost() before locking again.
        // Null when the surface has no buffer to lock (no GL texture behind it, or abandoned).
        mCanvas = try { surface!!.lockCanvas(null) } catch (e: IllegalStateException) { null }
        return mCanvas
    }

    fun unlockCanvasAndPost() {
        surface!!.unlockCanvasAndPost(mCanvas)
        mCanvas = null
    }

    /**
     * Releases the current Surface and makes a new one over the same SurfaceTexture, so producers
     * must switch to the returned Surface.
     */
    fun reSurface(): Surface? {
        try {
            if (surface != null) {
                surface!!.release()
            }
            surface = Surface(mSurfaceTexture)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d("choi", "SurfaceTexture create exception")
        }
        return surface
    }

    override fun getTransformMatrix(transformMatrix: FloatArray) {
        mSurfaceTexture!!.getTransformMatrix(transformMatrix)
    }

    override fun isTextureOES(): Boolean {
        return true
    }

    override fun updateTexImage() {
        // The flag is cleared before latching, so a frame that arrives during the update sets it
        // again instead of being lost.
        isFrameAvailable = false
        mSurfaceTexture!!.updateTexImage()
    }

    override fun release() {
        if (surface != null) {
            surface!!.release()
            surface = null
        }
        if (mSurfaceTexture != null) {
            mSurfaceTexture!!.setOnFrameAvailableListener(null)
            mSurfaceTexture!!.release()
            mSurfaceTexture = null
        }
        // The texture id is deleted only after the SurfaceTexture that used it has been released.
        GLES20.glDeleteTextures(1, intArrayOf(textureId), 0)
        super.release()
    }

    private fun debugMsg(detail: String): String {
        return "VMSurfaceTexture($mId, $textureId).$detail"
    }

    override fun onFrameAvailable(surfaceTexture: SurfaceTexture) {
        isFrameAvailable = true
    }

    companion object {
        private var idCounter = 0
    }
}
