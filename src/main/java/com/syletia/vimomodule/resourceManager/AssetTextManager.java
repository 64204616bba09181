package com.syletia.vimomodule.resourceManager;

import com.dd.plist.NSArray;
import com.dd.plist.NSObject;
import com.syletia.vimomodule.VimoModuleInfo;

/**
 * The text style templates, in packs. Each item of a pack is a text deco representation with the
 * asset keys; loaded on first use.
 */
public class AssetTextManager {

    static final String TEXT_TEMPLATE_LIST_PATH = "text/text_template_list.plist";

    private static AssetTextManager gInstance = null;

    private NSArray mPackages = new NSArray(0);

    public static synchronized AssetTextManager shared() {
        if (gInstance == null) {
            gInstance = new AssetTextManager();
            NSObject list = AssetCommonAccess.loadAssetPlist(VimoModuleInfo.context, TEXT_TEMPLATE_LIST_PATH);
            if (list instanceof NSArray)
                gInstance.mPackages = (NSArray) list;
        }
        return gInstance;
    }

    public NSArray getPackageList() {
        return mPackages;
    }
}
