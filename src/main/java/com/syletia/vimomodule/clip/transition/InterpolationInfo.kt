/*
 * Stores an interpolation type and easing mode as plain Int codes, matched against the companion
 * constants; nothing here checks that a value is one of them.
 */
package com.syletia.vimomodule.clip.transition

class InterpolationInfo {
    var type: Int = 0
    private var easing: Int = 0

    /**
     * Read-only view of easing; changes go through setEasingMode.
     */
    val easingMode: Int
        get() = easing

    fun setEasingMode(mode: Int) {
        this.easing = mode
    }


    companion object {

        //보간 타입
        const val TYPE_LINEAR = 0
        const val TYPE_QUAD = 1
        const val TYPE_CUBIC = 2
        const val TYPE_QUART = 3
        const val TYPE_SINE = 4
        const val TYPE_CIRCULAR = 5
        const val TYPE_QUINTIC = 6
        const val TYPE_EXP = 7
        const val TYPE_ELASTIC = 8
        const val TYPE_BACK = 9
        const val TYPE_BOUNCE = 10

        const val EASE_IN = 0
        const val EASE_OUT = 1
        const val EASE_INOUT = 2
    }
}
