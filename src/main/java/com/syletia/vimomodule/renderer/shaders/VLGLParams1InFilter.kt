/*
 * Adds an application ratio to the one-input params, defaulting to 1 when no ratio is given.
 */
package com.syletia.vimomodule.renderer.shaders

import com.syletia.vimomodule.renderer.textures.VMBaseTexture

class VLGLParams1InFilter : VLGLParams1In {
    var applyRatio : Float

    constructor() : super() {
        applyRatio = 1.0f
    }

    constructor(inTexArg: VMBaseTexture, applyRatioArg: Float) : super(inTexArg) {
        applyRatio = applyRatioArg
    }
}
