/*
 * Reads a property-list file into an NSObject tree with the dd-plist parser, and builds an NSArray
 * from a list in the list's order.
 */
package com.syletia.vimoutil.util;

import com.dd.plist.NSArray;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import java.io.File;
import java.util.List;

public class PlistUtil {
    public static NSObject loadPlist(String path) {
        // A null path returns null before any File is made.
        return path == null ? null : loadPlist(new File(path));
    }

    /** Null for a missing or unreadable file; never throws. */
    public static NSObject loadPlist(File file) {
        if (file == null || !file.isFile())
            return null;
        try {
            return PropertyListParser.parse(file);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static NSArray listToNSArray(List<? extends NSObject> list) {
        // The array is sized to the list up front, so each setValue fills an existing slot.
        NSArray array = new NSArray(list.size());
        for (int i = 0; i < list.size(); i++)
            array.setValue(i, list.get(i));
        return array;
    }
}
