package com.jalvomex.vidmakeditor.trump;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application. It keeps the application context for classes that are handed none
 * (IAPProduct, AppConfig.getAppInfoString). Analytics, ads and sign-in are stand-ins and need no
 * start-up here.
 */
public class VimoApplication extends Application {
    private static Context gAppContext = null;

    public static Context getAppContext() {
        return gAppContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        gAppContext = getApplicationContext();
    }
}
