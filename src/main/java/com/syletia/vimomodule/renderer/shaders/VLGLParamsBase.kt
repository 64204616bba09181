/*
 * Holds the per-draw geometry every parameter type shares: a quad whose four 2D corners span -1 to
 * 1, drawn as a triangle strip, with an identity MVP matrix.
 */
package com.syletia.vimomodule.renderer.shaders

import android.opengl.GLES20
import android.opengl.Matrix

open class VLGLParamsBase {
    var mVertices = floatArrayOf(-1f, -1f,  1f, -1f,  -1f, 1f,  1f, 1f)

    var mMVPMatrix = FloatArray(16)

    var glCoordType: Int = GLES20.GL_TRIANGLE_STRIP

    var alphaPremultiplied = false

    init {
        //Set identity matrix to the model-view-projection matrix.
        Matrix.setIdentityM(mMVPMatrix, 0)
    }
}
