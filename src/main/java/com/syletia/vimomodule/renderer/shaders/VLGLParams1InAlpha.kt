/*
 * Adds an alpha value to the one-input params; both constructors default it to 1.
 */
package com.syletia.vimomodule.renderer.shaders

import com.syletia.vimomodule.renderer.textures.VMBaseTexture

class VLGLParams1InAlpha : VLGLParams1In {
    var mAlpha : Float

    constructor() : super() {
        mAlpha = 1.0f
    }

    constructor(inTex: VMBaseTexture, alpha: Float = 1.0f) : super(inTex) {
        mAlpha = alpha
    }
}
