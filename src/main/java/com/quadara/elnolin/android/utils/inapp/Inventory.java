/*
 * Holds two sku-keyed maps that IabHelper fills during a query and the listener reads afterwards.
 */
package com.quadara.elnolin.android.utils.inapp;

import java.util.HashMap;
import java.util.Map;

/**
 * What a query found: the details of the products asked for and the purchases the user owns,
 * both by sku.
 */
public class Inventory {
    private final Map<String, SkuDetails> mSkuMap = new HashMap<>();
    private final Map<String, Purchase> mPurchaseMap = new HashMap<>();

    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    /**
     * Null for a sku that is not owned or whose signature failed verification.
     */
    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    /**
     * The adders are package-private, so only code in this package fills an inventory; a repeated
     * sku replaces the earlier entry.
     */
    void addSkuDetails(SkuDetails details) {
        mSkuMap.put(details.getSku(), details);
    }

    void addPurchase(Purchase purchase) {
        mPurchaseMap.put(purchase.getSku(), purchase);
    }
}
