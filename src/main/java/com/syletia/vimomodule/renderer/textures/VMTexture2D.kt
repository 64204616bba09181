/*
 * Owns a plain GL_TEXTURE_2D texture created at construction, either as empty RGBA or filled from
 * the given pixel data with the chosen formats. The internal format is fixed for the object's
 * whole life, while texImage2D can change the pixel data format. Both resize and texImage2D
 * re-specify storage on the same texture id.
 */
package com.syletia.vimomodule.renderer.textures

import android.opengl.GLES20
import com.syletia.vimomodule.renderer.GLHelper
import com.syletia.vimoutil.util.CGSize
import java.nio.ByteBuffer

open class VMTexture2D: VMBaseTexture {

    private var mInternalFormat: Int = 0
    private var mPixelDataFormat: Int = 0

    constructor(size: CGSize): super(size) {
        mInternalFormat = GLES20.GL_RGBA
        mPixelDataFormat = GLES20.GL_RGBA
        createTexture(size, mInternalFormat, mPixelDataFormat, null)
    }

    constructor(size: CGSize, internalFormat: Int, pixelDataFormat: Int, pixelData: ByteBuffer) : super(size) {
        mInternalFormat = internalFormat
        mPixelDataFormat = pixelDataFormat
        createTexture(size, mInternalFormat, mPixelDataFormat, pixelData)
    }

    override fun resize(newSize: CGSize) {
        // Resizing to an equal size skips the reallocation; otherwise storage is redefined with no
        // pixel data.
        if (size.isEqualTo(newSize)) return
        size = newSize
        GLHelper.texImage2D(GLES20.GL_TEXTURE_2D, textureId, size,
            mInternalFormat, mPixelDataFormat, null
        )
    }

    fun texImage2D(size: CGSize, pixelDataFormat: Int, pixelData: ByteBuffer) {
        this.size = size
        mPixelDataFormat = pixelDataFormat
        GLHelper.texImage2D(GLES20.GL_TEXTURE_2D, textureId, size,
            mInternalFormat, mPixelDataFormat, pixelData
        )
    }

    override fun release() {
        // The GL texture is deleted before the base class drops the lock.
        GLES20.glDeleteTextures(1, intArrayOf(textureId), 0)
        super.release()
    }


    private fun createTexture(size: CGSize, internalFormat: Int,
                              pixelDataFormat: Int, pixelData: ByteBuffer?
    ) {
        textureId = GLHelper.createTextures(1, GLES20.GL_TEXTURE_2D)[0]
        GLHelper.texImage2D(GLES20.GL_TEXTURE_2D, textureId, size,
            internalFormat, pixelDataFormat, pixelData
        )
    }
}
