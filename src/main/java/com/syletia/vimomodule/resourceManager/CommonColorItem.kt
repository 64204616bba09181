/*
 * Base for color entries whose fields are read from the color JSON; ColorItem and GradientItem
 * override processInfo to build colorValue and iconResID.
 */
package com.syletia.vimomodule.resourceManager

import android.content.Context

import com.jalvomex.vidmakeditor.trump.inapp.IAPProduct
import com.syletia.vimomodule.utils.ColorInfo

open class CommonColorItem {
    var name = "noname"
    var packName = "noname"
    var displayName = "noname"
    var iconName = ""

    //유료 여부 분기
    var supportType = "Free"

    /**
     * Paid entries stay unavailable until IAPProduct reports the all-features product available.
     * Every other supportType, even an unknown one, counts as available.
     */
    val isAvailable: Boolean
        get() {
            if (supportType.equals("Paid") && !IAPProduct.shared().isProductAvailable("com.jalvomex.vidmakeditor.trump.allfeatures")) {
                return false
            } else {
                return true
            }
        }

    //Resource
    var resourceType = "JSON"
    var NeedDownload = false
    var DownloadURL = ""
    var ExtraDownloadURL = ""//Extra Download URL
    var fileName = "" // 확장 속성
    var colorValue = ColorInfo.BLACK().copy()
    var iconResID = 0

    open fun processInfo(context: Context) {

    }

}
