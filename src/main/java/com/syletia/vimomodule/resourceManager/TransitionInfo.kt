/*
 * Describes a single transition: its names, icon, pricing tier, resource type, duration limits,
 * sound and background color. The init block sets defaults. TransitionManager parses these objects
 * from JSON and then sets iconResID, displayName and bgColorInt.
 */
package com.syletia.vimomodule.resourceManager

import com.jalvomex.vidmakeditor.trump.inapp.IAPProduct

class TransitionInfo {

    var name: String
    var packName: String
    var displayName : String
    var iconName : String
    var supportType: String
    var actionType: String
    var resourceType: String

    var requireClipOverlap : Boolean
    var defaultDuration : Float
    var minDuration : Float
    var maxDuration: Float
    var beforeRatio : Float

    var hasSound : Boolean
    var soundFxID : String

    var fileName: String
    var bgColor: String
    var bgColorInt : Int

    var iconResID: Int

    init {
        name = "noname"
        packName = "noname"
        displayName = "noname"
        iconName = "noname"
        supportType = "Free"
        actionType = "code"
        resourceType = TransitionCommonDefs.RESOURCE_JSON

        requireClipOverlap = false
        defaultDuration = 2.0f
        minDuration = 1.0f
        maxDuration = 4.0f
        beforeRatio = 0.5f

        hasSound = false
        soundFxID = "none"

        fileName = "noname"
        bgColor = "ff000000"
        // bgColorInt is derived only once here, so it must be recomputed whenever bgColor changes,
        // as TransitionManager does after loading. The default "ff000000" gives -16777216.
        bgColorInt = bgColor.toLong(16).toInt()

        iconResID = 0
    }

    /**
     * Paid transitions depend on the in-app product check. Any other supportType, including the
     * default "Free", counts as available.
     */
    val isAvailable: Boolean
        get() {
            return if (supportType == "Paid") {
                IAPProduct.shared().isProductAvailable("com.syletia.graphic_transition")
            } else true
        }
}
