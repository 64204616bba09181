/*
 * Loads solid, pattern and gradient color packs from three JSON assets with Gson and serves them
 * by index or by name. setup must run before any getter: it fills the default recent colors and
 * then calls loadAssets. loadAssets replaces each pack list, runs processInfo on every pack, and
 * flattens pattern and gradient items into lists and name tables. Getters that return a ColorInfo
 * hand back a copy, so callers can change it without touching the stored item, but the item lists
 * are returned as they are.
 */
package com.syletia.vimomodule.resourceManager

import android.content.Context

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.syletia.vimomodule.utils.ColorInfo

import java.io.File
import java.io.InputStreamReader

object ColorManager2 {
    private val SOLID_COLOR_ASSET_FILE = "color_info_list.json"
    private val PATTERN_ASSET_FILE = "pattern_info_list.json"
    private val GRADIENT_ASSET_FILE = "gradient_info_list.json"

    private val SOLID_COLOR_ASSET_PATH = CommonColorDefs.COLOR_ASSET_DIR + File.separator + SOLID_COLOR_ASSET_FILE
    private val PATTERN_ASSET_PATH = CommonColorDefs.COLOR_ASSET_DIR + File.separator + PATTERN_ASSET_FILE
    private val GRADIENT_ASSET_PATH = CommonColorDefs.COLOR_ASSET_DIR + File.separator + GRADIENT_ASSET_FILE

    /**
     * loadAssets replaces this list with the parsed one, and the empty list holds only until setup
     * runs.
     */
    var colorPacks: ArrayList<SolidColorPackage> = ArrayList()

    var patternPacks: ArrayList<PatternPackage> = ArrayList()
    var gradientPacks: ArrayList<GradientPackage> = ArrayList()

    /**
     * Holds pattern items from all packs in pack order, so index lookups count through every pack.
     * The table maps item name to item, and a repeated name keeps the item loaded last.
     */
    var patternItemsAll: ArrayList<PatternItem> = ArrayList()
    var patternItemTable:MutableMap<String, PatternItem> = HashMap()
    /**
     * Same layout as the pattern list and table, built from the gradient packs.
     */
    var gradientItemsAll: ArrayList<GradientItem> = ArrayList()
    var gradientItemTable:MutableMap<String, GradientItem> = HashMap()

    /**
     * setup appends to this list without clearing it, so a second setup call adds the palette
     * again.
     */
    var defaultRecentColors = ArrayList<ColorInfo>()

    fun setup(context: Context) {

        defaultRecentColors.add(ColorInfo(0xffde413a.toInt()))
        defaultRecentColors.add(ColorInfo(0xffb84a61.toInt()))
        defaultRecentColors.add(ColorInfo(0xffffbeae.toInt()))
        defaultRecentColors.add(ColorInfo(0xffec9b55.toInt()))
        defaultRecentColors.add(ColorInfo(0xfff7bb7b.toInt()))
        defaultRecentColors.add(ColorInfo(0xffdc8e6a.toInt()))
        defaultRecentColors.add(ColorInfo(0xfff3cf55.toInt()))
        defaultRecentColors.add(ColorInfo(0xfff4c264.toInt()))
        defaultRecentColors.add(ColorInfo(0xffe3d7b5.toInt()))
        defaultRecentColors.add(ColorInfo(0xff005e25.toInt()))
        defaultRecentColors.add(ColorInfo(0xff83b14e.toInt()))
        defaultRecentColors.add(ColorInfo(0xffa1dfb0.toInt()))
        defaultRecentColors.add(ColorInfo(0xff83b14e.toInt()))
        defaultRecentColors.add(ColorInfo(0xff09585d.toInt()))
        defaultRecentColors.add(ColorInfo(0xff578ca9.toInt()))
        defaultRecentColors.add(ColorInfo(0xff92abd1.toInt()))
        defaultRecentColors.add(ColorInfo(0xffa4cdcf.toInt()))
        defaultRecentColors.add(ColorInfo(0xff353758.toInt()))
        defaultRecentColors.add(ColorInfo(0xff774f8d.toInt()))
        defaultRecentColors.add(ColorInfo(0xffb181aa.toInt()))
        defaultRecentColors.add(ColorInfo(0xffc99ec4.toInt()))
        defaultRecentColors.add(ColorInfo(0xff806757.toInt()))
        defaultRecentColors.add(ColorInfo(0xffad7f5a.toInt()))

        // The Boolean from loadAssets is not checked, so after a failure the lists may be empty or
        // only partly filled.
        loadAssets(context)
    }

    fun getPaletteMainColorCount(): Int {
        return colorPacks!!.size
    }

    /**
     * Indices are not range-checked here, so an out-of-range packIndex or itemIndex throws
     * IndexOutOfBoundsException.
     */
    fun getPaletteMainColorAt(packIndex: Int): ColorInfo {
        return colorPacks!!.get(packIndex).mainColorValue.copy()
    }

    fun getPaletteDetailColorCount(packIndex: Int): Int {
        return colorPacks.get(packIndex).itemList.size
    }

    fun getPaletteDetailColorAt(packIndex: Int, itemIndex: Int): ColorInfo {
        // The cast requires every item in a solid pack to be a ColorItem, and any other subtype
        // throws ClassCastException.
        return (colorPacks!!.get(packIndex).itemList.get(itemIndex) as ColorItem).colorValue.copy()
    }

    /**
     * Returns the stored list itself, so any change the caller makes shows up in later index
     * lookups.
     */
    fun getAllPatternItems(): ArrayList<PatternItem> {
        return patternItemsAll;
    }

    fun getPatternValueAt(index: Int): ColorInfo {
        return patternItemsAll[index].colorValue.copy()
    }

    /**
     * Null when no pattern of that name was loaded.
     */
    fun getPatternItemWithName(patternName: String): PatternItem? {
        return patternItemTable[patternName]
    }

    /**
     * The first pattern loaded serves as the default, and with no patterns loaded this throws
     * IndexOutOfBoundsException.
     */
    fun getDefaultPatternColorInfo(): ColorInfo {
        return patternItemsAll[0].colorValue.copy()
    }

    fun getAllGradientItems(): ArrayList<GradientItem> {
        return gradientItemsAll;
    }

    fun getGradientValueAt(index: Int): ColorInfo {
        return gradientItemsAll[index].colorValue.copy()
    }

    fun getGradientItemWithName(gradientName: String): GradientItem? {
        return gradientItemTable[gradientName]
    }

    fun getDefaultGradientColorInfo(): ColorInfo {
        return gradientItemsAll[0].colorValue.copy()
    }

    /**
     * Returns true only if all three files parse. An exception at any stage skips the remaining
     * stages, so packs read before the failure stay loaded.
     */
    private fun loadAssets(context: Context):Boolean {
        try {
            var gson = Gson()

            var assetManager = context.getAssets()
            var sis = assetManager.open(SOLID_COLOR_ASSET_PATH)
            var isr = InputStreamReader(sis, "UTF-8")
            // The anonymous TypeToken subclass keeps the full ArrayList<SolidColorPackage> type
            // for fromJson, which a plain class literal would lose to erasure.
            var stringListType = object : TypeToken<ArrayList<SolidColorPackage>>() {
            }.getType()
            colorPacks = gson.fromJson(isr, stringListType)
            isr.close()
            sis.close()

            for (scp in colorPacks) {
                scp.processInfo(context)
            }

            var sis2 = assetManager.open(PATTERN_ASSET_PATH)
            var isr2 = InputStreamReader(sis2, "UTF-8")
            var stringListType2 = object : TypeToken<ArrayList<PatternPackage>>() {
            }.getType()
            patternPacks = gson.fromJson(isr2, stringListType2)
            isr2.close()
            sis2.close()

            // Items are added in pack order, so index 0 of patternItemsAll is the first item of
            // the first pack, which getDefaultPatternColorInfo returns.
            for (pp in patternPacks) {
                pp.processInfo(context)
                patternItemsAll.addAll(pp.itemList)
                for (item in pp.itemList) {
                    patternItemTable.set(item.name, item)
                }
            }

            var sis3 = assetManager.open(GRADIENT_ASSET_PATH)
            var isr3 = InputStreamReader(sis3, "UTF-8")
            var stringListType3 = object : TypeToken<ArrayList<GradientPackage>>() {
            }.getType()
            gradientPacks = gson.fromJson(isr3, stringListType3)
            isr3.close()
            sis3.close()

            // Same order rule as for patterns: the first gradient of the first pack becomes the
            // default.
            for (gp in gradientPacks) {
                gp.processInfo(context)
                gradientItemsAll.addAll(gp.itemList)
                for (item in gp.itemList) {
                    gradientItemTable.set(item.name, item)
                }
            }

            return true
        }
        catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }
}
