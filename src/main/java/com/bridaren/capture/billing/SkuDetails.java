package com.bridaren.capture.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A store product as the store describes it.
 */
public class SkuDetails {
    private final String _sku;
    private final String _title;
    private final String _price;

    public SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        _sku = o.optString("productId");
        _title = o.optString("title");
        _price = o.optString("price");
    }

    public String getSku() {
        return _sku;
    }

    public String getTitle() {
        return _title;
    }

    public String getPrice() {
        return _price;
    }
}
