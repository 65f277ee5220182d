/*
 * Checks which in-app products the user already owns and activates each one, then stops itself.
 * onCreate builds an IabHelper and starts its setup. A successful setup queries the inventory
 * through mGotInventoryListener, which walks BillingHelper.BILLING_ITEMS and passes every owned
 * purchase to BillingHelper.activate. A failed setup stops the service at once, and onDestroy
 * disposes the helper.
 */
package com.bridaren.capture;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.bridaren.capture.billing.IabHelper;
import com.bridaren.capture.billing.IabResult;
import com.bridaren.capture.billing.Inventory;
import com.bridaren.capture.billing.Purchase;
import com.bridaren.capture.helper.BillingHelper;

public class BillingService extends Service{

    private static final String TAG = "BillingService";

    /**
     * Created in onCreate and set to null in onDestroy, so it is null before creation and after
     * destruction.
     */
    private IabHelper _iabHelper;

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(TAG, "Billing Service started!!!!");

        _iabHelper = new IabHelper(this, BillingHelper.getDecoded());
        _iabHelper.enableDebugLogging(false);

        _iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

            @Override
            public void onIabSetupFinished(IabResult result) {
                if (result.isSuccess()) {
                    // mGotInventoryListener is a field initialized when the service object is
                    // constructed, so it is already set when this setup callback runs.
                    _iabHelper.queryInventoryAsync(mGotInventoryListener);
                } else {
                    Log.d(TAG, "No IAB results!");
                    stopSelf();
                }
            }
        });
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service does its work only when started.
        return null;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "Billing Service destroyed!!!!");

        if (_iabHelper != null){
            _iabHelper.dispose();
        }
        _iabHelper = null;

        super.onDestroy();
    }

    /**
     * Listener that's called when we finish querying the items we own
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory");

            if (result.isFailure()) {
                Log.d(TAG, "Query failed");
            } else{

                for (int i = 0; i < BillingHelper.BILLING_ITEMS.length ; i ++){
                    String sku = BillingHelper.BILLING_ITEMS[i];

                    Log.d(TAG, sku + " purchase: " + inventory.hasPurchase(sku));

                    // A null purchase means there is nothing to activate for this SKU, so it is
                    // skipped.
                    Purchase purchase = inventory.getPurchase(sku);

                    if (purchase != null){
                        BillingHelper.activate(getApplicationContext(), purchase);
                    }
                }

                // Stopping only after the loop lets every owned item be activated first.
                stopSelf();
            }
        }
    };
}
