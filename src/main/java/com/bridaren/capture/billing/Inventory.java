package com.bridaren.capture.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * What a query of the store found: product details and the user's purchases, by SKU.
 */
public class Inventory {
    final Map<String, SkuDetails> _skuMap = new HashMap<>();
    final Map<String, Purchase> _purchaseMap = new HashMap<>();

    public SkuDetails getSkuDetails(String sku) {
        return _skuMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return _purchaseMap.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return _purchaseMap.containsKey(sku);
    }

    public boolean hasDetails(String sku) {
        return _skuMap.containsKey(sku);
    }
}
