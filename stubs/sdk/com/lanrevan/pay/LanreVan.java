/*
 * Stand-in for the LanreVan payment SDK (not served by any registry). A billing service is not
 * rebuilt: every payment answers unpaid (603) through IPayCallback.onFinished, unless a test's own
 * call to answerNextPayment gave the next answer.
 */
package com.lanrevan.pay;

import android.app.Activity;
import android.content.Context;

public class LanreVan {
    private static final LanreVan INSTANCE = new LanreVan();
    private static BlueMessage sNextAnswer;

    public static LanreVan getInstance() {
        return INSTANCE;
    }

    public static void setLandscape(boolean landscape) {
    }

    /**
     * For tests only: the answer the next payment gets instead of unpaid.
     */
    public static void answerNextPayment(BlueMessage message) {
        sNextAnswer = message;
    }

    public void payBySMSV2(Activity activity, String transactionId, String currency, String price, int smsId,
                           String productName, String extra, boolean showDialog, IPayCallback callback) {
        finish(callback, price);
    }

    public void payByCashcard(Activity activity, String uid, String transactionId, String productName,
                              String channel, String cardNo, String extra, IPayCallback callback) {
        finish(callback, null);
    }

    public void payByOffline(Context context, String transactionId, String uid, String currency, String price,
                             String productName, String tag, boolean showDialog, IPayCallback callback) {
        callback.onPrepared();
        finish(callback, price);
    }

    public void payByBank(Context context, String transactionId, String currency, String price,
                          String productName, String tag, boolean showDialog, IPayCallback callback) {
        callback.onPrepared();
        finish(callback, price);
    }

    private static void finish(IPayCallback callback, String price) {
        BlueMessage answer = sNextAnswer;
        sNextAnswer = null;
        callback.onFinished(answer != null ? answer : new BlueMessage(603, "not paid", price, null));
    }
}
