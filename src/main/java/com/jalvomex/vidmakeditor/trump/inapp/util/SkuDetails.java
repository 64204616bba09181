package com.jalvomex.vidmakeditor.trump.inapp.util;

/**
 * A product's store listing as the billing service reports it: the product id and its price
 * text, already formatted for the user's locale.
 */
public class SkuDetails {

    private final String mSku;
    private final String mPrice;

    public SkuDetails(String sku, String price) {
        mSku = sku;
        mPrice = price;
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }
}
