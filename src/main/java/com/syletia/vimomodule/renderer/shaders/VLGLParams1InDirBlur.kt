/*
 * Adds directional blur settings to the one-input params, with defaults from the shared blur
 * definitions and a texel step of 0.01 on each axis.
 */
package com.syletia.vimomodule.renderer.shaders

import com.syletia.vimomodule.base_definitions.CommonEffectDefs
import com.syletia.vimomodule.renderer.textures.VMBaseTexture

class VLGLParams1InDirBlur : VLGLParams1In {
    var sigma : Float
    var radius : Float
    var texelStep : FloatArray
    var alpha : Float

    constructor() : super() {
        sigma = CommonEffectDefs.BLUR_DEF_SIGMA
        radius = CommonEffectDefs.BLUR_DEF_RADIUS
        texelStep = floatArrayOf(0.01f, 0.01f)
        alpha = 1.0f
    }

    /**
     * Stores texelStepArg itself, so later changes by the caller show here.
     */
    constructor(inTexArg: VMBaseTexture, sigmaArg: Float, radiusArg: Float, texelStepArg: FloatArray, alphaArg: Float) : super(inTexArg) {
        sigma = sigmaArg
        radius = radiusArg
        texelStep = texelStepArg
        alpha = alphaArg
    }
}
