/*
 * Builds a GradientInfo from the item's type, positions and hex color strings as read from the
 * JSON. It stores that GradientInfo in a gradient-typed ColorInfo and looks up a drawable icon
 * named after the item.
 */
package com.syletia.vimomodule.resourceManager

import android.content.Context

import com.syletia.vimomodule.utils.ColorInfo
import com.syletia.vimomodule.utils.GradientInfo
import com.syletia.vimoutil.VLGeometry.VLPoint
import com.syletia.vimoutil.util.CGPoint

import java.util.Locale

class GradientItem : CommonColorItem() {

    var type = GradientInfo.TYPE_LINEAR
    var positions = ArrayList<VLPoint>()
    var colors = ArrayList<String>()

    override fun processInfo(context: Context) {
        super.processInfo(context)

        var gradient = GradientInfo(type)
        var cg_positions = ArrayList<CGPoint>()
        var cg_colors = ArrayList<Int>()

        for (position in positions) {
            cg_positions.add(position.toCGPoint())
        }

        for (colorStr in colors) {
            // Parsing as Long and then narrowing turns an eight-digit string such as ff000000 into
            // a negative Int, where a direct Int parse would throw.
            cg_colors.add(colorStr.toLong(16).toInt())
        }

        gradient.identifier = name
        gradient.positions = cg_positions
        gradient.colors = cg_colors

        colorValue = ColorInfo()
        colorValue.type = "gradient"
        colorValue.gradientInfo = gradient

        // A name such as "Sunset Glow" maps to drawable icon_sunset_glow, and Locale.ENGLISH keeps
        // the lowercasing the same on every device. getIdentifier returns 0 when no such drawable
        // exists.
        iconResID = context.getResources().getIdentifier("icon_" + name.lowercase(Locale.ENGLISH).replace(" ", "_"), "drawable", context.getPackageName())
    }

}
