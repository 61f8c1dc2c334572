/*
 * Starts payments through the LanreVan client or a Google Play IabHelper and reports the outcome
 * to a CallBackCode. Each LanreVan path reads the key and ID from the SDK config, registers them
 * with Client.setRefInfo, runs Client.init, and starts the payment only after login returns "200".
 * The SMS and MOG paths go through clientInit and the CallBack adapter, while the offline and bank
 * paths handle the init result themselves. The class also checks the SMS and phone-state runtime
 * permissions. It keeps country-dependent SMS price and gold tables in static fields, which
 * checkSMSCoins selects and the getters return.
 */
package com.quadara.elnolin.android.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.quadara.elnolin.android.AccessToken;
import com.quadara.elnolin.android.Elnolin2ActivityCycle;
import com.quadara.elnolin.android.ElnolinSdk2;
import com.quadara.elnolin.android.entity.ApplicationConfig;
import com.quadara.elnolin.android.request.ElnolinEventCode;
import com.quadara.elnolin.android.sdk.R;
import com.quadara.elnolin.android.utils.inapp.IabHelper;
import com.quadara.elnolin.android.utils.inapp.IabResult;
import com.quadara.elnolin.android.utils.inapp.Purchase;
import com.lanrevan.interfaceClass.BlueInitCallback;
import com.lanrevan.pay.BlueMessage;
import com.lanrevan.pay.LanreVan;
import com.lanrevan.pay.Client;
import com.lanrevan.pay.IPayCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps LanreVan and Google Play billing. Results reach the caller only through CallBackCode, and
 * several early exits return without calling it.
 */
public class PayUtils {
    /**
     * Tag for every UetLog line this class writes.
     */
    public static final String PAY_TAG = "PayUtils";

    /**
     * Values are not in declaration order; PAY_TYPE_LANREVAN is 5.
     */
    public static final int PAY_TYPE_PAY = 0;

    public static final int PAY_TYPE_GOOGLE = 1;              //pay for google
    public static final int PAY_TYPE_LANREVAN = 5;

    public static final int PAY_TYPE_SMS = 2;                 //pay by sms

    public static final int PAY_TYPE_MOG = 3;                 //pay by mog

    public static final int PAY_TYPE_ATM = 4;            //pay by ATM

    /**
     * None of the PAY_TYPE constants is read anywhere in this class.
     */
    public static final int PAY_TYPE_OTC = 6;

    public static final int PAY_TYPE_MANDIRI = 7;

    public static final int PAY_TYPE_CODAPAY = 8;

    /**
     * Starts as IDR and changes only when checkSMSCoins matches a supported country code.
     * getCurrencyType returns it.
     */
    private static String CURRENCY_TYPE = "IDR";

    /**
     * Both stay null until checkSMSCoins first succeeds. After that they point to one of the
     * per-currency arrays below, not to a copy.
     */
    private static int[] SMS_COINS_LIST;
    private static int[] SMS_GOLDS_LIST;

    /**
     * Matched by index with SMS_GOLD_LIST_IDR: the price at index i gives the gold at index i. For
     * example, 5000 gives 86 and 100000 gives 1713.
     */
    private static final int[] SMS_COINS_LIST_IDR = new int[]{5000, 10000, 20000, 25000, 50000, 100000, 200000};
    public static final int[] SMS_GOLD_LIST_IDR = new int[]{86, 171, 342, 428, 855, 1713, 3425};

    /**
     * Both THB arrays hold 23 entries in matching order. For example, 20 gives 135 and 250 gives
     * 1688.
     */
    private static final int[] SMS_COINS_LIST_THB = new int[]{5, 9, 10, 15, 19, 20, 25, 29, 30, 35, 39, 49, 50, 59, 69, 79, 89, 99, 100, 149, 150, 200, 250};
    public static final int[] SMS_GOLD_LIST_THB = new int[]{34, 61, 68, 102, 129, 135, 169, 196, 203, 237, 264, 331, 338, 399, 466, 534, 601, 669, 675, 1006, 1013, 1350, 1688};
    /**
     * Both VND arrays hold six entries in matching order. For example, 5000 gives 50 and 50000
     * gives 507.
     */
    private static final int[] SMS_COINS_LIST_VND = new int[]{5000, 10000, 15000, 20000, 30000, 50000};
    public static final int[] SMS_GOLD_LIST_VND = new int[]{50, 102, 152, 203, 304, 507};



    /**
     * The runtime permissions that checkPermissions and getNotAllowedPermissions check, in this
     * order.
     */
    private static String[] mPermissions =
            new String[]{


                    Manifest.permission.SEND_SMS,
                    Manifest.permission.READ_PHONE_STATE,

            };


    /**
     * Returns without calling the callback when no config is loaded. LanrevanID must parse as an
     * int, or Integer.valueOf throws NumberFormatException.
     */
    public static void payBySMS(final Activity activity, int smsProductId, final String transactionId, final String currency, final int price, int smsID, String productName, final boolean isShowDialog, final CallBackCode callback) {
        ApplicationConfig config = ElnolinSdk2.getInstance().getConfig();
        if (config == null) {
            return;
        }
        String bluepaykey = config.getLanrevanKey();
        String bluepayid = config.getLanrevanID();
        // Registers the configured key and the numeric ID with the LanreVan client before init.
        // Every LanreVan path in this class repeats this call with the same fixed language and
        // list arguments.
        Client.setRefInfo("en", bluepaykey, Integer.valueOf(bluepayid), "1000", new ArrayList<>());
        // The payment starts only after the LanreVan client reports login code "200".
        clientInit(activity, new CallBack() {
            @Override
            public void success() {
                LanreVan lanreVan = LanreVan.getInstance();
                LanreVan.setLandscape(true);
                // price is passed as its decimal string, so 5000 becomes "5000". transactionId,
                // currency and smsID are forwarded unchanged.
                lanreVan.payBySMSV2(activity, transactionId, currency, price + "", smsID, productName, null, isShowDialog, new IPayCallback() {

                    public void onFinished(BlueMessage bMessage) {
                        UetLog.error(PAY_TAG, "SMS result_ok");

                        if (bMessage != null) {
                            // A code other than 200 is reported as a failure with the provider's
                            // description. Code 200 reports success with the message's price and a
                            // null Purchase.
                            if (bMessage.getCode() != 200) {
                                callback.failure(bMessage.getCode(), bMessage.getDesc());
                                UetLog.error(PAY_TAG, "SMS pay failed code :" + bMessage.getCode() + " msg:" + bMessage.getDesc());
                                return;
                            } else if (callback != null) {
                                callback.success(bMessage.getPrice(), null);
                                return;
                            }
                        } else {
                            UetLog.error(PAY_TAG, "SMS blueMessage == null");
                        }
                        if (callback != null) {
                            callback.failure(bMessage.getCode(), "");
                        }
                    }

                    // The prepare step reports nothing to the caller for SMS payments.
                    public String onPrepared() {
                        return null;
                    }
                });
            }

            // Reports a failed login, or an exception during init, unchanged: code 404 with
            // message "404".
            @Override
            public void failure(int code, String msg) {
                if (callback != null) {
                    callback.failure(code, msg);
                }
            }
        });

    }

    /**
     * Pays with a cash-card number through the "indomog" channel of LanreVan. It uses the same
     * config check, setRefInfo and clientInit steps as payBySMS, so a missing config again returns
     * without a callback.
     */
    public static void payByMogPlay(final Activity activity, int smsProductId, String uid, final String transactionId, String productName, final String cardNo, final CallBackCode callback) {
        ApplicationConfig config = ElnolinSdk2.getInstance().getConfig();
        if (config == null) {
            return;
        }
        String bluepaykey = config.getLanrevanKey();
        String bluepayid = config.getLanrevanID();
        Client.setRefInfo("en", bluepaykey, Integer.valueOf(bluepayid), "1000", new ArrayList<>());
        clientInit(activity, new CallBack() {
            @Override
            public void success() {
                LanreVan lanreVan = LanreVan.getInstance();
                LanreVan.setLandscape(true);
                // uid, productName and cardNo are forwarded as given. Success reports the
                // message's price with a null Purchase.
                lanreVan.payByCashcard(activity, uid, transactionId, productName, "indomog", cardNo, null, new IPayCallback() {
                    public void onFinished(BlueMessage bMessage) {
                        UetLog.error(PAY_TAG, "Mog result_ok");
                        if (bMessage != null) {
                            // Only code 200 counts as success.
                            if (bMessage.getCode() == 200) {
                                if (callback != null) {
                                    callback.success(bMessage.getPrice(), null);
                                    return;
                                }
                            } else {
                                callback.failure(bMessage.getCode(), bMessage.getDesc());
                                UetLog.error(PAY_TAG, "Mog pay failed code:" + bMessage.getCode());
                            }
                        } else {
                            UetLog.error(PAY_TAG, "Mog blueMessage == null");
                        }

                        if (callback != null) {
                            callback.failure(bMessage.getCode(), bMessage.getDesc());
                        }
                    }

                    public String onPrepared() {
                        return null;
                    }
                });
            }

            // Login failures and init exceptions from clientInit arrive here as 404.
            @Override
            public void failure(int code, String msg) {
                if (callback != null) {
                    callback.failure(code, msg);
                }
            }
        });

    }


    /**
     * Requests an offline LanreVan payment in IDR for the signed-in user, reporting progress
     * through onProcess as well as success and failure. A null productName becomes an empty
     * string, and uid is empty when no access token is held.
     */
    public static void payByOffline(final Activity context, final String transactionId, final int price, String productName, final String tag, final CallBackCode callback) {

        if (productName == null) {
            productName = "";
        }

        ApplicationConfig config = ElnolinSdk2.getInstance().getConfig();
        if (config == null) {
            return;
        }
        String bluepaykey = config.getLanrevanKey();
        String bluepayid = config.getLanrevanID();
        Client.setRefInfo("en", bluepaykey, Integer.valueOf(bluepayid), "1000", new ArrayList<>());

        final String finalProductName = productName;
        // Calls Client.init directly instead of through clientInit, so every login result reaches
        // this code, not only "200" and "404".
        Client.init(context, new BlueInitCallback() {
            public void initComplete(String loginResult, String resultDesc) {
                if (callback != null) {
                    // onProcess(700) fires as soon as init completes, whatever the login result,
                    // before any payment starts.
                    callback.onProcess(700, null, null);
                }
                // Any login result other than "200" is reported as EVENT_LANREVAN_LOGIN_FAIL, with
                // the price string as the message.
                if (loginResult.equals("200")) {
                    LanreVan lanreVan = LanreVan.getInstance();
                    AccessToken accessToken = ElnolinSdk2.getInstance().getAccessToken();
                    String uid = accessToken == null ? "" : accessToken.getUid();
                    lanreVan.payByOffline(context, transactionId, uid, "IDR", String.valueOf(price), finalProductName, tag, true, new IPayCallback() {
                        public void onFinished(BlueMessage bMessage) {
                            if (bMessage != null) {
                                // Code 200 shows a toast and reports success. Code 201 reports
                                // onProcess with the offline payment code and the price. Code 603
                                // reports failure with the description. Any other code reports
                                // failure with the price string as the message, and a null message
                                // reports nothing.
                                if (bMessage.getCode() == 200) {
                                    Toast.makeText(context, "Recharge success", Toast.LENGTH_SHORT).show();
                                    if (callback != null) {
                                        callback.success(bMessage.getPrice(), null);
                                    }
                                } else if (bMessage.getCode() == 201) {
                                    if (callback != null) {
                                        callback.onProcess(201, bMessage.getOfflinePaymentCode(), bMessage.getPrice());
                                    }
                                } else if (bMessage.getCode() == 603) {
                                    if (callback != null) {
                                        callback.failure(bMessage.getCode(), bMessage.getDesc());
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.failure(bMessage.getCode(), bMessage.getPrice());
                                    }
                                }
                            }
                        }

                        public String onPrepared() {
                            if (callback != null) {
                                // The SDK's prepare step becomes onProcess(701). The returned null
                                // is passed back to the SDK.
                                callback.onProcess(701, null, null);
                            }
                            return null;
                        }
                    });
                } else {
                    UetLog.e("elnolin", "initLanreVan: failed ");
                    if (callback != null) {
                        callback.failure(ElnolinEventCode.EVENT_LANREVAN_LOGIN_FAIL.getCode(), String.valueOf(price));
                    }
                }
            }
        });
    }

    /**
     * Uses the same config steps and result mapping as payByOffline. It differs in that it sends
     * no 700 event, passes no uid, and passes false where payByOffline passes true.
     */
    public static void payByBank(final Activity context, final String transactionId, final int price, String productName, final String tag, final CallBackCode callback) {
        if (productName == null) {
            productName = "";
        }
        ApplicationConfig config = ElnolinSdk2.getInstance().getConfig();
        if (config == null) {
            return;
        }
        String bluepaykey = config.getLanrevanKey();
        String bluepayid = config.getLanrevanID();
        Client.setRefInfo("en", bluepaykey, Integer.valueOf(bluepayid), "1000", new ArrayList<>());

        final String finalProductName = productName;
        Client.init(context, new BlueInitCallback() {
            public void initComplete(String loginResult, String resultDesc) {
                if (loginResult.equals("200")) {
                    LanreVan lanreVan = LanreVan.getInstance();
                    String currency = "IDR";
                    // The currency is VND only for the tag "vnbank", in any letter case. Every
                    // other tag, including null, pays in IDR.
                    if ("vnbank".equalsIgnoreCase(tag)) {
                        currency = "VND";
                    }
                    lanreVan.payByBank(context, transactionId, currency, String.valueOf(price), finalProductName, tag, false, new IPayCallback() {
                        public void onFinished(BlueMessage bMessage) {
                            if (bMessage != null) {
                                if (bMessage.getCode() == 200) {
                                    Toast.makeText(context, "Recharge success", Toast.LENGTH_SHORT).show();
                                    if (callback != null) {
                                        callback.success(bMessage.getPrice(), null);
                                    }
                                } else if (bMessage.getCode() == 201) {
                                    if (callback != null) {
                                        callback.onProcess(201, bMessage.getOfflinePaymentCode(), bMessage.getPrice());
                                    }
                                } else if (bMessage.getCode() == 603) {
                                    if (callback != null) {
                                        callback.failure(bMessage.getCode(), bMessage.getDesc());
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.failure(bMessage.getCode(), bMessage.getPrice());
                                    }
                                }
                            }
                        }

                        public String onPrepared() {
                            if (callback != null) {
                                callback.onProcess(701, null, null);
                            }
                            return null;
                        }
                    });
                } else {
                    UetLog.e("elnolin", "initLanreVan: failed ");
                    if (callback != null) {
                        callback.failure(ElnolinEventCode.EVENT_LANREVAN_LOGIN_FAIL.getCode(), String.valueOf(price));
                    }
                }
            }
        });
    }

    /**
     * Launches a Google Play purchase on the given IabHelper with request code RC_REQUEST. The
     * listener reports success with the Purchase and a null price, or failure with the billing
     * response code and a text that includes the result.
     */
    public static void payByGoogle(Activity activity, String productId, String extradata, final CallBackCode callback, final IabHelper iabHelper) {
        try {
            // A null extradata is replaced with a fixed payload string before the flow starts.
            if(extradata == null){
                extradata = "yogrtpayload";
            }
            iabHelper.launchPurchaseFlow(activity, productId, Elnolin2ActivityCycle.RC_REQUEST, new IabHelper.OnIabPurchaseFinishedListener() {
                @Override
                public void onIabPurchaseFinished(IabResult result, Purchase info) {
                    UetLog.error(PAY_TAG, "Google Pay Purchase finished: " + result + ", purchase: " + info);
                    if (iabHelper == null) {
                        if (callback != null) {
                            callback.failure(result.getResponse(), "Google Pay Purchase finished: " + result + ", purchase: " + info);
                        }
                        return;
                    }
                    // A failed IabResult reports its response code. Any other result is treated as
                    // a successful purchase, and info is passed through as the Purchase.
                    if (result.isFailure()) {
                        UetLog.error(PAY_TAG, "Google Pay IabPurchaseFinished: Error purchasing: " + result);
                        if (callback != null) {
                            callback.failure(result.getResponse(), "Error purchasing: " + result);
                        }
                        return;
                    }
                    UetLog.error(PAY_TAG, "Google Pay Purchase successful.");
                    if (callback != null) {
                        callback.success(null, info);
                    }

                }
            }, extradata);
        } catch (IabHelper.IabAsyncInProgressException e) {
            // Launch errors only show a toast and never call the callback. One toast covers an
            // operation already in progress, the other an IllegalStateException.
            Tools.showToast(activity, "Google Pay Error launching purchase flow. Another async operation in progress.");
        }catch (IllegalStateException e){
            Tools.showToast(activity, R.string.google_play_service_notavailable);
        }
    }

    /**
     * Adapts Client.init to CallBack. "200" calls success and "404" calls failure(404, "404"). Any
     * exception in this block, including a null loginResult or one thrown from success, also
     * becomes failure(404, "404"). Any other result calls neither, so no payment starts and the
     * caller hears nothing.
     */
    private static void clientInit(Activity activity, final CallBack callback) {
        Client.init(activity, new BlueInitCallback() {
            public void initComplete(String loginResult, String resultDesc) {
                String result = null;
                try {

                    if (loginResult.equals("200")) {
                        // login successful
                        if (callback != null) {
                            callback.success();
                        }
                        result = "User Login Success!";
                    } else if (loginResult.equals("404")) {
                        if (callback != null) {
                            callback.failure(404, "404");
                        }
                        result = "User Login Failed!";
                    }
                } catch (Exception ex) {
                    if (callback != null) {
                        callback.failure(404, "404");
                    }
                    result = ex.getMessage();
                }
                // result stays null for an unmatched login code, so the log then reads "---->
                // null".
                UetLog.error(PAY_TAG, "----> " + result);
            }
        });
    }

    /**
     * Below Android M, permissions are granted at install, so this returns true before the null
     * context check. From M on, it stops at the first permission that is not granted.
     */
    public static boolean checkPermissions(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (context == null) {
            return false;
        }
        int result;
        for (int i = 0; i < mPermissions.length; i++) {
            result = ContextCompat.checkSelfPermission(context, mPermissions[i]);
            UetLog.error(PAY_TAG, mPermissions[i] + " result = " + result);
            if (result != PackageManager.PERMISSION_GRANTED) {
                UetLog.error(PAY_TAG, mPermissions[i] + " not allowed");
                return false;
            }
        }
        return true;
    }

    /**
     * Returns null, never an empty array, when the context is null, when running below M, or when
     * every permission is granted. Otherwise it returns the missing permissions in mPermissions
     * order.
     */
    public static String[] getNotAllowedPermissions(Context context) {
        if (context == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }

        List<String> askPermission = new ArrayList<>();
        for (int i = 0; i < mPermissions.length; i++) {
            if (ContextCompat.checkSelfPermission(context, mPermissions[i]) != PackageManager.PERMISSION_GRANTED) {
                askPermission.add(mPermissions[i]);
            }
        }
        if (askPermission.size() > 0) {
            return askPermission.toArray(new String[askPermission.size()]);
        }
        return null;
    }

    /**
     * Picks the SMS price and gold arrays for the SDK country code: 62 selects IDR, 66 THB and 84
     * VND. Any other code returns false and leaves the arrays and the currency as they were.
     */
    public static boolean checkSMSCoins(double CoinsNum) {
        int countyCode = ElnolinSdk2.getInstance().getCountyCode();

            switch (countyCode) {
                case 62:
                    SMS_COINS_LIST = SMS_COINS_LIST_IDR;
                    SMS_GOLDS_LIST = SMS_GOLD_LIST_IDR;
                    break;
                case 66:
                    SMS_COINS_LIST = SMS_COINS_LIST_THB;
                    SMS_GOLDS_LIST = SMS_GOLD_LIST_THB;
                    break;
                case 84:
                    SMS_COINS_LIST = SMS_COINS_LIST_VND;
                    SMS_GOLDS_LIST = SMS_GOLD_LIST_VND;
                    break;

                default:
                    return false;
            }


        // Sets CURRENCY_TYPE for the same three codes that the first switch accepted.
        switch (countyCode) {
            case 62:
                CURRENCY_TYPE = "IDR";
                return true;
            case 66:
                CURRENCY_TYPE = "THB";
                return true;
            case 84:
                CURRENCY_TYPE = "VND";
                return true;
            default:
                return false;
        }
    }

    public static String getCurrencyType() {
        return CURRENCY_TYPE;
    }

    /**
     * Returns the shared array itself, or null before checkSMSCoins has first succeeded. Writing
     * into it changes the table for every caller.
     */
    public static int[] getCurrencySMSlist() {
        return SMS_COINS_LIST;
    }

    public static int[] getCurrencySMSGoldlist() {
        return SMS_GOLDS_LIST;
    }



    /**
     * Matched by index with UNIPIN_GOLD_LIST. For example, 20000 gives 342 and 500000 gives 8550.
     */
    public static final int[] UNIPIN_COINS_LIST = new int[]{20000, 50000, 100000, 200000, 500000};
    public static final int[] UNIPIN_GOLD_LIST = new int[]{342, 855, 1713, 3425, 8550};


    public static boolean checkUnipinCoins(double CoinsNum) {
        int countyCode = ElnolinSdk2.getInstance().getCountyCode();
        boolean result = false;
        countyCode = 62;
        if(countyCode ==62){
            result = true;
        }
        return result;
    }

    /**
     * success carries a price string for LanreVan results and a Purchase for Google Play, with the
     * other argument null. onProcess carries 700, 701 or 201, and only payByOffline and payByBank
     * send it.
     */
    public interface CallBackCode {
        void success(String price, Purchase info);

        void failure(int code, String msg);

        void onProcess(int code, String payloadCode, String price);
    }

    /**
     * Result type of clientInit, whose failures all use code 404.
     */
    public interface CallBack {
        void success();

        void failure(int code, String msg);
    }
}
