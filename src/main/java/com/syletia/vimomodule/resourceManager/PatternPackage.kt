/*
 * Holds pattern items; processInfo runs the parent's processing first, then processes each item in
 * list order with the same context.
 */
package com.syletia.vimomodule.resourceManager

import android.content.Context

class PatternPackage : CommonColorPackage() {

    var itemList: ArrayList<PatternItem> = ArrayList()

    override fun getItems(): ArrayList<PatternItem> {
        return itemList
    }

    override fun processInfo(context: Context) {
        super.processInfo(context)
        for (item in itemList) {
            item.processInfo(context)
        }
    }
}
