/*
 * Wraps the Bundle it is given and writes into that same object: each put returns this builder so
 * calls chain, and build hands back the wrapped Bundle.
 */
package com.jalvomex.vidmakeditor.trump.controllers.utils;

import android.os.Bundle;

/** Fills a controller's args Bundle in one chained expression. */
public class BundleBuilder {
    private final Bundle mBundle;

    public BundleBuilder(Bundle bundle) {
        mBundle = bundle;
    }

    public BundleBuilder putCharSequence(String key, CharSequence value) {
        mBundle.putCharSequence(key, value);
        return this;
    }

    public BundleBuilder putStringArray(String key, String[] value) {
        mBundle.putStringArray(key, value);
        return this;
    }

    /**
     * Returns the wrapped instance, not a copy, so later puts through this builder still change
     * it.
     */
    public Bundle build() {
        return mBundle;
    }
}
