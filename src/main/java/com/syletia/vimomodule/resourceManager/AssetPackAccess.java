package com.syletia.vimomodule.resourceManager;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;

/** Reads a pack dictionary of a catalogue: its items, name and support type. */
public class AssetPackAccess {

    public static NSArray getAssetList(NSDictionary pack) {
        NSArray list = AssetCommonAccess.getArray(pack, AssetCommonAccess.KEY_ASSET_LIST);
        return list != null ? list : new NSArray(0);
    }

    public static String getDisplayName(NSDictionary pack) {
        return AssetCommonAccess.getString(pack, AssetCommonAccess.KEY_DISPLAY_NAME, "");
    }

    public static String getSupportType(NSDictionary pack) {
        return AssetCommonAccess.getSupportType(pack);
    }
}
