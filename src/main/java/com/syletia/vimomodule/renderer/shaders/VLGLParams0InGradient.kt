/*
 * Inputs for a gradient draw without an input texture: gradient points, colors and unit-square
 * fragment coordinates.
 */
package com.syletia.vimomodule.renderer.shaders

// texture : no input, no output
// viewport : changeable
class VLGLParams0InGradient() : VLGLParams0In() {

    var points : FloatArray = floatArrayOf(0f, 0f, 1f, 1f)
    var colors : IntArray = intArrayOf(0xff000000.toInt(), 0xffffffff.toInt())

    /**
     * Stores the caller's arrays directly, so the caller's later changes show here.
     */
    constructor(positions: FloatArray, colors: IntArray) : this() {
        this.points = positions
        this.colors = colors

        this.fragPoints = floatArrayOf(
            0f, 0f,
            1f, 0f,
            0f, 1f,
            1f, 1f
        )
    }

    /**
     * Set in init; two floats per corner.
     */
    var fragPoints : FloatArray

    init {
        this.fragPoints = floatArrayOf(
            0f, 0f,
            1f, 0f,
            0f, 1f,
            1f, 1f
        )
    }
}
