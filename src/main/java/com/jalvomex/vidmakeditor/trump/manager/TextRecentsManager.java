/*
 * Keeps one process-wide list of recently used text styles, newest first, and backs it with a
 * plist array in the app's files directory. shared() creates the instance and reads the file once,
 * inside the same synchronized call. Every addTextItem rewrites the whole file from memory, so
 * after each add the saved list holds at most MAX_COUNT entries. All reads and writes are
 * synchronized on the single instance.
 */
package com.jalvomex.vidmakeditor.trump.manager;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.syletia.vimomodule.VimoModuleInfo;
import com.syletia.vimomodule.deco.Overlay.text.TextDecoData;
import com.syletia.vimoutil.FileUtil;
import com.syletia.vimoutil.util.PlistUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The text styles used last, newest first, kept in the files dir as an array of text deco
 * representations.
 */
public class TextRecentsManager {

    static final String RECENTS_FILE = "text_recents.plist";
    static final int MAX_COUNT = 20;

    private static TextRecentsManager gInstance = null;

    private final List<TextDecoData> mItems = new ArrayList<>();

    public static synchronized TextRecentsManager shared() {
        if (gInstance == null) {
            gInstance = new TextRecentsManager();
            // load runs before the instance is returned, and recentsPath reads
            // VimoModuleInfo.context, so that context must already be set when shared() is first
            // called.
            gInstance.load();
        }
        return gInstance;
    }

    private static String recentsPath() {
        return VimoModuleInfo.context.getFilesDir() + File.separator + RECENTS_FILE;
    }

    private void load() {
        NSObject saved = PlistUtil.loadPlist(recentsPath());
        // A result that is not an NSArray, null included, leaves the list empty instead of
        // failing.
        if (saved instanceof NSArray) {
            for (NSObject o : ((NSArray) saved).getArray())
                mItems.add(new TextDecoData((NSDictionary) o));
        }
    }

    public synchronized int count() {
        return mItems.size();
    }

    /**
     * Index 0 is the newest style; valid indexes run from 0 to count() - 1.
     */
    public synchronized TextDecoData getTextItem(int index) {
        return mItems.get(index);
    }

    /** Puts the style first and saves the list, dropping the oldest beyond MAX_COUNT. */
    public synchronized void addTextItem(TextDecoData item) {
        // The list keeps the result of item.copy() rather than the caller's object itself.
        mItems.add(0, (TextDecoData) item.copy());
        // With 20 entries, a new 21st goes to index 0 and the one pushed to index 20, the oldest,
        // is removed.
        while (mItems.size() > MAX_COUNT)
            mItems.remove(mItems.size() - 1);

        NSArray array = new NSArray(mItems.size());
        for (int i = 0; i < mItems.size(); i++)
            array.setValue(i, mItems.get(i).representation());
        try {
            FileUtil.writeNSObjectToFile(array, recentsPath());
        } catch (Exception e) {
            // A failed write is only printed; the in-memory list still holds the new item, so
            // memory and file differ until a later save succeeds.
            e.printStackTrace();
        }
    }
}
