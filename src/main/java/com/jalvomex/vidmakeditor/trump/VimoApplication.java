package com.jalvomex.vidmakeditor.trump;

import android.app.Application;
import android.content.Context;

import com.syletia.vimomodule.VimoModuleInfo;

/**
 * The app's Application. It keeps the application context for classes that are handed none
 * (IAPProduct, AppConfig.getAppInfoString) and gives it to the media module, whose project,
 * deco and colour classes read VimoModuleInfo.context before any screen hands them one.
 * Analytics, ads and sign-in are stand-ins and need no start-up here.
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
        VimoModuleInfo.context = this;
    }
}
