/*
 * Gives a plain color item its color from its hex name and no icon; parsing as Long lets
 * eight-digit ARGB values fit before they are narrowed to Int.
 */
package com.syletia.vimomodule.resourceManager

import android.content.Context

import com.syletia.vimomodule.utils.ColorInfo

class ColorItem : CommonColorItem() {

    override fun processInfo(context: Context) {
        super.processInfo(context)

        val colorNumber:Int = name.toLong(16).toInt()
        colorValue = ColorInfo(colorNumber)
        iconResID = 0
    }
}
