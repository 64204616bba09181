/*
 * Groups transitions into a pack with its own name, icon, resource type and pricing tier. Paid
 * packs use the same in-app product check as TransitionInfo.
 */
package com.syletia.vimomodule.resourceManager

import com.jalvomex.vidmakeditor.trump.inapp.IAPProduct

class TransitionPack {

    var packName: String
    var displayName : String
    var iconName : String
    var resourceType : String
    var supportType: String
    var transitionList: ArrayList<TransitionInfo>

    var iconResID : Int

    init {
        packName ="noname"
        displayName = "noname"
        iconName = "noname"
        resourceType = "none"
        supportType = "Free"
        transitionList = ArrayList()

        iconResID = 0
    }

    val isAvailable: Boolean
        get() = if (supportType == "Paid") {
            IAPProduct.shared().isProductAvailable("com.syletia.graphic_transition")
        } else true

    /**
     * Linear search by name in list order. Returns the position of the first match, or -1 when
     * there is no match or the list is empty.
     */
    fun indexOfItem(name: String): Int {
        var index = 0
        for (item in transitionList) {
            if (item.name == name) return index
            index++
        }

        return -1
    }
}
