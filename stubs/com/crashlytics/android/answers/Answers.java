package com.crashlytics.android.answers;

import android.util.Log;

/**
 * STAND-IN for the Crashlytics Answers analytics client (an outside analytics service, not rebuilt
 * here). It sends nothing: each event is written to the log.
 */
public class Answers {
    private static final Answers gInstance = new Answers();

    public static Answers getInstance() {
        return gInstance;
    }

    public void logCustom(CustomEvent event) {
        Log.d("Answers", event.toString());
    }
}
