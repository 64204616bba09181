/*
 * Holds solid color items and a main color given as a hex string. processInfo turns that string
 * into a ColorInfo before processing each item.
 */
package com.syletia.vimomodule.resourceManager

import android.content.Context
import com.syletia.vimomodule.utils.ColorInfo

class SolidColorPackage : CommonColorPackage() {
    var mainColor = "ff000000";
    var mainColorValue: ColorInfo
    var itemList: ArrayList<ColorItem>

    init {
        mainColorValue = ColorInfo.BLACK().copy()
        itemList = ArrayList()
    }

    override fun getItems(): ArrayList<ColorItem> {
        return itemList
    }

    override fun processInfo(context: Context) {
        super.processInfo(context)
        // Parsing as a Long first lets eight-digit ARGB values above 7fffffff fit, and toInt keeps
        // the low 32 bits, so "ff000000" becomes -16777216. A string that is not hex throws
        // NumberFormatException.
        val argb : Int = mainColor.toLong(16).toInt()
        mainColorValue = ColorInfo(argb)
        for( item in itemList ) {
            item.processInfo(context)
        }
    }

}
