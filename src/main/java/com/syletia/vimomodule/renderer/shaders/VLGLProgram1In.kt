/*
 * Sets up a shader program that samples one input texture: collectAttributeLocations looks up the
 * sampler, the two matrices and the two vertex attributes by name, and setupParams then pushes a
 * VLGLParams1In's texture, matrices and vertex arrays into those locations. Each upload is skipped
 * while its location is negative, which GLES20 returns for a name the linked shaders lack, so
 * subclasses with other shaders can reuse this path.
 */
package com.syletia.vimomodule.renderer.shaders

import android.opengl.GLES11Ext
import android.opengl.GLES20
import com.syletia.vimomodule.renderer.GLHelper
import java.nio.FloatBuffer

open class VLGLProgram1In : VLGLProgramBase() {
    /**
     * Each location starts at -1, so nothing is uploaded before collectAttributeLocations runs.
     */
    protected var uniformMvpMatrix = -1
    protected var uniformStMatrix = -1
    protected var attributePosition = -1
    protected var attributeTexCoords = -1
    protected var uniformTexture0 = -1
    protected var mVertexBuffer: FloatBuffer? = null
    protected var mTexCoordBuffer: FloatBuffer? = null

    /**
     * Runs before any subclass init block, so the buffers already exist when a subclass compiles
     * its shaders in its own init.
     */
    init {
        initBuffers()
    }

    override fun setupParams(params: VLGLParamsBase) {
        super.setupParams(params)

        // The base setup has already run at this point, so other param types still get it and skip
        // only what follows.
        if (params !is VLGLParams1In) return

        //set shader params
        if (uniformTexture0 >= 0 && params.inputTexture != null) {
            GLES20.glUniform1i(uniformTexture0, 0)
            // External OES textures must be bound to their own target, and ordinary ones to
            // GL_TEXTURE_2D.
            val texture_target = if (params.inputTexture!!.isTextureOES()) {
                GLES11Ext.GL_TEXTURE_EXTERNAL_OES
            } else {
                GLES20.GL_TEXTURE_2D
            }
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
            GLES20.glBindTexture(texture_target, params.inputTexture!!.textureId)
            // Sampling state is set again on each call for whichever texture is bound now: linear
            // filtering and clamped edges.
            GLES20.glTexParameteri(
                texture_target,
                GLES20.GL_TEXTURE_MIN_FILTER,
                GLES20.GL_LINEAR
            )
            GLES20.glTexParameteri(
                texture_target,
                GLES20.GL_TEXTURE_MAG_FILTER,
                GLES20.GL_LINEAR
            )
            GLES20.glTexParameteri(
                texture_target,
                GLES20.GL_TEXTURE_WRAP_S,
                GLES20.GL_CLAMP_TO_EDGE
            )
            GLES20.glTexParameteri(
                texture_target,
                GLES20.GL_TEXTURE_WRAP_T,
                GLES20.GL_CLAMP_TO_EDGE
            )
        }
        if (uniformMvpMatrix >= 0) {
            GLES20.glUniformMatrix4fv(uniformMvpMatrix, 1, false, params.mMVPMatrix, 0)
        }
        if (uniformStMatrix >= 0) {
            GLES20.glUniformMatrix4fv(uniformStMatrix, 1, false, params.mSTMatrix, 0)
        }
        // Two floats per vertex give a stride of 2 * 4 = 8 bytes, and the vertex array goes
        // through the buffer made in initBuffers.
        if (attributePosition >= 0) {
            GLES20.glVertexAttribPointer(
                attributePosition,
                2,
                GLES20.GL_FLOAT,
                false,
                2 * 4,
                GLHelper.fillFloatBuffer(mVertexBuffer!!, params.mVertices)
            )
            GLES20.glEnableVertexAttribArray(attributePosition)
        }
        if (attributeTexCoords >= 0) {
            GLES20.glVertexAttribPointer(
                attributeTexCoords,
                2,
                GLES20.GL_FLOAT,
                false,
                2 * 4,
                GLHelper.fillFloatBuffer(mTexCoordBuffer!!, params.mTexCoords)
            )
            GLES20.glEnableVertexAttribArray(attributeTexCoords)
        }
    }

    protected fun initBuffers() {
        mVertexBuffer = GLHelper.createFloatBuffer(MAX_FLOAT_BUFFER_CAPACITY)
        mTexCoordBuffer = GLHelper.createFloatBuffer(MAX_FLOAT_BUFFER_CAPACITY)
    }

    companion object {
        /**
         * 4 * 4 * 32 = 512 is the size passed to createFloatBuffer for both buffers.
         */
        var MAX_FLOAT_BUFFER_CAPACITY = 4 * 4 * 32
            private set
    }

    override fun collectAttributeLocations() {
        super.collectAttributeLocations()

        uniformTexture0 = GLES20.glGetUniformLocation(mProgramHandle, "texture0")
        uniformMvpMatrix = GLES20.glGetUniformLocation(mProgramHandle, "mvpMatrix")
        uniformStMatrix = GLES20.glGetUniformLocation(mProgramHandle, "stMatrix")
        attributePosition = GLES20.glGetAttribLocation(mProgramHandle, "position")
        attributeTexCoords = GLES20.glGetAttribLocation(mProgramHandle, "texCoords")
    }
}
