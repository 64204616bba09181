package com.jalvomex.vidmakeditor.trump.manager;

import android.os.Handler;
import android.os.Looper;

/**
 * STAND-IN for the ad service (ads are not rebuilt here): there is never an interstitial. The
 * delegate is told onError on the main looper, after the caller's current step, so the export goes
 * on.
 */
public class AdManager {
    public interface Delegate {
        void onComplete();
        void onError();
    }

    private static AdManager gInstance = null;

    public static synchronized AdManager shared() {
        if (gInstance == null)
            gInstance = new AdManager();
        return gInstance;
    }

    public void showInterAd(final Delegate delegate) {
        if (delegate == null)
            return;
        new Handler(Looper.getMainLooper()).post(delegate::onError);
    }
}
