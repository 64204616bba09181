/*
 * Base for color packs read from the color JSON. Here processInfo does nothing and getItems throws
 * NotImplementedError, so a subclass must override getItems before anything calls it.
 */
package com.syletia.vimomodule.resourceManager

import android.content.Context

import com.jalvomex.vidmakeditor.trump.inapp.IAPProduct

open class CommonColorPackage {
    var packName = "noname"
    var displayName = "noname"
    var iconName = "noname"

    //유료 여부 분기
    var supportType = "Free"

    /**
     * Same rule as for items: Paid packs are unavailable until the all-features product is
     * reported available, and any other supportType passes.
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
    var resourceType = CommonColorDefs.RESOURCE_TYPE_NONE
    var NeedDownload = false
    var DownloadURL = ""
    var ExtraDownloadURL = ""//Extra Download URL

    open fun processInfo(context: Context) {

    }

    open fun getItems(): List<CommonColorItem> {
        throw kotlin.NotImplementedError("An operation is not implemented: 하위 클래스에서 구현")
    }
}
