package com.syletia.vimomodule.resourceManager;

import android.content.Context;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the keys that asset catalogue entries and saved deco representations share. Every reader
 * takes a nullable dictionary and gives its default when the dictionary or the key is missing.
 */
public class AssetCommonAccess {

    static final String KEY_ASSET_NAME = "AssetName";
    static final String KEY_TYPE = "Type";
    static final String KEY_SUPPORT_TYPE = "SupportType";
    static final String KEY_LICENSE_TYPE = "LicenseType";
    static final String KEY_DISPLAY_NAME = "DisplayName";
    static final String KEY_REFERENCE = "Reference";
    static final String KEY_FILE_PATH = "FilePath";
    static final String KEY_THUMB_PATH = "ThumbPath";
    static final String KEY_ASSET_LIST = "AssetList";
    static final String KEY_PACK_NAME = "PackName";

    public static String getFilePath(NSDictionary info) {
        return getString(info, KEY_FILE_PATH, "");
    }

    public static String getSupportType(NSDictionary info) {
        return getString(info, KEY_SUPPORT_TYPE, "Free");
    }

    public static String getLicenseType(NSDictionary info) {
        return getString(info, KEY_LICENSE_TYPE, "");
    }

    /** The credit line that a "BY" licence asks for. */
    public static String getReference(NSDictionary info) {
        return getString(info, KEY_REFERENCE, "");
    }

    static String getString(NSDictionary d, String key, String defaultValue) {
        NSObject o = d != null ? d.get(key) : null;
        return o != null ? o.toString() : defaultValue;
    }

    static boolean getBool(NSDictionary d, String key) {
        NSObject o = d != null ? d.get(key) : null;
        return o instanceof NSNumber && ((NSNumber) o).boolValue();
    }

    static double getNumber(NSDictionary d, String key, double defaultValue) {
        NSObject o = d != null ? d.get(key) : null;
        return o instanceof NSNumber ? ((NSNumber) o).doubleValue() : defaultValue;
    }

    static NSDictionary getDict(NSDictionary d, String key) {
        NSObject o = d != null ? d.get(key) : null;
        return o instanceof NSDictionary ? (NSDictionary) o : null;
    }

    static NSArray getArray(NSDictionary d, String key) {
        NSObject o = d != null ? d.get(key) : null;
        return o instanceof NSArray ? (NSArray) o : null;
    }

    /** A property list from the app's assets; null when it is missing or does not parse. */
    static NSObject loadAssetPlist(Context context, String assetPath) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            return PropertyListParser.parse(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The entries of a catalogue array, keyed by asset name. */
    static Map<String, NSDictionary> indexByName(NSArray items) {
        Map<String, NSDictionary> map = new HashMap<>();
        for (NSObject o : items.getArray()) {
            NSDictionary item = (NSDictionary) o;
            map.put(getString(item, KEY_ASSET_NAME, ""), item);
        }
        return map;
    }
}
