/*
 * Parses the purchase JSON once in the constructor into fixed fields and keeps the raw JSON and
 * signature for later checks. Invalid JSON throws JSONException to the caller. The fields are
 * plain, so a stored copy can be read back into the same shape.
 */
package com.quadara.elnolin.android.utils.inapp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the Play Store reports it: its JSON and the signature over that JSON. Plain
 * fields, so Tools.setSPPurchase can store it with Gson.
 */
public class Purchase {
    private String mItemType;
    private String mOrderId;
    private String mSku;
    private String mDeveloperPayload;
    private String mToken;
    private String mOriginalJson;
    private String mSignature;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        // optString gives an empty string, not null, for a missing field, so the four parsed
        // getters never return null.
        mOrderId = o.optString("orderId");
        mSku = o.optString("productId");
        mDeveloperPayload = o.optString("developerPayload");
        // The token comes from "token" when present, otherwise from "purchaseToken"; with neither
        // it is empty, and consumeAsync rejects that.
        mToken = o.optString("token", o.optString("purchaseToken"));
        mSignature = signature;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getToken() {
        return mToken;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    @Override
    public String toString() {
        // Prints the raw JSON rather than the parsed fields, so the log shows everything the Play
        // Store sent.
        return "Purchase(type:" + mItemType + "):" + mOriginalJson;
    }
}
