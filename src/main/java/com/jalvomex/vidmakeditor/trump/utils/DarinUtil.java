/*
 * Static device helpers that read the default locale's three-letter language code, make a
 * SurfaceView draw transparently on top, hide the system bars, measure the full physical display
 * and decide whether the device is a tablet. The tablet test comes in two forms. The loose form
 * checks only the screen size bucket. The strict form needs three separate signals to agree:
 * screen size with density, a system build property, and the WebView user agent. The strict form
 * must be given an Activity and run on the UI thread, since it builds a WebView.
 */
package com.jalvomex.vidmakeditor.trump.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.syletia.vimoutil.util.CGSize;

import java.io.InputStream;
import java.util.Locale;
import java.util.MissingResourceException;

public class DarinUtil {

    public static String getLanguageCode() {
        // Stays the literal text "null" when the three-letter lookup throws; otherwise it becomes
        // a lowercase code such as "eng".
        String lang = "null";

        try {
            if (null != Locale.getDefault().getISO3Language()) {
                lang = Locale.getDefault().getISO3Language().toLowerCase();
            }
        } catch (MissingResourceException e) {

            e.printStackTrace();
        }

        return lang;
    }

    public static void makeTransparentSurfaceView(SurfaceView surfaceView) {
        // Placing the surface above its window and giving it a transparent pixel format lets what
        // lies behind show through wherever the surface does not draw.
        surfaceView.setZOrderOnTop(true);
        surfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
    }

    public static void enterImmersiveMode(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // ORing with the current flags keeps any flags already set. The sticky flag makes bars
        // that the user swipes back in hide again by themselves.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | uiOptions);
    }

    public static CGSize getDisplaySize(Context context) {
        // A null context or a missing window service yields a zero size instead of throwing.
        if(context == null) return CGSize.kZero();

        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        if(windowManager == null) return CGSize.kZero();

        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();

        // getRealSize counts the whole physical screen in pixels of the current orientation,
        // including the areas the system bars use.
        display.getRealSize(size);
        return CGSize.CGSizeMake(size.x, size.y);
    }

    public static boolean isTablet(Context context) {
        // True for the large and xlarge buckets, because the masked size value is compared with
        // large using >=.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isTabletDevice(Context context) {
        // All three checks must pass. The cheap size check runs first, so a small screen skips the
        // process spawn and the WebView.
        return checkTabletDeviceWithScreenSize(context)
                && checkTabletDeviceWithProperties()
                && checkTabletDeviceWithUserAgent(context);
    }

    private static boolean checkTabletDeviceWithScreenSize(Context context) {
        boolean device_large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);

        // The cast below needs the context to be an Activity; any other context throws
        // ClassCastException once the screen is large.
        if (device_large) {
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Only these exact density buckets count, so a large screen at any other density, such
            // as xxhigh, is not treated as a tablet.
            if (metrics.densityDpi == DisplayMetrics.DENSITY_DEFAULT
                    || metrics.densityDpi == DisplayMetrics.DENSITY_HIGH
                    || metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM
                    || metrics.densityDpi == DisplayMetrics.DENSITY_TV
                    || metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
                return true;
            }
        }
        return false;
    }

    private static boolean checkTabletDeviceWithProperties() {
        try {
            // Runs getprop and takes at most 1024 bytes of its output in a single read. The
            // process and its streams are closed before the text is checked.
            java.lang.Process process = Runtime.getRuntime().exec("getprop ro.build.characteristics");
            InputStream in = process.getInputStream();
            byte[] re = new byte[1024];
            try {
                in.read(re);
            } finally {
                process.destroy();
                in.close();
                process.getErrorStream().close();
            }

            // Unread bytes stay zero, so the text only needs to contain "tablet" somewhere in what
            // was read.
            if (new String(re).toLowerCase().contains("tablet")) {
                return true;
            }
        } catch (Throwable e) {
            // Any failure, including a missing command, counts as not a tablet.
            e.printStackTrace();
            return false;
        }
        return false;
    }

    private static boolean checkTabletDeviceWithUserAgent(Context context) {
        // A temporary WebView supplies the default user agent and is destroyed even if reading it
        // throws.
        WebView mWebView = new WebView(context);
        String userAgent;
        try {
            userAgent = mWebView.getSettings().getUserAgentString();
        } finally {
            mWebView.destroy();
        }
        // A user agent that lacks the text "Mobile Safari" counts as a tablet signal.
        if (userAgent.contains("Mobile Safari") == false) {
            return true;
        }
        return false;
    }

}
