/*
 * Loads the template catalogue plist from the assets and keeps it two ways: as the ordered array
 * and as an index by asset name. Lookups by name or by position use these two fields under the
 * instance lock. setup replaces both only when the asset parses as an array, so before setup both
 * are empty.
 */
package com.syletia.vimomodule.resourceManager;

import android.content.Context;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.util.HashMap;
import java.util.Map;

/** The template overlays: full-frame SWF decos placed by a position code. */
public class DecoTemplateManager {

    static final String TEMPLATE_LIST_PATH = "deco/template/template_list.plist";

    private static DecoTemplateManager gInstance = null;

    private NSArray mTemplateList = new NSArray(0);
    private Map<String, NSDictionary> mInfoByName = new HashMap<>();

    public static synchronized DecoTemplateManager shared() {
        if (gInstance == null)
            gInstance = new DecoTemplateManager();
        return gInstance;
    }

    public synchronized void setup(Context context) {
        NSObject list = AssetCommonAccess.loadAssetPlist(context, TEMPLATE_LIST_PATH);
        // A missing or malformed plist leaves the earlier list and index as they were.
        if (list instanceof NSArray) {
            mTemplateList = (NSArray) list;
            mInfoByName = AssetCommonAccess.indexByName(mTemplateList);
        }
    }

    public synchronized NSArray getTemplateList() {
        return mTemplateList;
    }

    public synchronized NSDictionary assetInfoForName(String assetName) {
        return mInfoByName.get(assetName);
    }

    /** The template's place in the list; 0, the first template, when the name is unknown. */
    public synchronized int getTemplateIndex(String assetName) {
        int index = mTemplateList.indexOfObject(mInfoByName.get(assetName));
        // An index below zero, as for a name that is not in the list, is clamped to 0.
        return Math.max(index, 0);
    }
}
