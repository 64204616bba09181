/*
 * Per-command clear settings; clearing is off until mClear is set.
 */
package com.syletia.vimomodule.renderer.renderUnits

import com.syletia.vimomodule.utils.ColorInfo

class VMRenderOption {
    var mClear : Boolean = false
    var mClearColor2: ColorInfo = ColorInfo(0)

}
