/*
 * Effect apply type tags and the segment count for mosaic ellipse paths.
 */
package com.syletia.vimomodule.renderer.input_data

class FxApplyInfoDefs {
    companion object {
        const val FX_APPLY_FILTER = 0
        const val FX_APPLY_ADJUST = 1
        const val FX_APPLY_MOSAIC = 2

        const val FX_OVAL_STRIPS = 60
    }
}
