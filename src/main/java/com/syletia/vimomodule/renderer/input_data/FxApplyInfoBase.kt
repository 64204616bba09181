package com.syletia.vimomodule.renderer.input_data

/**
 * Base of the effect descriptions the renderer applies to a frame; the type is one of the
 * FxApplyInfoDefs.FX_APPLY_ constants.
 */
open class FxApplyInfoBase {
    private var fxType: Int = FxApplyInfoDefs.FX_APPLY_FILTER

    fun setType(type: Int) {
        fxType = type
    }

    fun getType(): Int {
        return fxType
    }
}
