package com.syletia.vimomodule.resourceManager;

import android.content.Context;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The graphic (SWF) transitions. Each entry is named as the TransitionInfo it draws for, and is
 * played over the clip boundary as a transition deco.
 */
public class DecoTransitionManager {

    static final String TRANSITION_LIST_PATH = "deco/transition/transition_list.plist";

    private static DecoTransitionManager gInstance = null;

    private Map<String, NSDictionary> mInfoByName = new HashMap<>();

    public static synchronized DecoTransitionManager shared() {
        if (gInstance == null)
            gInstance = new DecoTransitionManager();
        return gInstance;
    }

    public synchronized void setup(Context context) {
        NSObject list = AssetCommonAccess.loadAssetPlist(context, TRANSITION_LIST_PATH);
        if (list instanceof NSArray)
            mInfoByName = AssetCommonAccess.indexByName((NSArray) list);
    }

    public synchronized NSDictionary assetInfoForName(String transitionName) {
        return mInfoByName.get(transitionName);
    }
}
