/*
 * Marks an effect as an adjustment and keeps its own copy of the given FrameAdjust, cast back from
 * copy().
 */
package com.syletia.vimomodule.renderer.input_data

import com.syletia.vimomodule.frame.FrameAdjust

class FxAdjustApplyInfo(frameAdjust: FrameAdjust) : FxApplyInfoBase() {

    var adjustData: FrameAdjust

    init {
        setType(FxApplyInfoDefs.FX_APPLY_ADJUST)

        this.adjustData = frameAdjust.copy() as FrameAdjust
    }
}
