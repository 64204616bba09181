/*
 * Holds the settings for a one-input motion blur pass: a 2D velocity, a pixel count and an alpha.
 * The no-argument constructor keeps the defaults (0,0), 10 and 1.
 */
package com.syletia.vimomodule.renderer.shaders

import com.syletia.vimomodule.renderer.textures.VMBaseTexture

class VLGLParams1InMotionBlur : VLGLParams1In {
    var velocity = floatArrayOf(0f, 0f)
    var numPixels = 10f
    var alpha = 1f

    constructor(
        inTexArg : VMBaseTexture,
        velocityArg : FloatArray,
        numPixelsArg : Float,
        alphaArg : Float,
    ) : super(inTexArg) {
        velocity = velocityArg
        numPixels = numPixelsArg
        alpha = alphaArg
    }

    constructor() {
    }
}
