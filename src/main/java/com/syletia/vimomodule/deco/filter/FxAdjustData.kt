/*
 * Describes an adjustment filter deco of type "filter_adjust" that may overlap other decos. New
 * instances start with an ActionFrameAdjust at time zero and a default animation of half a second.
 * Copy serializes the deco to its dictionary, builds a new one from it and carries over layerID.
 */
package com.syletia.vimomodule.deco.filter

import com.dd.plist.NSDictionary
import com.syletia.vimomodule.deco.DecoData
import com.syletia.vimomodule.frame.ActionFrameAdjust
import com.syletia.vimoutil.time.CMTime

class FxAdjustData : DecoData {

    // 생성자
    constructor() : super()
    constructor(representation: NSDictionary) : super(representation)

    override fun defaultActionFrame(): ActionFrameAdjust {
        return ActionFrameAdjust(CMTime.kCMTimeZero(), 1f)
    }

    override fun defaultAnimationDuration(): CMTime {
        // 0.5 seconds at a timescale of 1000000000.
        return CMTime.NewWithSeconds(0.5f, 1000000000L);
    }

    // =========================================================================
    // @name DecoData Override
    // =========================================================================

    // Copy
    override fun copy(): DecoData {
        val representation = representation()
        val deco = FxAdjustData(representation)
        deco.layerID = layerID
        return deco
    }

    // 겹칠 수 있는 데코
    override fun allowOverlap(): Boolean {
        return true;
    }

    // Deco Type
    override fun type(): String {
        return "filter_adjust"
    }
}
