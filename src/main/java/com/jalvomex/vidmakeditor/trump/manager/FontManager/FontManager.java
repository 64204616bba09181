package com.jalvomex.vidmakeditor.trump.manager.FontManager;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The fonts bundled in the assets (fonts/font_list.plist: the app's default font name and the list
 * of fonts with their files), by name. Before setup, and for an unknown name, the default is used.
 */
public class FontManager {

    static final String FONT_LIST_PATH = "fonts/font_list.plist";

    private static FontManager gInstance = null;

    private final Map<String, Typeface> mTypefaces = new LinkedHashMap<>();
    private Typeface mAppDefaultTypeface = null;

    public static synchronized FontManager shared() {
        if (gInstance == null)
            gInstance = new FontManager();
        return gInstance;
    }

    public synchronized void setup(Context context) {
        try (InputStream in = context.getAssets().open(FONT_LIST_PATH)) {
            NSDictionary list = (NSDictionary) PropertyListParser.parse(in);
            for (NSObject o : ((NSArray) list.get("Fonts")).getArray()) {
                NSDictionary font = (NSDictionary) o;
                mTypefaces.put(font.get("FontName").toString(),
                        Typeface.createFromAsset(context.getAssets(), font.get("FileName").toString()));
            }
            mAppDefaultTypeface = mTypefaces.get(list.get("AppDefaultFont").toString());
        } catch (Exception e) {
            Log.e("FontManager", "font list not loaded", e);
        }
    }

    /** The typeface of the app's own texts. */
    public synchronized Typeface getAppDefaultTypeface() {
        return mAppDefaultTypeface != null ? mAppDefaultTypeface : Typeface.DEFAULT;
    }

    /** The named font; the app default for null or an unknown name. */
    public synchronized Typeface getTypeface(String fontName) {
        Typeface typeface = fontName != null ? mTypefaces.get(fontName) : null;
        return typeface != null ? typeface : getAppDefaultTypeface();
    }

    public synchronized List<String> getFontNameList() {
        return new ArrayList<>(mTypefaces.keySet());
    }
}
