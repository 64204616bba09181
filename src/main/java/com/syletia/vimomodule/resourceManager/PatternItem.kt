/*
 * Prepares a pattern item after the parent's processing. It builds a pattern-type ColorInfo named
 * after the item, an asset path of the form color/packName/fileName, and a drawable resource ID
 * for its icon.
 */
package com.syletia.vimomodule.resourceManager

import android.content.Context
import com.syletia.vimomodule.utils.ColorInfo
import com.syletia.vimoutil.VLGeometry.VLSize
import java.io.File

class PatternItem : CommonColorItem() {

    var size: VLSize
    var patternPath: String

    init {
        size = VLSize()
        patternPath = ""
    }

    override fun processInfo(context: Context) {
        super.processInfo(context)
        colorValue = ColorInfo()
        colorValue!!.type="pattern"
        colorValue!!.patternName=name
        patternPath = "color" + File.separator + packName + File.separator + fileName
        // With an empty iconName, a name of "dots" looks up drawable "icon_dots". Otherwise ".jpg"
        // is stripped from iconName. getIdentifier returns 0 when no drawable matches.
        val resID_fileName = if (iconName =="") {
            "icon_" + name
        } else {
            iconName.replace(".jpg", "")
        }
        iconResID = context.resources.getIdentifier(resID_fileName, "drawable", context.packageName)
    }
}
