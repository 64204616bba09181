/*
 * Describes a background as either a solid fill or a blur, and converts it to and from a plist
 * NSDictionary. The type string selects the mode, while fillInfo and blurInfo hold the parameters.
 * The blur constructor still keeps a default black fill, so a blur background carries both.
 * applyRepresentation and representation share the companion keys. The constructors and copy()
 * clone the ColorInfo and BlurInfo they are given.
 */
package com.syletia.vimomodule.utils

import com.dd.plist.NSDictionary
import com.syletia.vimomodule.resourceManager.ColorManager2

// BG Info class to describe background
// rely on colorInfo
class BGInfo {
    companion object {
        // default color info
        val DEFAULT_FILL_COLOR: ColorInfo = ColorInfo.BLACK()
        /**
         * These values come from ColorManager2 when the companion object is first initialized.
         * Reading any companion member, even DEFAULT_FILL_COLOR, therefore also runs these
         * lookups.
         */
        val DEFAULT_FILL_PATTERN: ColorInfo = ColorManager2.getPatternValueAt(0)
        val DEFAULT_FILL_GRADIENT: ColorInfo = ColorManager2.getGradientValueAt(0)
        // dictionary keys
        val kTYPE = "type"
        val kFILLINFO = "fillInfo"
        val kBLURINFO = "blurInfo"
        // TYPES
        val TYPE_FILL = "fill"
        val TYPE_BLUR = "blur"
    }

    // properties
    var type: String = TYPE_FILL
    var fillInfo: ColorInfo? = null                         // fill 표현
    var blurInfo: BlurInfo? = null                          // blur 표현

    // default
    constructor() {
        type = TYPE_FILL
        fillInfo = DEFAULT_FILL_COLOR.copy()
        blurInfo = null
    }

    // fill info
    constructor(fillInfo: ColorInfo) {
        type = TYPE_FILL
        this.fillInfo = fillInfo.copy()
        blurInfo = null
    }
    // blur info
    constructor(blurInfo: BlurInfo) {
        type = TYPE_BLUR
        fillInfo = DEFAULT_FILL_COLOR.copy()
        this.blurInfo = blurInfo.copy()
    }
    // representation
    constructor(representation: NSDictionary) {
        type = TYPE_FILL    // default type is fill
        applyRepresentation(representation)
    }

    // check type
    val isFill get() = type == TYPE_FILL
    val isBlur get() = type == TYPE_BLUR

    // data task
    fun applyRepresentation(representation: NSDictionary?) {
        // A null dictionary leaves every field unchanged. Otherwise each field is reset: a missing
        // fillInfo key gives a fresh black fill, and a missing blurInfo key clears the blur.
        if (representation != null) {
            // first, check type
            type = if (representation.containsKey(kTYPE)) {
                representation[kTYPE].toString()
            } else TYPE_FILL    // default
            // apply fill info
            fillInfo = if (representation.containsKey(kFILLINFO)) {
                // A fillInfo or blurInfo value that is not a dictionary makes this cast throw
                // ClassCastException.
                val dict = representation[kFILLINFO] as NSDictionary
                ColorInfo(dict)
            } else DEFAULT_FILL_COLOR.copy()
            // apply blur info
            blurInfo = if (representation.containsKey(kBLURINFO)) {
                val dict = representation[kBLURINFO] as NSDictionary
                BlurInfo(dict)
            } else null
        }
    }

    fun representation(): NSDictionary {
        val dict = NSDictionary()
        // type
        dict.put(kTYPE, type)
        // fill info
        fillInfo?.also {
            // A null fill or blur is left out of the dictionary. applyRepresentation reads that
            // back as the default black fill and no blur.
            dict.put(kFILLINFO, it.representation())
        }
        blurInfo?.also {
            dict.put(kBLURINFO, it.representation())
        }
        return dict
    }

    fun copy(): BGInfo {
        val ret = BGInfo()
        ret.type = type
        ret.fillInfo = fillInfo?.copy()
        ret.blurInfo = blurInfo?.copy()
        return ret
    }

}
