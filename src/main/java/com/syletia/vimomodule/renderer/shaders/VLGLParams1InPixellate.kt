package com.syletia.vimomodule.renderer.shaders

import com.syletia.vimomodule.base_definitions.CommonEffectDefs
import com.syletia.vimomodule.renderer.textures.VMBaseTexture

class VLGLParams1InPixellate : VLGLParams1In {

    /** @property radius : Float
     * The radius which restricts the size of a pixel.
     * Values below MIN_RADIUS are clamped to MIN_RADIUS.
     */
    var radius : Float
        get() = radiusInternal
        set(radiusArg : Float) {
            radiusInternal = Math.max(MIN_RADIUS, radiusArg)
        }

    /** @property texelSize : FloatArray
     * Default 2D texel size
     */
    var texelSize = floatArrayOf(0.01f, 0.01f)

    var alpha : Float = 1f

    private var radiusInternal : Float = CommonEffectDefs.PIXELLATE_DEF_RADIUS

    constructor(
        inTexArg : VMBaseTexture,
        radiusArg : Float,
        texelSizeArg : FloatArray,
        alphaArg : Float = 1f,
    ) : super(inTexArg) {
        // Writes the backing field directly, so the setter's clamp is repeated here; a radius of
        // 0.5 is stored as 1.
        radiusInternal = Math.max(MIN_RADIUS, radiusArg)
        // The array is kept by reference, not copied.
        texelSize = texelSizeArg
        alpha = alphaArg
    }

    constructor() {
        alpha = 1f
    }

    companion object {
        private const val MIN_RADIUS = 1f
    }
}
