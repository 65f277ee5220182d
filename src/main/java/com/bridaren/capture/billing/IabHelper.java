/*
 * Stand-in for the store's in-app billing helper. The store's billing service is not rebuilt and
 * there is none on this host, so this helper answers as it does on a device without one: setup
 * fails with "billing unavailable" (3), inventory queries fail, a purchase flow fails without
 * throwing, and nothing is ever granted.
 */
package com.bridaren.capture.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    private static final String TAG = "IabHelper";
    private final Handler _main = new Handler(Looper.getMainLooper());
    private boolean _debug = false;
    private boolean _disposed = false;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
        _debug = enable;
    }

    static String getResponseDesc(int code) {
        switch (code) {
            case BILLING_RESPONSE_RESULT_OK: return "OK";
            case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE: return "Billing Unavailable";
            case IABHELPER_USER_CANCELLED: return "User cancelled";
            default: return "Unknown response " + code;
        }
    }

    private IabResult unavailable() {
        return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        if (_debug) Log.d(TAG, "Starting in-app billing setup.");
        _main.post(new Runnable() {
            @Override
            public void run() {
                if (!_disposed && listener != null) {
                    listener.onIabSetupFinished(unavailable());
                }
            }
        });
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, final QueryInventoryFinishedListener listener) {
        _main.post(new Runnable() {
            @Override
            public void run() {
                if (!_disposed && listener != null) {
                    listener.onQueryInventoryFinished(unavailable(), null);
                }
            }
        });
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        queryInventoryAsync(true, null, listener);
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, final OnIabPurchaseFinishedListener listener) {
        if (listener != null) {
            listener.onIabPurchaseFinished(unavailable(), null);
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void flagEndAsync() {
    }

    public void dispose() {
        _disposed = true;
    }
}
