/*
 * Keeps three usage histories of solid colors, gradients and patterns, each stored as a JSON file
 * in a "color" folder under the app's files directory. The object's init creates that folder and
 * loads all three histories before any getter or add call can run. Each add removes an equal
 * entry, enqueues the new one, trims the queue to the cap and rewrites only that queue's file.
 * Loading the color history falls back from the V3 JSON to the older V2 JSON and then the V1
 * plist, rewriting whatever it finds as V3. Any queue left with fewer than the threshold is then
 * topped up from ColorManager2 defaults.
 */
package com.jalvomex.vidmakeditor.trump.manager

import android.util.Log

import com.dd.plist.NSArray
import com.dd.plist.NSNumber
import com.dd.plist.PropertyListParser
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.syletia.vimomodule.VimoModuleInfo
import com.syletia.vimomodule.resourceManager.ColorManager2
import com.syletia.vimomodule.utils.ColorInfo
import com.syletia.vimoutil.FileUtil

import java.io.File
import java.io.FileOutputStream
import java.io.FileReader
import java.io.OutputStreamWriter

import kotlin.math.min

object ColorHistoryManager {

    /**
     * Adding an item dequeues entries until the queue holds at most 50.
     */
    private const val MAX_COUNT = 50
    /**
     * A loaded queue with fewer than 12 items gets defaults pushed and is saved again. For
     * example, 5 loaded gradients plus 12 defaults gives 17 items, and the load path does not trim
     * to MAX_COUNT.
     */
    private const val THRESHOLD_COUNT = 12

    private val colorQueue = HistoryQueue<ColorInfo>()
    private val patternQueue = HistoryQueue<ColorInfo>()
    private val gradientQueue = HistoryQueue<ColorInfo>()

    private const val COLOR_DIR_NAME = "color"
    /**
     * Evaluated when the object is first accessed, so VimoModuleInfo.context must already be set
     * by then.
     */
    private val colorDirPath = VimoModuleInfo.context.filesDir.path + File.separator + COLOR_DIR_NAME

    private const val RECENT_COLOR_LIST_V1 = "colorHistory.plist"
    private const val RECENT_COLOR_LIST_JSON_V2 = "colorHistory.json"
    private const val RECENT_COLOR_LIST_JSON_V3 = "colorHistoryV3.json"
    private val pathColorListV3 = colorDirPath + File.separator + RECENT_COLOR_LIST_JSON_V3
    private val pathPatternListV3 = colorDirPath + File.separator + "pattern_history_v3.json"
    private val pathGradientListV3 = colorDirPath + File.separator + "gradient_history_v3.json"

    /**
     * The folder is checked first because loading can save right away when it fills in defaults.
     */
    init {
        checkDirectory()
        loadHistory()
    }

    // public api
    // getter
    fun getColorList() = colorQueue.list
    fun getGradientList() = gradientQueue.list
    fun getPatternList() = patternQueue.list
    // add item
    fun addColorItem(color: ColorInfo) {
        // An item that is none of the three kinds is neither stored nor saved.
        if (color.isARGB()) {
            addColorItemToQueue(colorQueue, color)
            saveColorHistory()
        } else if (color.isGradient()) {
            addColorItemToQueue(gradientQueue, color)
            saveGradientHistory()
        } else if (color.isPattern()) {
            addColorItemToQueue(patternQueue, color)
            savePatternHistory()
        }
    }
    private fun addColorItemToQueue(queue: HistoryQueue<ColorInfo>, colorItem: ColorInfo) {
        // Removing first keeps duplicates out: adding an item that is already present leaves a
        // single entry, placed by enqueue.
        queue.remove(colorItem)
        queue.enqueue(colorItem.copy())
        while (queue.count() > MAX_COUNT) {
            queue.dequeue()
        }
    }
    private fun checkDirectory() {
        val dir = File(colorDirPath)
        if (!dir.exists()) {
            // Returns if the folder was created. A failure is only logged, and later saves into
            // the missing folder return false.
            if (dir.mkdirs()) return
            Log.d("choi", "Cannot create path $colorDirPath")
        }
    }

    // save
    private fun saveColorHistory(): Boolean {
        return saveHistory(colorQueue.list, pathColorListV3)
    }
    private fun saveGradientHistory(): Boolean {
        return saveHistory(gradientQueue.list, pathGradientListV3)
    }
    private fun savePatternHistory(): Boolean {
        return saveHistory(patternQueue.list, pathPatternListV3)
    }
    /**
     * Serializes the whole list and overwrites the file. Any exception is printed and reported as
     * false rather than thrown.
     */
    private fun saveHistory(list: List<ColorInfo>, path: String): Boolean {
        try {
            val jsonString = Gson().toJson(list)

            val file = File(path)
            val outputStream = FileOutputStream(file, false) // not append
            val valueWriter = OutputStreamWriter(outputStream, "UTF-8")
            // use closes the writer, which also closes the underlying stream.
            valueWriter.use { it.write(jsonString) }

            return true

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    // load
    private fun loadHistory() {
        loadColorHistory()
        loadGradientHistory()
        loadPatternHistory()
    }

    private fun loadGradientHistory() {
        loadFromJSON(gradientQueue, pathGradientListV3)
        if (gradientQueue.count() < THRESHOLD_COUNT) {
            // Pushes the first min(available, 12) defaults by index. For example, with 8 gradients
            // available, items 0 to 7 are pushed, with no check against entries already loaded.
            val loadCount = min(ColorManager2.gradientItemsAll.size, THRESHOLD_COUNT)
            for (i in 0 until loadCount) {
                val colorItem = ColorManager2.getGradientValueAt(i)
                gradientQueue.push(colorItem)
            }
            saveGradientHistory()
        }
    }

    private fun loadPatternHistory() {
        loadFromJSON(patternQueue, pathPatternListV3)
        if (patternQueue.count() < THRESHOLD_COUNT) {
            val loadCount = min(ColorManager2.patternItemsAll.size, THRESHOLD_COUNT)
            for (i in 0 until loadCount) {
                val colorItem = ColorManager2.getPatternValueAt(i)
                patternQueue.push(colorItem)
            }
            savePatternHistory()
        }
    }

    private fun loadColorHistory() {
        // compatibility versioning
        if (!checkAndLoadColorHistoryV3()) {
            if (!checkAndLoadColorHistoryV2()) {
                checkAndLoadColorHistoryV1()
            }
        }
        // This runs after whichever format loaded, so a short migrated history is topped up too.
        // Unlike gradients and patterns, every item in defaultRecentColors is pushed, not a capped
        // count.
        if (colorQueue.count() < THRESHOLD_COUNT) {
            val defaultRecentColors = ColorManager2.defaultRecentColors
            for (item in defaultRecentColors) {
                colorQueue.push(item.copy())
            }
            saveColorHistory()
        }
    }

    private fun checkAndLoadColorHistoryV3(): Boolean {
        var result = loadFromJSON(colorQueue, pathColorListV3)

        // Returns exactly what loadFromJSON reported: false when the V3 file is missing or fails
        // to parse.
        if (result) return true

        return result
    }

    private fun checkAndLoadColorHistoryV2(): Boolean {
        var result = false

        val oldHistoryPath = colorDirPath + File.separator + RECENT_COLOR_LIST_JSON_V2
        if (FileUtil.checkFileExists(oldHistoryPath)) {
            try {
                // Each V2 record is parsed as ColorInfoV2 and then converted to a V3 ColorInfo.
                val oldColorHistory = JsonReader(FileReader(oldHistoryPath)).use { Gson().fromJson<ArrayList<ColorInfoV2>>(it, object : TypeToken<ArrayList<ColorInfoV2>>() {}.type) }
                val newColorHistory = ArrayList<ColorInfo>(oldColorHistory.size)
                for (item in oldColorHistory) {
                    newColorHistory.add(item.convertToV3())
                }

                // Replaces the queue's contents and writes them to the V3 path, so the next launch
                // reads V3 and does not reach this branch.
                colorQueue.list = newColorHistory
                saveColorHistory()

                result = true

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        return result
    }

    private fun checkAndLoadColorHistoryV1(): Boolean {
        val oldHistoryPath = colorDirPath + File.separator + RECENT_COLOR_LIST_V1
        val oldFile = File(oldHistoryPath)
        if (oldFile.exists()) {
            var array: NSArray? = null
            // If parsing fails or the root is not an NSArray, array stays null, so nothing is
            // pushed or saved.
            try { array = PropertyListParser.parse(oldFile) as NSArray }
            catch (e: Exception) { e.printStackTrace() }

            array?.let {
                for (i in 0 until it.count()) {
                    val value = it.objectAtIndex(i) as NSNumber

                    // Each V1 entry is a number holding one ARGB int.
                    val argb = value.intValue()
                    val newItem = ColorInfo(argb)
                    colorQueue.push(newItem)
                }

                saveColorHistory()
            }
        }

        // Returns true whether or not the V1 file existed, since this is the last fallback.
        return true
    }

    private fun loadFromJSON(toQueue: HistoryQueue<ColorInfo>, fromPath: String): Boolean {
        var result = false
        if (FileUtil.checkFileExists(fromPath)) {
            try {
                val fileReader = FileReader(fromPath)
                val jsonReader = JsonReader(fileReader)
                // On success, the parsed list replaces the queue's contents entirely. On failure,
                // the queue keeps what it had.
                toQueue.list = jsonReader.use { Gson().fromJson<ArrayList<ColorInfo>>(it, object : TypeToken<ArrayList<ColorInfo>>() {}.type) }
                result = true

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        return result
    }
}
