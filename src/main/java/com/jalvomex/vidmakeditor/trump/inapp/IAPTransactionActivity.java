package com.jalvomex.vidmakeditor.trump.inapp;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.jalvomex.vidmakeditor.trump.R;

/**
 * STAND-IN for the purchase/restore screen of the app-store billing service (not rebuilt here).
 * Extras: "IAPTransactionActivity.isRestore" (boolean), "IAPTransactionActivity.productName"
 * (String). It always answers "not purchased": it finishes at once with RESULT_CANCELED, never
 * calls IAPProduct.iapPurchased and writes no purchase state.
 */
public class IAPTransactionActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean isRestore = getIntent().getBooleanExtra("IAPTransactionActivity.isRestore", false);
        String productName = getIntent().getStringExtra("IAPTransactionActivity.productName");
        Log.i("IAPTransactionActivity", (isRestore ? "restore" : "buy " + productName) + ": store not available");

        Toast.makeText(this, R.string.inapp_store_unavailable, Toast.LENGTH_SHORT).show();
        setResult(RESULT_CANCELED);
        finish();
    }
}
