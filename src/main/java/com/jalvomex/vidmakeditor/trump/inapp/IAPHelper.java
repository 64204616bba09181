package com.jalvomex.vidmakeditor.trump.inapp;

/**
 * STAND-IN for the app-store billing client (a billing service is not rebuilt here). It asks no
 * store for prices and sets none, so IAPProduct.getProductPrice falls back to R.string.inapp_buy.
 * It never reports a purchase.
 */
public class IAPHelper {
    private static IAPHelper gInstance = null;

    public static synchronized IAPHelper sharedManager() {
        if (gInstance == null)
            gInstance = new IAPHelper();
        return gInstance;
    }

    /** Called from SplashController's worker thread and StoreController3's UI thread. */
    public synchronized void requestIAPPrice() {
        // No store to ask: no SkuDetails are set.
    }
}
