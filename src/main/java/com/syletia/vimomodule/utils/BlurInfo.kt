/*
 * Holds the sigma and radius of a blur and round-trips them through a plist NSDictionary under the
 * companion keys. CommonEffectDefs supplies the default for each value.
 */
package com.syletia.vimomodule.utils

import com.dd.plist.NSDictionary
import com.dd.plist.NSNumber
import com.syletia.vimomodule.base_definitions.CommonEffectDefs

// blur info
class BlurInfo {
    companion object {
        // dictionary keys..
        val kBLUR_SIGMA = "blurSigma"
        val kBLUR_RADIUS = "blurRadius"
    }

    // blur properties
    var sigma: Float = CommonEffectDefs.BLUR_DEF_SIGMA
    var radius: Float = CommonEffectDefs.BLUR_DEF_RADIUS

    constructor() {
        sigma = CommonEffectDefs.BLUR_DEF_SIGMA
        radius = CommonEffectDefs.BLUR_DEF_RADIUS
    }

    // dict
    constructor(representation: NSDictionary) {
        applyRepresentation(representation)
    }

    // data task
    fun applyRepresentation(representation: NSDictionary?) {
        // Each key is optional. For example, {blurSigma: 2.5} sets sigma to 2.5 and resets radius
        // to its default, while a null dictionary keeps both current values.
        if (representation != null) {
            // sigma
            sigma = if (representation.containsKey(kBLUR_SIGMA)) {
                // A value that is not an NSNumber makes this cast throw ClassCastException.
                val value = (representation[kBLUR_SIGMA] as NSNumber).floatValue()
                value
            } else CommonEffectDefs.BLUR_DEF_SIGMA
            // radius
            radius = if (representation.containsKey(kBLUR_RADIUS)) {
                val value = (representation[kBLUR_RADIUS] as NSNumber).floatValue()
                value
            } else CommonEffectDefs.BLUR_DEF_RADIUS
        }
    }

    fun representation(): NSDictionary {
        val dict = NSDictionary()
        // sigma
        dict.put(kBLUR_SIGMA, sigma)
        // radius
        dict.put(kBLUR_RADIUS, radius)
        return dict
    }

    fun copy(): BlurInfo {
        val ret = BlurInfo()
        ret.sigma = sigma
        ret.radius = radius
        return ret
    }
}
