package com.syletia.vimomodule.renderer.shaders

/**
 * The default 0xffffffff is opaque white in the ARGB layout below.
 */
class VLGLParams0InSolidColor(color: Int = 0xffffffff.toInt()) : VLGLParams0In() {

    // ARGB order : A << 24, R << 16, G << 8, B
    var solidColor : Int = color
}
