package com.syletia.vimomodule.renderer.shaders

import android.opengl.GLES20

import com.syletia.vimomodule.renderer.GLHelper

import java.nio.FloatBuffer

/** Base class of no input program without texture.
 * Sub class should add uniform or vertex variable by overriding next three functions.
 *      1. initBuffers()
 *      2. collectAttributeLocations()
 *      3. setupParams(params: VLGLParamsBase)
 */
open class VLGLProgram0In : VLGLProgramBase() {
    companion object {
        /**
         * Capacity in floats; the default quad uses 8, so vertex arrays must stay within 512.
         */
        val MAX_FLOAT_BUFFER_CAPACITY = 512
    }

    //Vertex
    protected var mVertexBuffer: FloatBuffer? = null

    //Uniform
    protected var uniformMvpMatrix = -1

    //Attribute
    protected var attributePosition = -1

    init {
        // Runs during base construction, before any subclass property initializers, so overrides
        // must not rely on subclass fields being set yet.
        initBuffers()
    }

    // Public Method

    override fun setupParams(params: VLGLParamsBase) {
        super.setupParams(params)
        // The base setup runs first, even when params is not a VLGLParams0In.
        if (params !is VLGLParams0In) {
            return
        }
        //Set uniform
        if (uniformMvpMatrix >= 0) {
            GLES20.glUniformMatrix4fv(uniformMvpMatrix, 1,false, params.mMVPMatrix, 0)
        }

        //Set attributes
        if (attributePosition >= 0) {
            // Stride 4 * 2 is two 4-byte floats per vertex, matching the vec2 position.
            GLES20.glVertexAttribPointer(attributePosition,2, GLES20.GL_FLOAT,false,4 * 2, GLHelper.fillFloatBuffer(mVertexBuffer!!, params.mVertices))
            GLES20.glEnableVertexAttribArray(attributePosition)
        }
    }

    // Protected Method

    protected open fun initBuffers() {
        //Create vertex buffer
        mVertexBuffer = GLHelper.createFloatBuffer(MAX_FLOAT_BUFFER_CAPACITY)
    }

    protected override fun collectAttributeLocations() {
        super.collectAttributeLocations()

        //matrix
        uniformMvpMatrix = GLES20.glGetUniformLocation(mProgramHandle, "mvpMatrix")
        //attribute
        attributePosition = GLES20.glGetAttribLocation(mProgramHandle, "position")
    }
}
