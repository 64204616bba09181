/*
 * Models a V2 color-history record as Gson reads it from the old JSON file, and converts it to the
 * current ColorInfo. The integer type is mapped to a string type, and only the field that kind
 * uses is copied.
 */
package com.jalvomex.vidmakeditor.trump.manager

import com.syletia.vimomodule.utils.ColorInfo
import com.syletia.vimomodule.utils.GradientInfo

class ColorInfoV2 {
    // color history info v2 (V1 is ARGB value only)
    companion object {
        val COLOR_ARGB = 0 // solid color
        val COLOR_GRADIENT = 1 // gradient
        val COLOR_PATTERN = 2 // pattern
        val COLOR_NONE = 3
    }

    // v2 model
    var mType = 0
    var mARGB = 0
    var mGradientInfo: GradientInfo? = null
    var mPatternName = ""

    /**
     * Type 3 and any unknown value both become type "null" with no other field set. For example,
     * mType 7 yields a ColorInfo typed "null".
     */
    fun convertToV3(): ColorInfo {
        val newColorInfo = ColorInfo()
        when (mType) {
            COLOR_ARGB -> {
                newColorInfo.type = "argb"
                newColorInfo.argb = mARGB
            }
            COLOR_GRADIENT -> {
                newColorInfo.type = "gradient"
                // The gradient object is assigned by reference, so the V3 item shares it with this
                // record.
                newColorInfo.gradientInfo = mGradientInfo
            }
            COLOR_PATTERN -> {
                newColorInfo.type = "pattern"
                newColorInfo.patternName = mPatternName
            }
            COLOR_NONE -> {
                newColorInfo.type = "null"
            }
            else -> {
                newColorInfo.type = "null"
            }
        }

        return newColorInfo
    }
}
