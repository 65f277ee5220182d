package com.bridaren.capture.helper;

import android.content.Context;

import com.bridaren.capture.billing.Purchase;

/**
 * The store's products and granting what was bought.
 */
public class BillingHelper {
    /** The SKUs sold through the store. */
    public static final String[] BILLING_ITEMS = {
            "com.bridaren.capture.pro2015",
            "com.bridaren.capture.preset.warm2015",
            "com.bridaren.capture.preset.cool2015",
            "com.bridaren.capture.preset.neutral2015",
            "com.bridaren.capture.preset.monotone2015",
            "com.bridaren.capture.preset.bundlea2015",
            "com.bridaren.capture.preset.vintage2015",
            "com.bridaren.capture.preset.modern2015",
            "com.bridaren.capture.preset.film2015",
            "com.bridaren.capture.preset.selective2015",
            "com.bridaren.capture.preset.leak2015"
    };
    /** The SKUs granted outside the store (the promo pack). */
    public static final String[] NON_BILLING_ITEMS = {
            "com.bridaren.capture.preset.promo1"
    };

    /**
     * The store's public key for checking purchase signatures. It is not in the sources, and
     * none is made up: this is empty.
     */
    public static String getDecoded() {
        return "";
    }

    /** Records a purchase that is in the purchased state. */
    public static void activate(Context context, Purchase purchase) {
        if (purchase != null && purchase.getPurchaseState() == 0) {
            PurchaseHelper.setHasBoughtItem(context, purchase.getSku(), true);
        }
    }
}
