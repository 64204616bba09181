package com.syletia.vimomodule.resourceManager;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.syletia.vimomodule.VimoModuleInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The colour filters. Each entry names a filter and gives its tone curves under "ToneCurve": point
 * lists [[in, out], ...] on 0-255 for "RGB", "R", "G" and "B". Loaded on first use.
 */
public class AssetFilterManager {

    static final String FILTER_LIST_PATH = "filter/filter_list.plist";

    private static AssetFilterManager gInstance = null;

    private NSArray mFilters = new NSArray(0);
    private Map<String, NSDictionary> mFiltersByName = new HashMap<>();

    public static synchronized AssetFilterManager shared() {
        if (gInstance == null) {
            gInstance = new AssetFilterManager();
            gInstance.load();
        }
        return gInstance;
    }

    private void load() {
        NSObject list = AssetCommonAccess.loadAssetPlist(VimoModuleInfo.context, FILTER_LIST_PATH);
        if (list instanceof NSArray) {
            mFilters = (NSArray) list;
            mFiltersByName = AssetCommonAccess.indexByName(mFilters);
        }
    }

    /** False for null, "" (no filter) and unknown names. */
    public boolean checkFilterName(String filterName) {
        return filterName != null && mFiltersByName.containsKey(filterName);
    }

    public NSDictionary assetInfoForName(String filterName) {
        return mFiltersByName.get(filterName);
    }

    public int getFilterCount() {
        return mFilters.count();
    }

    public NSDictionary getFilterInfoAt(int index) {
        return (NSDictionary) mFilters.objectAtIndex(index);
    }

    /** -1 when there is no such filter. */
    public int indexOfFilter(String filterName) {
        return mFilters.indexOfObject(mFiltersByName.get(filterName));
    }

    /** The filter's tone curves, or null for an unknown name. */
    public NSDictionary getFilterDefinition(String filterName) {
        return AssetCommonAccess.getDict(mFiltersByName.get(filterName), "ToneCurve");
    }
}
