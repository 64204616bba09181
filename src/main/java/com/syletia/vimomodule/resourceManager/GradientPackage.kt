/*
 * Holds a list of gradient items; processInfo runs the parent's processing, resets the icon
 * resource ID to zero, then processes each item with the same context.
 */
package com.syletia.vimomodule.resourceManager

import android.content.Context

class GradientPackage : CommonColorPackage() {

    var itemList: ArrayList<GradientItem>
    var iconResID: Int

    init {
        itemList = ArrayList()
        iconResID = 0
    }

    override fun getItems() : ArrayList<GradientItem> {
        return itemList
    }

    override fun processInfo(context: Context) {
        super.processInfo(context)
        iconResID = 0
        for( item in itemList ) {
            item.processInfo(context)
        }
    }

}
