/*
 * Parses one product's JSON entry once, in the constructor, into three immutable values that the
 * getters return unchanged.
 */
package com.quadara.elnolin.android.utils.inapp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product as the Play Store lists it. The price is in micros: 15000000 is 15.
 */
public class SkuDetails {
    private final String mSku;
    private final String mPriceCurrencyCode;
    private final long mPriceAmountMicros;

    public SkuDetails(String json) throws JSONException {
        // Throws JSONException only when the text is not a JSON object. A missing key gives "" for
        // the strings and 0 for the price. The fake service's 15000000000 micros read back as
        // 15000000000 / 1000000 = 15000 IDR.
        JSONObject o = new JSONObject(json);
        mSku = o.optString("productId");
        mPriceCurrencyCode = o.optString("price_currency_code");
        mPriceAmountMicros = o.optLong("price_amount_micros");
    }

    public String getSku() {
        return mSku;
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }

    public long getPriceAmountMicros() {
        return mPriceAmountMicros;
    }
}
