/*
 * Reads and writes int and boolean settings in one private SharedPreferences file, and builds the
 * app name and version line used for display.
 */
package com.jalvomex.vidmakeditor.trump;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * App settings kept in one private SharedPreferences file (share count, rate request, export
 * alarm, device capability), and the app info line shown in settings and support mails.
 */
public class AppConfig {
    private static final String PREFS_NAME = "com.jalvomex.vidmakeditor.trump.appconfig";

    private static SharedPreferences prefs(Context context) {
        // Going through the application context means an activity or any other context reaches the
        // same file.
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static int getIntConfigValue(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    public static void setIntConfigValue(Context context, String key, int value) {
        // apply writes to disk in the background, but reads in the same process see the new value
        // at once.
        prefs(context).edit().putInt(key, value).apply();
    }

    public static boolean getBooleanConfigValue(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static void setBooleanConfigValue(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /** Appends "App name versionName (versionCode)". */
    public static void getAppInfoString(StringBuilder out) {
        // The context is set by VimoApplication.onCreate, so this needs the application to have
        // started.
        Context context = VimoApplication.getAppContext();
        out.append(context.getString(R.string.app_name));
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            out.append(' ').append(info.versionName).append(" (").append(info.versionCode).append(')');
        } catch (PackageManager.NameNotFoundException e) {
            // When the package lookup fails, only the app name is appended.
            e.printStackTrace();
        }
    }
}
