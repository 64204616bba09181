/*
 * Loads transition packs from a JSON asset list and indexes them for lookup by pack name and by
 * transition name. It also keeps parsed TransitionSpec objects for transitions of JSON type. setup
 * must run before the getters return data; until then the package list is empty and every map
 * lookup gives null. During loading, each pack and transition gets a drawable ID and, when a
 * matching string resource exists, a localized display name. Nothing clears the maps, so a second
 * setup overwrites entries that have the same names.
 */
package com.syletia.vimomodule.resourceManager

import com.dd.plist.NSDictionary
import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.syletia.vimomodule.clip.transition.TransitionSpec
import java.io.File
import java.io.InputStreamReader

object TransitionManager {

    val ASSET_FILE_NAME = "transition_info_list.json"
    val ASSET_FILE_PATH = "transition" + File.separator + ASSET_FILE_NAME

    /**
     * Replaced by the parsed list in loadResource; the maps below hold references to the same
     * objects.
     */
    private var packages: ArrayList<TransitionPack>

    /**
     * Keyed by packName, so a later pack with the same name replaces the earlier one.
     */
    private val mapPack = HashMap<String, TransitionPack>()
    /**
     * Keyed by transition name across all packs, so equal names in different packs collide and the
     * last one loaded wins.
     */
    private val mapAllItem = HashMap<String, TransitionInfo>()
    /**
     * Has entries only for RESOURCE_JSON transitions whose spec asset opened and parsed.
     */
    private val mapJSONSpec = HashMap<String, TransitionSpec>()

    init {
        packages = ArrayList()
    }

    fun setup(context: Context): Unit {
        TransitionManager.loadResource(context, ASSET_FILE_PATH)
    }

    val packageList: List<TransitionPack>
        get() { return packages }

    fun getPackageInfoByName(packName: String): TransitionPack? {
        return TransitionManager.mapPack[packName]
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside packageList, unlike the name lookups,
     * which return null.
     */
    fun getPackageInfoAt(index: Int): TransitionPack {
        return packages[index]
    }

    /**
     * Two-step lookup: the item name gives a TransitionInfo, and its packName gives the pack.
     * Returns null if either step misses.
     */
    fun getPackagInfoByItemName(itemName: String): TransitionPack? {
        var pack: TransitionPack? = null
        val info = TransitionManager.mapAllItem[itemName]
        if (info != null) {
            pack = TransitionManager.mapPack[info.packName]
        }
        return pack
    }

    fun getTransitionInfoByName(name: String): TransitionInfo? {
        return mapAllItem[name]
    }

    /**
     * SWF asset info is not kept in this object; it comes from DecoManagerFacade.
     */
    fun getSWFAssetInfo(name: String): NSDictionary? {
        return DecoManagerFacade.assetInfoForName(name)
    }

    fun getJSONSpecByName(name: String): TransitionSpec? {
        return TransitionManager.mapJSONSpec[name]
    }

    /**
     * Returns false on any exception, such as a missing asset or malformed JSON. Map entries added
     * before the failure stay in place.
     */
    private fun loadResource(context: Context, assetListPath: String): Boolean {
        try {
            val resources = context.resources
            val gson = Gson()
            val input = context.assets.open(assetListPath)
            val reader = InputStreamReader(input, "UTF-8")
            val listType = object : TypeToken<ArrayList<TransitionPack>>() {}.type
            packages = gson.fromJson<ArrayList<TransitionPack>>(reader, listType)

            reader.close()

            for (pack in packages) {
                // getIdentifier returns 0 when no drawable has that name, so iconResID is 0 for
                // unknown icons.
                pack.iconResID = resources.getIdentifier(pack.iconName, "drawable", context.packageName)

                // A string resource named title_<packName> overrides displayName. Without one, the
                // parsed value or the "noname" default stays.
                var resID = resources.getIdentifier("title_" + pack.packName, "string", context.packageName)
                if (resID > 0) {
                    val title = resources.getString(resID)
                    pack.displayName = title
                }

                TransitionManager.mapPack[pack.packName] = pack

                for (info in pack.transitionList) {
                    info.iconResID = resources.getIdentifier(info.iconName, "drawable", context.packageName)

                    resID = resources.getIdentifier("title_" + info.name, "string", context.packageName)
                    if (resID > 0) {
                        val title = resources.getString(resID)
                        info.displayName = title
                    }

                    // Recomputed here because the value from init reflects only the default color.
                    // For example, "80ffffff" becomes -2130706433.
                    info.bgColorInt = info.bgColor.toLong(16).toInt()

                    TransitionManager.mapAllItem[info.name] = info

                    if (info.resourceType == TransitionCommonDefs.RESOURCE_JSON) {
                        // Spec files sit under the pack's folder, for example
                        // transition/<packName>/<fileName>. A missing or bad file only skips the
                        // spec, because loadTransitionSpecFromJSON then returns null.
                        val assetPath = "transition" + File.separator + pack.packName + File.separator + info.fileName
                        val spec = loadTransitionSpecFromJSON(context, assetPath)
                        if (spec != null) {
                            TransitionManager.mapJSONSpec[info.name] = spec
                        }
                    }
                }
            }

            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * Returns null after printing the stack trace when the asset cannot be opened or parsed. use
     * closes the stream after parsing, even if parsing throws.
     */
    private fun loadTransitionSpecFromJSON(context: Context, assetFilePath: String): TransitionSpec? {
        var spec: TransitionSpec? = null
        try {
            val gson = Gson()
            val input = context.assets.open(assetFilePath)
            spec = input.use { gson.fromJson(InputStreamReader(it, "UTF-8"), TransitionSpec::class.java) }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return spec
    }
}
