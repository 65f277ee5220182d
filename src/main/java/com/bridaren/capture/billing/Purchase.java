package com.bridaren.capture.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase record from the store: its product id and state (0 purchased, 1 cancelled,
 * 2 refunded), as the store's JSON gives them.
 */
public class Purchase {
    private final String _sku;
    private final int _purchaseState;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        _sku = o.getString("productId");
        _purchaseState = o.optInt("purchaseState", 0);
    }

    public String getSku() {
        return _sku;
    }

    public int getPurchaseState() {
        return _purchaseState;
    }
}
