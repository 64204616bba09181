/*
 * Holds shared color constants as signed ARGB Ints, the color asset folder name, and string keys
 * for resource types.
 */
package com.syletia.vimomodule.resourceManager

object CommonColorDefs {

    const val VLLO_COLOR = -440493


    const val DISABLED_COLOR = -7829368

    const val DECO_STICKER_COLOR = -1527998
    /**
     * toInt() is needed because a hex literal at or above 0x80000000 is a Long in Kotlin, and the
     * conversion keeps the bit pattern as a negative Int.
     */
    const val DECO_STICKER_COLOR_ALPHA = 0xaae8af42.toInt()
    const val DECO_TEXT_COLOR = -12865573
    const val DECO_TEXT_COLOR_ALPHA = 0xaa3bafdb.toInt()

    const val DECO_FILTER_COLOR = -6464077
    const val DECO_FILTER_COLOR_ALPHA = 0xaa9d5db3.toInt()
    const val DECO_PIP_COLOR = -228799
    const val DECO_PIP_COLOR_ALPHA = 0xaafc8241.toInt()
    const val DECO_SOUND_COLOR = -9918630
    const val DECO_SOUND_COLOR_ALPHA = 0xaa68a75a.toInt()

    const val TEXT_DEF_COLOR = -3092272
    const val FOCUS_COLOR = -14237509

    //vimo
    const val SELECTED_COLOR = -14237509;

    //Resource
    const val COLOR_ASSET_DIR = "color"

    /**
     * String values for the resourceType fields of packs and items.
     */
    const val RESOURCE_TYPE_IMAGE = "image"
    const val RESOURCE_TYPE_ARGB = "ARGB"
    const val RESOURCE_TYPE_JSON = "json"
    const val RESOURCE_TYPE_NONE = "none"

}
