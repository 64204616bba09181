/*
 * Marks an effect as a named filter; the constructor strength replaces the 1.0 default.
 */
package com.syletia.vimomodule.renderer.input_data

class FxFilterApplyInfo(
    var filterName: String,
    strength: Float
    ) : FxApplyInfoBase() {

    var filterStrength: Float = 1.0f

    init {
        setType(FxApplyInfoDefs.FX_APPLY_FILTER)
        filterStrength = strength
    }
}
