/*
 * Holds the color adjustment values for one input texture, each starting at its default, with the
 * allowed range of each kept as constants.
 */
package com.syletia.vimomodule.renderer.shaders

class VLGLParams1InAdjust() : VLGLParams1In() {
    var brightness : Float = BRIGHTNESS_DEFAULT
    var contrast : Float = CONTRAST_DEFAULT
    var saturation : Float = SATURATION_DEFAULT

    var shadows : Float = SHADOWS_DEFAULT
    var highlight : Float = HIGHLIGHT_DEFAULT
    var hueAdjust : Float = HUE_DEFAULT
    var vibrance : Float = VIBRANCE_DEFAULT

    var temperature : Float = TEMPERATURE_DEFAULT
    var tint : Float = TINT_DEFAULT

    var apply : Float = APPLY_DEFAULT

    /**
     * The properties take any float; nothing here clamps a value to its MIN and MAX.
     */
    companion object {
        const val BRIGHTNESS_MIN : Float = -0.3f
        const val BRIGHTNESS_MAX : Float = 0.3f
        /**
         * Brightness and contrast defaults sit at 0, the middle of their symmetric ranges.
         */
        const val BRIGHTNESS_DEFAULT : Float = 0.0f

        const val CONTRAST_MIN : Float = -0.3f
        const val CONTRAST_MAX : Float = 0.3f
        const val CONTRAST_DEFAULT : Float = 0.0f

        const val SATURATION_MIN : Float = 0.0f
        const val SATURATION_MAX : Float = 2.0f
        /**
         * Saturation defaults to 1, the midpoint of 0 to 2.
         */
        const val SATURATION_DEFAULT : Float = 1.0f

        const val APPLY_MIN : Float = 0.0f
        const val APPLY_MAX : Float = 1.0f
        /**
         * Apply defaults to its maximum, 1.
         */
        const val APPLY_DEFAULT : Float = 1.0f

        const val VIBRANCE_MIN : Float = -1.0f
        const val VIBRANCE_MAX : Float = 1.0f
        const val VIBRANCE_DEFAULT : Float = 0.0f

        const val HIGHLIGHT_MIN : Float = -1.0f
        const val HIGHLIGHT_MAX : Float = 1.0f
        const val HIGHLIGHT_DEFAULT : Float = 0.0f

        const val SHADOWS_MIN : Float = -1.0f
        const val SHADOWS_MAX : Float = 1.0f
        const val SHADOWS_DEFAULT : Float = 0.0f

        const val TEMPERATURE_MIN : Float = 1000.0f
        const val TEMPERATURE_MAX : Float = 12000.0f
        /**
         * Temperature default 5000 is not the midpoint of 1000 to 12000, which is 6500.
         */
        const val TEMPERATURE_DEFAULT : Float = 5000.0f

        const val TINT_MIN : Float = -5.0f
        const val TINT_MAX : Float = 5.0f
        const val TINT_DEFAULT : Float = 0.0f

        const val HUE_MIN : Float = 0.0f
        const val HUE_MAX : Float = 360.0f
        const val HUE_DEFAULT : Float = 0.0f
    }

}
