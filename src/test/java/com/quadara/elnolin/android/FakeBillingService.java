/*
 * Extends the generated IInAppBillingService stub so a Robolectric test can bind it in place of
 * the store. register() maps the store's bind intent to this object, and the AIDL methods answer
 * from lists the test fills. The helpers build purchase JSON and sign it with the key pair made in
 * the constructor.
 */
package com.quadara.elnolin.android;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;

/**
 * The Play Store's billing service as a test plays it: it lists the products asked for, owns
 * only what the test gives it, and a purchase screen answers unpaid unless the test answers with
 * a purchase signed by its own key.
 */
class FakeBillingService extends IInAppBillingService.Stub {
    /**
     * The key pair is made fresh for each instance, so a signature from a second instance fails
     * against the first instance's publicKey().
     */
    final KeyPair keys;
    /**
     * owned and ownedSignatures are parallel lists: the signature at index i must belong to the
     * purchase JSON at index i.
     */
    final ArrayList<String> owned = new ArrayList<>();
    final ArrayList<String> ownedSignatures = new ArrayList<>();
    final ArrayList<String> consumed = new ArrayList<>();
    String lastPayload;

    FakeBillingService() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
    }

    /** Makes this the service that binding to the Play Store's billing reaches. */
    FakeBillingService register() {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // Robolectric hands this object to any bindService call whose intent has this action and
        // package, under the given component name.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName("com.android.vending", "BillingService"), this);
        return this;
    }

    String publicKey() {
        // The X.509-encoded public key in unwrapped Base64, which is the key string the tests pass
        // to IabHelper.
        return Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    static String purchaseJson(String sku, String payload, String token) throws Exception {
        JSONObject json = new JSONObject();
        // The order id and the purchase token both derive from token, so "tok1" yields the order
        // "GPA.tok1".
        json.put("orderId", "GPA." + token);
        json.put("productId", sku);
        json.put("developerPayload", payload);
        json.put("purchaseToken", token);
        return json.toString();
    }

    String sign(String data) throws Exception {
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(keys.getPrivate());
        // The signature covers the exact UTF-8 bytes of data, so any change to the JSON on its way
        // makes verification fail.
        signature.update(data.getBytes("UTF-8"));
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    /** What the purchase screen hands back when the test pays. */
    Intent paid(String json) throws Exception {
        Intent data = new Intent();
        // Response code 0 marks success. A test may overwrite INAPP_DATA_SIGNATURE afterwards to
        // hand back a signature from another key.
        data.putExtra("RESPONSE_CODE", 0);
        data.putExtra("INAPP_PURCHASE_DATA", json);
        data.putExtra("INAPP_DATA_SIGNATURE", sign(json));
        return data;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Only API version 3 with type "inapp" answers 0; every other combination answers 3.
        return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skus.getStringArrayList("ITEM_ID_LIST")) {
            // Every requested SKU gets the same price: 15000000000 micros, which is 15000 IDR.
            details.add("{\"productId\":\"" + sku + "\",\"price_currency_code\":\"IDR\",\"price_amount_micros\":15000000000}");
        }
        Bundle reply = new Bundle();
        reply.putInt("RESPONSE_CODE", 0);
        reply.putStringArrayList("DETAILS_LIST", details);
        return reply;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
        // Stores the payload for the test to check, and answers with a pending intent to a plain
        // Activity, so no purchase screen opens. The test then hands the result to the helper
        // itself.
        lastPayload = payload;
        Context app = RuntimeEnvironment.getApplication();
        Bundle reply = new Bundle();
        reply.putInt("RESPONSE_CODE", 0);
        reply.putParcelable("BUY_INTENT", PendingIntent.getActivity(app, 0, new Intent(app, Activity.class),
                PendingIntent.FLAG_IMMUTABLE));
        return reply;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle reply = new Bundle();
        reply.putInt("RESPONSE_CODE", 0);
        // Hands out copies, so later changes to the lists do not alter an answer already given.
        // The continuation token is ignored and everything comes in one page.
        reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(owned));
        reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(ownedSignatures));
        return reply;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        // Only records the token and reports success. owned is left as it is, so the purchase is
        // still listed afterwards.
        consumed.add(purchaseToken);
        return 0;
    }
}
