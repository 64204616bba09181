/*
 * Carries the input texture and coordinate data for programs that read one texture.
 */
package com.syletia.vimomodule.renderer.shaders

import android.opengl.Matrix
import com.syletia.vimomodule.renderer.textures.VMBaseTexture

/**
 * 일반적인 render program의 dataset
 */
open class VLGLParams1In() : VLGLParamsBase() {

    var inputTexture : VMBaseTexture? = null

    //default : (0, 0) ~ (1, 1)
    var mSTMatrix : FloatArray = FloatArray(16)
    var mTexCoords : FloatArray = floatArrayOf(
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f
    )

    constructor(inTex: VMBaseTexture) : this() {
        this.inputTexture = inTex
    }

    /**
     * Runs for both constructors, since the secondary one delegates to this(), so the matrix
     * always starts as identity.
     */
    init {
        Matrix.setIdentityM(mSTMatrix, 0)
    }

}
