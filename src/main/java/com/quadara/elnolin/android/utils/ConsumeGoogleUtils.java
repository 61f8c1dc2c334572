/*
 * Consumes Google Play in-app purchases through IabHelper. ConsumeGooglePurchase consumes one
 * purchase, first setting up a new helper from the config's Google Play key when none is passed.
 * checkAllPurchase sets up a helper, queries the inventory for the given SKUs and gathers the
 * owned purchases into a shared static list. consumeAll then reports each purchase to the server
 * with GooglePayResultRequest and consumes it only after the server accepts. Each step runs in the
 * callback of the step before it, so setup must succeed before any query or consume.
 */
package com.quadara.elnolin.android.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.quadara.elnolin.android.ElnolinSdk2;
import com.quadara.elnolin.android.entity.ApplicationConfig;
import com.quadara.elnolin.android.entity.ProductInfo;
import com.quadara.elnolin.android.request.BaseRequest;
import com.quadara.elnolin.android.request.GooglePayResultRequest;
import com.quadara.elnolin.android.utils.inapp.IabHelper;
import com.quadara.elnolin.android.utils.inapp.IabResult;
import com.quadara.elnolin.android.utils.inapp.Inventory;
import com.quadara.elnolin.android.utils.inapp.Purchase;

import java.util.ArrayList;
import java.util.List;

public class ConsumeGoogleUtils {
    /**
     * Each inventory query clears and refills this list, and consumeAll removes items from it as
     * the server accepts them.
     */
    private static List<Purchase> purchaseList = new ArrayList<>();

    private static Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });

    public static void ConsumeGooglePurchase(IabHelper iabHelper, final Purchase purchased,
                                             Context mApplicationContext) {
        if (purchased == null || mApplicationContext == null) {
            return;
        }
        if (iabHelper == null) {
            if (ElnolinSdk2.getInstance().getConfig() == null) {
                return;
            }
            // The helper is built before the key is checked; an empty key only stops setup from
            // starting.
            iabHelper = new IabHelper(mApplicationContext, ElnolinSdk2.getInstance().getConfig().getGooglepayID());
            ApplicationConfig config = ElnolinSdk2.getInstance().getConfig();
            String mGooglePublicKey = config.getGooglepayID();
            if (TextUtils.isEmpty(mGooglePublicKey)) {
                return;
            }
            // When GoogleUtil reports the service unavailable, setup is skipped and the purchase
            // stays unconsumed.
            if (!GoogleUtil.getInstance().isServiceAvailable(mApplicationContext)) {
                return;
            }
            iabHelper.enableDebugLogging(true);
            final IabHelper finalIabHelper = iabHelper;
            iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    UetLog.e("PayUtils", "onIabSetupFinished:" + result.toString());
                    if (!result.isSuccess()) {
                        return;
                    }
                    // Consumption waits for a successful setup callback; a failed setup drops the
                    // purchase after logging.
                    consume(finalIabHelper, purchased);
                }
            });
        } else {
            consume(iabHelper, purchased);
        }
    }

    /**
     * Starts an asynchronous consume and only logs the outcome. If another async operation is in
     * progress, consumeAsync throws and the purchase is skipped after a stack trace.
     */
    private static void consume(IabHelper iabHelper, final Purchase purchased) {
        try {
            iabHelper.consumeAsync(purchased, new IabHelper.OnConsumeFinishedListener() {
                @Override
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    if (result.isFailure()) {
                        Log.e("sdk", "onConsumeFinished: failed");
                    } else {
                        Log.e("sdk", "onConsumeFinished: success");
                    }
                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
    }

    public static void checkAllPurchase(Context mApplicationContext, final String uid, final List<String> finalSkuList) {
        if (ElnolinSdk2.getInstance().getConfig() == null) {
            return;
        }
        IabHelper iabHelper = new IabHelper(mApplicationContext, ElnolinSdk2.getInstance().getConfig().getGooglepayID());
        ApplicationConfig config = ElnolinSdk2.getInstance().getConfig();
        String mGooglePublicKey = config.getGooglepayID();
        if (TextUtils.isEmpty(mGooglePublicKey)) {
            return;
        }
        if (!GoogleUtil.getInstance().isServiceAvailable(mApplicationContext)) {
            return;
        }
        iabHelper.enableDebugLogging(true);

        final IabHelper finalIabHelper = iabHelper;

        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                UetLog.e("PayUtils", "onIabSetupFinished:" + result.toString());
                if (!result.isSuccess()) {
                    return;
                }
                try {
                    finalIabHelper.queryInventoryAsync(true, finalSkuList, null, new IabHelper.QueryInventoryFinishedListener() {
                        @Override
                        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                            UetLog.e("PayUtils", "onQueryInventoryFinished:" + result.toString());
                            if (result.isFailure()) {
                                return;
                            }
                            if (purchaseList == null) {
                                purchaseList = new ArrayList<>();
                            }
                            purchaseList.clear();
                            // Keeps only SKUs that have an owned purchase in the inventory; SKUs
                            // gem_10, gem_50 and gem_100 with only gem_50 owned give a one-item
                            // list.
                            for (String sku : finalSkuList) {
                                Purchase purchase = inv.getPurchase(sku);
                                if (purchase != null) {
                                    purchaseList.add(purchase);
                                }
                            }
                            // An empty list starts nothing, so no server call is made.
                            if (purchaseList != null && purchaseList.size() > 0) {
                                consumeAll(finalIabHelper, purchaseList, uid, 0);
                            }
                        }
                    });
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Walks the list by index through recursion. On server success the purchase is consumed and
     * removed, so the same index now holds the next item; on failure the index moves forward and
     * the item stays. Example: with [p0, p1, p2] where only p1 fails, p0 is removed ([p1, p2],
     * index 0), p1 fails (index 1), and p2 is removed, leaving [p1]. The walk ends when the index
     * reaches the list size.
     */
    private static void consumeAll(final IabHelper iabHelper, final List<Purchase> list, final String uid, final int index) {
        if (list != null && list.size() > index) {
            final Purchase purchase = list.get(index);
            GooglePayResultRequest request = new GooglePayResultRequest();

            GooglePayResultRequest.Request data = new GooglePayResultRequest.Request();
            // The developer payload travels as the order id, next to the raw purchase JSON and its
            // signature.
            data.orderId = purchase.getDeveloperPayload();
            data.purchaseInfo = purchase.getOriginalJson();
            data.signature = purchase.getSignature();

            request.setRequest(data, uid);
            request.register(new BaseRequest.Callback() {
                @Override
                public void onSuccess() {
                    // consume captured this purchase before the list changes, so the removal below
                    // does not affect it.
                    consume(iabHelper, purchase);
                    list.remove(index);
                    consumeAll(iabHelper, list, uid, index);
                }

                @Override
                public void onFail(int code) {
                    consumeAll(iabHelper, list, uid, index + 1);
                }
            });
            request.run();
        }
    }

    /**
     * Returns the Google product ids of the products whose type is PAY_TYPE_GOOGLE, or null when
     * the SDK has no product list.
     */
    private static List<String> getGoogleProductList() {
        List<ProductInfo> list = ElnolinSdk2.getInstance().getProductList();
        if (list != null) {
            List<String> glist = new ArrayList<>();
            for (ProductInfo info : list) {
                if (info.getType() == PayUtils.PAY_TYPE_GOOGLE) {
                    glist.add(info.getGoogleProductID());
                }
            }
            return glist;
        }
        return null;
    }

}
