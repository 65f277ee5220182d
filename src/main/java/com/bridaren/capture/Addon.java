package com.bridaren.capture;

import com.bridaren.capture.billing.Purchase;
import com.bridaren.capture.billing.SkuDetails;

import java.util.Locale;

/**
 * The add-on store's shared rules: a pack is on sale when its store title says so, and bought when
 * its purchase is in the purchased state.
 */
public class Addon {

    /** A screen of the store that redraws when purchases or store details arrive. */
    public interface AddonImpl {
        void updateUI();

        void updateUI(Purchase purchase);

        void updateUI(SkuDetails skuDetails);
    }

    public static boolean hasSale(String storeTitle) {
        return storeTitle != null && storeTitle.toLowerCase(Locale.US).contains("sale");
    }

    public static boolean hasBought(Purchase purchase) {
        return purchase != null && purchase.getPurchaseState() == 0;
    }
}
