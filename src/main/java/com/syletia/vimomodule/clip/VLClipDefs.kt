package com.syletia.vimomodule.clip

import com.syletia.vimomodule.utils.ColorInfo

object VLClipDefs {
    // A clip's background is black unless the user picks another.
    val CLIP_BG_DEF: ColorInfo = ColorInfo.BLACK()
}
