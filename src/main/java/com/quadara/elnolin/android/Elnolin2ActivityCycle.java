/*
 * Runs one-shot actions for the SDK's short-lived activity: Facebook image and link sharing,
 * Facebook app invites, and in-app payments over several channels. Each public entry point reports
 * its outcome through ElnolinSdk2's change notifier and then usually finishes the activity held in
 * mActivity, which onCreate sets and onDestory clears. Payments start in createOrder, whose server
 * order id flows into handleInternalRequestPay, and that method picks a channel by product type.
 * Google purchases go through a static IabHelper, are verified by the server, and then have their
 * order state queried; SMS and bank successes go straight to the order-state query. The static
 * fields outlive any single activity instance.
 */
package com.quadara.elnolin.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;

import com.quadara.elnolin.android.entity.ApplicationConfig;
import com.quadara.elnolin.android.entity.ProductInfo;
import com.quadara.elnolin.android.request.BaseRequest;
import com.quadara.elnolin.android.request.CreateOrderRequest;
import com.quadara.elnolin.android.request.GetOrderDetailRequest;
import com.quadara.elnolin.android.request.GooglePayResultRequest;
import com.quadara.elnolin.android.request.ElnolinEventCode;
import com.quadara.elnolin.android.sdk.R;
import com.quadara.elnolin.android.utils.ConsumeGoogleUtils;
import com.quadara.elnolin.android.utils.GoogleUtil;
import com.quadara.elnolin.android.utils.PayUtils;
import com.quadara.elnolin.android.utils.ShareTools;
import com.quadara.elnolin.android.utils.UetLog;
import com.quadara.elnolin.android.utils.inapp.IabHelper;
import com.quadara.elnolin.android.utils.inapp.IabResult;
import com.quadara.elnolin.android.utils.inapp.Inventory;
import com.quadara.elnolin.android.utils.inapp.Purchase;
import com.quadara.elnolin.android.web.WebActivity;
import com.quadara.elnolin.commons.http.entity.DataResponse;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Elnolin2ActivityCycle {
    /**
     * Activity that hosts the current action and is finished when it completes. It is null after
     * onDestory, which is why callbacks that arrive late test it before use.
     */
    private Elnolin2Activity mActivity;
    /**
     * Billing helper shared by all instances. requestGooglePay creates it lazily and reuses it,
     * onDestory clears it, and the asynchronous billing callbacks test it for null so that a
     * destroyed activity stops the flow.
     */
    private static IabHelper iabHelper = null;
    /**
     * Application context captured once, from the first activity or from
     * resultServerOrderCacheFinalState. Billing setup and purchase consumption use it, so they do
     * not depend on an activity that may already be gone.
     */
    private static Context mApplicationContext;
    private static final String TAG = "Yogrt2ActivityCycle";
    private static final String TAG_pay = "PayUtils";
    /**
     * Handler bound to the main looper and shared across instances; destory drops everything still
     * queued on it.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Must run before any action method, because every flow reads mActivity. Only the first call
     * fills the static application context; later activities leave it as it was.
     */
    public void onCreate(Elnolin2Activity activity) {
        mActivity = activity;
        if (mApplicationContext == null) {
            mApplicationContext = mActivity.getApplicationContext();
        }
    }

    /**
     * Clearing the static helper makes any billing callback still pending return early. The next
     * requestGooglePay then builds a fresh helper.
     */
    public void onDestory(Elnolin2Activity activity) {
        mActivity = null;
        iabHelper = null;
    }

    /**
     * Makes sure the Facebook SDK is initialized, asks for publish permission, and then shows a
     * photo share dialog for the local file at the given path. Every branch reports through
     * notifyShareImage.
     */
    public void shareImage(final String image) {
        //request facebook publish
        ElnolinSdk2.getInstance().facebookInit(new FacebookSdk.InitializeCallback() {
            @Override
            public void onInitialized() {
                if (mActivity != null) {
                    // Permission is requested on every call here. shareLink and inviteFriends skip
                    // this step when an access token already exists.
                    ShareTools.requestFacebookPublish(mActivity, mActivity.getCallbackManager(), new ShareTools.OnGetPublish() {
                        @Override
                        public void onGetPublish(boolean hasGot, String msg) {
                            // The activity may have been destroyed while the permission flow was
                            // on screen.
                            if (mActivity == null) {
                                return;
                            }
                            if (hasGot) {
                                ShareDialog mFBShareDialog = new ShareDialog(mActivity);
                                // The callback is registered on the activity's CallbackManager, so
                                // a dialog result that comes back through the activity result
                                // reaches it. Success, cancel and error each map to one event
                                // code, and the activity is then finished.
                                mFBShareDialog.registerCallback(mActivity.getCallbackManager(), new FacebookCallback<Sharer.Result>() {
                                    @Override
                                    public void onSuccess(Sharer.Result sharerResult) {
                                        ElnolinSdk2.getInstance().getChangeNotify().notifyShareImage(ElnolinEventCode.EVENT_SUCCESS.getCode(), null);
                                        if (mActivity != null) {
                                            mActivity.finish();
                                        }
                                    }

                                    @Override
                                    public void onCancel() {
                                        ElnolinSdk2.getInstance().getChangeNotify().notifyShareImage(ElnolinEventCode.ERROR_FACEBOOK_USER_CANCEL.getCode(), null);
                                        if (mActivity != null) {
                                            mActivity.finish();
                                        }
                                    }

                                    @Override
                                    public void onError(FacebookException e) {
                                        ElnolinSdk2.getInstance().getChangeNotify().notifyShareImage(ElnolinEventCode.ERROR_FACEBOOK_ERROR.getCode(), e.getMessage());
                                        if (mActivity != null) {
                                            mActivity.finish();
                                        }
                                    }
                                });
                                // The local path becomes a file URI; for example "/sdcard/a.png"
                                // turns into "file:/sdcard/a.png". An empty path, or a device
                                // where a photo share dialog cannot be shown, falls through to the
                                // error branch below.
                                if (!TextUtils.isEmpty(image) && ShareDialog.canShow(SharePhotoContent.class)) {
                                    SharePhoto photo = new SharePhoto.Builder()
                                            .setImageUrl(Uri.parse(new File(image).toURI().toString()))
                                            .build();
                                    SharePhotoContent content = new SharePhotoContent.Builder()
                                            .addPhoto(photo)
                                            .build();
                                    ShareDialog.show(mActivity, content);
                                } else {
                                    // No image, or no dialog that can share a photo here
                                    ElnolinSdk2.getInstance().getChangeNotify().notifyShareImage(ElnolinEventCode.ERROR_FACEBOOK_ERROR.getCode(), null);
                                    mActivity.finish();
                                }
                            } else {
                                // Permission was refused, so ERROR_FACEBOOK_PERMISSION_INVALID is
                                // reported and the message from the permission request is dropped.
                                ElnolinSdk2.getInstance().getChangeNotify().notifyShareImage(ElnolinEventCode.ERROR_FACEBOOK_PERMISSION_INVALID.getCode(), null);
                                if (mActivity != null) {
                                    mActivity.finish();
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Shows the link share dialog. Callers reach it only after the SDK is initialized and either a
     * token exists or publish permission was granted. It reports the same way shareImage does, but
     * it also accepts a null exception in onError.
     */
    private void doShareLink(String link) {
        if (mActivity == null) {
            return;
        }
        ShareDialog mFBShareDialog = new ShareDialog(mActivity);
        mFBShareDialog.registerCallback(mActivity.getCallbackManager(), new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result sharerResult) {
                ElnolinSdk2.getInstance().getChangeNotify().notifyShareLink(ElnolinEventCode.EVENT_SUCCESS.getCode(), null);
                if (mActivity != null) {
                    mActivity.finish();
                }
            }

            @Override
            public void onCancel() {
                ElnolinSdk2.getInstance().getChangeNotify().notifyShareLink(ElnolinEventCode.ERROR_FACEBOOK_USER_CANCEL.getCode(), null);
                if (mActivity != null) {
                    mActivity.finish();
                }
            }

            @Override
            public void onError(FacebookException e) {
                String errorMsg = null;
                if (e != null) {
                    errorMsg = e.getMessage();
                }
                ElnolinSdk2.getInstance().getChangeNotify().notifyShareLink(ElnolinEventCode.ERROR_FACEBOOK_ERROR.getCode(), errorMsg);
                if (mActivity != null) {
                    mActivity.finish();
                }
            }
        });
        // Uri.parse does not validate the link, so a malformed string still builds the content,
        // and any problem can only surface through the dialog callback.
        ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(link))
                .build();
        ShareDialog.show(mActivity, shareLinkContent);
    }

    /**
     * Initializes the Facebook SDK, then shares directly when any current access token exists.
     * Otherwise it asks for publish permission first, and a refusal is reported with the
     * permission message.
     */
    public void shareLink(final String link) {
        ElnolinSdk2.getInstance().facebookInit(new FacebookSdk.InitializeCallback() {
            @Override
            public void onInitialized() {
                if (mActivity != null) {
                    com.facebook.AccessToken token = com.facebook.AccessToken.getCurrentAccessToken();
                    if (token != null) {
                        doShareLink(link);
                        return;
                    }
                    ShareTools.requestFacebookPublish(mActivity, mActivity.getCallbackManager(), new ShareTools.OnGetPublish() {

                        @Override
                        public void onGetPublish(boolean hasGot, String msg) {
                            if (hasGot) {
                                doShareLink(link);

                            } else {
                                // Unlike shareImage, this forwards the message from the permission
                                // request to the listener.
                                ElnolinSdk2.getInstance().getChangeNotify().notifyShareLink(ElnolinEventCode.ERROR_FACEBOOK_PERMISSION_INVALID.getCode(), msg);
                                if (mActivity != null) {
                                    mActivity.finish();
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Shows the Facebook app invite dialog with the given app link and preview image URL. Each
     * outcome is reported through notifyInviteFriends, and the activity is then finished.
     */
    private void doInviteFriends(String appUrl, String previewImage) {
        if (mActivity == null) return;
        AppInviteDialog appInviteDialog = new AppInviteDialog(mActivity);
        appInviteDialog.registerCallback(mActivity.getCallbackManager(), new FacebookCallback<AppInviteDialog.Result>() {
            @Override
            public void onSuccess(AppInviteDialog.Result result) {
                ElnolinSdk2.getInstance().getChangeNotify().notifyInviteFriends(ElnolinEventCode.EVENT_SUCCESS.getCode(), null);
                if (mActivity != null) {
                    mActivity.finish();
                }
            }

            @Override
            public void onCancel() {
                ElnolinSdk2.getInstance().getChangeNotify().notifyInviteFriends(ElnolinEventCode.ERROR_FACEBOOK_USER_CANCEL.getCode(), null);
                if (mActivity != null) {
                    mActivity.finish();
                }
            }

            @Override
            public void onError(FacebookException e) {
                String errorMsg = null;
                if (e != null) {
                    errorMsg = e.getMessage();
                }
                ElnolinSdk2.getInstance().getChangeNotify().notifyInviteFriends(ElnolinEventCode.ERROR_FACEBOOK_ERROR.getCode(), errorMsg);
                if (mActivity != null) {
                    mActivity.finish();
                }
            }
        });
        AppInviteContent content = new AppInviteContent.Builder()
                .setApplinkUrl(appUrl)
                .setPreviewImageUrl(previewImage)
                .build();
        AppInviteDialog.show(mActivity, content);
    }

    /**
     * Same gate as shareLink: Facebook init first, an existing token goes straight to the invite
     * dialog, and otherwise publish permission must be granted.
     */
    public void inviteFriends(final String appUrl, final String previewImage) {
        ElnolinSdk2.getInstance().facebookInit(new FacebookSdk.InitializeCallback() {
            @Override
            public void onInitialized() {
                if (mActivity != null) {
                    com.facebook.AccessToken token = com.facebook.AccessToken.getCurrentAccessToken();
                    if (token != null) {
                        doInviteFriends(appUrl, previewImage);
                        return;
                    }
                    ShareTools.requestFacebookPublish(mActivity, mActivity.getCallbackManager(), new ShareTools.OnGetPublish() {

                        @Override
                        public void onGetPublish(boolean hasGot, String msg) {
                            if (hasGot) {
                                doInviteFriends(appUrl, previewImage);

                            } else {
                                ElnolinSdk2.getInstance().getChangeNotify().notifyInviteFriends(ElnolinEventCode.ERROR_FACEBOOK_PERMISSION_INVALID.getCode(), msg);
                                if (mActivity != null) {
                                    mActivity.finish();
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds the list of Google product ids from the SDK's product list, keeping only products
     * whose type is the Google pay type. For example, products [Google "gem_10", SMS, Google
     * "gem_50"] yield ["gem_10", "gem_50"]. When the SDK has no list it returns null, and null is
     * then passed as the SKU list to the inventory query.
     */
    private List<String> getGoogleProductList() {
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

    /**
     * Runs a Google purchase: set up billing, query the inventory, then either deliver an
     * already-owned purchase of productId or start a new purchase. productId here is the Google
     * product id, not the internal id.
     */
    public void requestGooglePay(final String productId, final String orderId, final String orgineId) {

        // The helper is built only once and then reused across calls. A missing config is reported
        // as APP_UNAUTHORIZED, and the activity is left open.
        if (iabHelper == null) {
            if (ElnolinSdk2.getInstance().getConfig() == null) {
                ElnolinSdk2.getInstance().getChangeNotify().notifyGooglePayInit(ElnolinEventCode.APP_UNAUTHORIZED.getCode(),
                        productId, orderId);
                return;
            }
            iabHelper = new IabHelper(mApplicationContext, ElnolinSdk2.getInstance().getConfig().getGooglepayID());
        }
        ApplicationConfig config = ElnolinSdk2.getInstance().getConfig();
        String spGooglekey = config.getGooglepayID();

        // Billing goes ahead only when the config has a Google key and Google services are
        // available on the device. Otherwise the failure is reported with the "Google Play Store
        // is missing" message and the activity is finished.
        if (!TextUtils.isEmpty(spGooglekey) && GoogleUtil.getInstance().isServiceAvailable(mApplicationContext)) {
            iabHelper.enableDebugLogging(true);

            iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult iabResult) {
                    // The SKU list is built when setup completes, so it reflects the product list
                    // at that moment.
                    final List<String> finalSkuList = getGoogleProductList();
                    UetLog.e(TAG_pay, "onIabSetupFinished:" + iabResult.toString());
                    // A setup failure is reported and the method returns without finishing the
                    // activity.
                    if (!iabResult.isSuccess()) {
                        ElnolinSdk2.getInstance().getChangeNotify().notifyGooglePayInit(ElnolinEventCode.ERROR_GOOGLEPAY_INIT_FAIL.getCode(), "query failed", null);
                        return;
                    }
                    try {
                        // onDestory may have cleared the helper while setup was running.
                        if (iabHelper == null) {
                            if (mActivity != null) {
                                mActivity.finish();
                            }
                            return;
                        }
                        // Passing true asks for SKU details as well as purchases, limited to the
                        // Google products from the list. Those details supply the price and
                        // currency reported later.
                        iabHelper.queryInventoryAsync(true, finalSkuList, null, new IabHelper.QueryInventoryFinishedListener() {
                            @Override
                            public void onQueryInventoryFinished(IabResult iabResult, Inventory inventory) {
                                if (iabHelper == null) {
                                    return;
                                }
                                UetLog.e(TAG_pay, "Query inventory finished.");
                                if (iabResult.isFailure()) {
                                    UetLog.e(TAG_pay, "QueryInventoryFinished Failed to query inventory: " + iabResult);
                                    ElnolinSdk2.getInstance().getChangeNotify().notifyGooglePayInit(ElnolinEventCode.ERROR_GOOGLEPAY_INIT_FAIL.getCode(), productId, "Failed to query inventory ");
                                    if (mActivity != null) {
                                        mActivity.finish();
                                    }
                                    return;
                                }
                                // These defaults stay in place when no SKU details come back for
                                // the product: amount 0.0 and currency "IDR".
                                double moneyAmount = 0.0d;
                                Map<String, String> itemMap = new HashMap<>();
                                String currencyPrice = "IDR";
                                String googleProductId = productId;
                                if (googleProductId == null) {
                                    // A null product id stops the flow here, with no report and
                                    // without finishing the activity.
                                    return;
                                }
                                UetLog.e(TAG_pay, "pid: " + googleProductId);
                                if (inventory.getSkuDetails(googleProductId) != null) {
                                    currencyPrice = inventory.getSkuDetails(googleProductId).getPriceCurrencyCode();
                                    // Prices are given in micros, so 4990000 becomes 4.99 and
                                    // 15000000000 becomes 15000.0.
                                    moneyAmount = (inventory.getSkuDetails(googleProductId).getPriceAmountMicros()) * 1.0 / (1000000);
                                } else {
                                    UetLog.e(TAG_pay, "get sku null");
                                }
                                Purchase purchase = inventory.getPurchase(googleProductId);
                                final double googlePrice = moneyAmount;
                                final String currency = currencyPrice;

                                // An owned purchase of this SKU is sent for verification instead
                                // of buying again. Its developer payload is passed as the order id
                                // and the origin id is null, so it reaches doResultGooglePay with
                                // a null origin id.
                                if (purchase != null) {
                                    UetLog.e(TAG_pay, "We have " + googleProductId + " Consuming it.");
                                    notifyPaySuccess(purchase.getSku(), purchase, purchase.getDeveloperPayload(), null, moneyAmount, currencyPrice, PayUtils.PAY_TYPE_GOOGLE, ElnolinEventCode.EVENT_SUCCESS.getCode());

                                } else {
                                    doGooglePay(productId, orderId, orgineId, googlePrice, currency);
                                }
                            }
                        });
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        e.printStackTrace();
                    }
                }
            });


        } else {
            ElnolinSdk2.getInstance().getChangeNotify().notifyGooglePayInit(ElnolinEventCode.ERROR_GOOGLEPAY_INIT_FAIL.getCode(),
                    productId, "Google Play Store is missing");
            if (mActivity != null) {
                mActivity.finish();
            }
        }
    }

    /**
     * Starts the purchase flow with the shared helper. On success the purchase is sent for
     * verification, carrying the price and currency captured from the inventory query. On failure
     * the channel's msgId is passed on as the event code.
     */
    private void doGooglePay(final String productId, final String orderId, final String orgineId, final double googlePrice, final String currency) {
        if (iabHelper == null || mActivity == null) {
            return;
        }
        // Service availability is checked again here, this time with the activity rather than the
        // application context.
        boolean isGoogleService = GoogleUtil.getInstance().isServiceAvailable(mActivity);
        if (isGoogleService) {
            PayUtils.payByGoogle(mActivity, productId, orderId, new PayUtils.CallBackCode() {

                @Override
                public void success(String price, Purchase purchase) {
                    UetLog.e(TAG_pay, "pay GOOGLE success price: " + googlePrice + ", currency:" + currency);
                    notifyPaySuccess(productId, purchase, orderId, orgineId, googlePrice, currency, PayUtils.PAY_TYPE_GOOGLE, ElnolinEventCode.EVENT_SUCCESS.getCode());
                }

                @Override
                public void failure(int msgId, String msg) {
                    UetLog.e(TAG_pay, "Pay GOOGLE failed");
                    ElnolinSdk2.getInstance().getChangeNotify().notifyPay(msgId, productId, orgineId, PayUtils.PAY_TYPE_GOOGLE);
                    if (mActivity != null) {
                        mActivity.finish();
                    }
                }

                @Override
                public void onProcess(int code, String text1, String text2) {

                }
            }, iabHelper);
        } else {
            ElnolinSdk2.getInstance().getChangeNotify().notifyGooglePayInit(ElnolinEventCode.ERROR_GOOGLEPAY_INIT_FAIL.getCode(),
                    productId, mActivity.getResources().getString(R.string.google_play_service_notavailable));
            if (mActivity != null) {
                mActivity.finish();
            }
        }
    }

    /**
     * Creates a server order for the product under the current user's uid, or an empty uid when
     * there is no access token. It then hands the returned order id and production URL to
     * handleInternalRequestPay. The request is set up and registered before run() starts it.
     */
    public void createOrder(final ProductInfo productInfo, final String orgineId, final String carNum) {
        AccessToken accessToken = ElnolinSdk2.getInstance().getAccessToken();
        String uid = "";
        if (accessToken != null) {
            uid = accessToken.getUid();
        }

        final CreateOrderRequest request = new CreateOrderRequest();
        CreateOrderRequest.Request redata = new CreateOrderRequest.Request();
        redata.id = String.valueOf(productInfo.getId());
        redata.orgineId = orgineId;
        request.setRequest(redata, uid);
        request.register(new BaseRequest.Callback() {
            @Override
            public void onSuccess() {
                if (mActivity == null) {
                    return;
                }
                DataResponse<CreateOrderRequest.Response> response = request.getResponse();
                // A success response that has no data reports nothing and leaves the activity
                // open.
                if (response != null && response.getData() != null) {
                    handleInternalRequestPay(String.valueOf(productInfo.getId()), orgineId, response.getData().id, carNum, response.getData().productionURL);
                }
            }

            @Override
            public void onFail(int code) {
                // An order creation failure is reported with pay type value 1, whatever the
                // product's type.
                ElnolinSdk2.getInstance().getChangeNotify().notifyPay(ElnolinEventCode.EVENT_CREATE_ORDER_FAIL.getCode(), String.valueOf(productInfo.getId()), orgineId, 1);
                if (mActivity != null) {
                    mActivity.finish();
                }
            }
        });
        request.run();
    }

    /**
     * Selects the payment channel from the product's type. For example, an ATM product goes to
     * requestOfflinePay with "atm", and an OTC product goes there with "otc". Google products use
     * their Google product id, while the SMS, offline and bank channels use the internal id parsed
     * back from the string. Any other type throws a RuntimeException from inside the order request
     * callback.
     */
    private void handleInternalRequestPay(final String id, String orginId, final String orderId, String carNum, String url) {
        ProductInfo productInfo = ElnolinSdk2.getInstance().getProductInfo(Integer.valueOf(id));
        String lanreVanKey = ElnolinSdk2.getInstance().getConfig().getLanrevanID();
        // product type decides the payment channel
        switch (productInfo.getType()) {
            case PayUtils.PAY_TYPE_GOOGLE:
                String googleProductId = productInfo.getGoogleProductID();
                requestGooglePay(googleProductId, orderId, orginId);
                break;
            case PayUtils.PAY_TYPE_SMS:
                requestSMSPay(Integer.valueOf(id), orderId, orginId);
                break;
            case PayUtils.PAY_TYPE_MOG:
            case PayUtils.PAY_TYPE_CODAPAY:
                // MOG and CODAPAY products open the server's production URL in WebActivity on the
                // SDK's own activity, finish this one, and report nothing here. If the SDK has no
                // activity, nothing happens at all.
                if (ElnolinSdk2.mActivity != null) {
                    WebActivity.startWeb(ElnolinSdk2.mActivity, url);
                    if (mActivity != null) {
                        mActivity.finish();
                    }
                }
                break;
            case PayUtils.PAY_TYPE_ATM:
                requestOfflinePay(Integer.valueOf(id), orderId, orginId, "atm");
                break;
            case PayUtils.PAY_TYPE_MANDIRI:
                requestBankPay(Integer.valueOf(id), orderId, orginId);
                break;
            case PayUtils.PAY_TYPE_OTC:
                requestOfflinePay(Integer.valueOf(id), orderId, orginId, "otc");
                break;
            default:
                throw new RuntimeException("Can not support this payType : " + productInfo.getType());
        }
    }

    /**
     * Pays by SMS for the product with the given internal id. The product price string must parse
     * as an int, and the country is passed both to the channel and as the reported currency.
     */
    private void requestSMSPay(final int productId, final String orderId, final String orgineId) {
        if (mActivity == null) {
            return;
        }
        final ProductInfo productInfo = ElnolinSdk2.getInstance().getProductInfo(productId);
        if (productInfo == null) {
            ElnolinSdk2.getInstance().getChangeNotify().notifyPay(ElnolinEventCode.APP_CONFIG_ERROR.getCode(), String.valueOf(productId), orgineId, PayUtils.PAY_TYPE_SMS);
            return;
        }

        // When permissions are missing, the request for them is fired and the attempt is reported
        // as REQUEST_SMSPERMISSION_FAIL at the same moment, then the activity is finished. The
        // user has to start again after granting them.
        if (!PayUtils.checkPermissions(mActivity)) {
            requestPermissions(mActivity);
            ElnolinSdk2.getInstance().getChangeNotify().notifyPay(ElnolinEventCode.REQUEST_SMSPERMISSION_FAIL.getCode(), String.valueOf(productId), orgineId, PayUtils.PAY_TYPE_SMS);
            if (mActivity != null) {
                mActivity.finish();
            }
        } else {
            PayUtils.payBySMS(mActivity, productId, orderId, productInfo.getCountry(), Integer.valueOf(productInfo.getPrice()), 0, productInfo.getName(), false, new PayUtils.CallBackCode() {

                @Override
                public void success(String price, Purchase purchase) {
                    UetLog.e(TAG_pay, "pay SMS success ");
                    // The price string the channel returns must parse as a double.
                    // notifyPaySuccess sends non-Google payments to the order-state query, and
                    // that query finishes the activity as well.
                    notifyPaySuccess(String.valueOf(productId), null, orderId, orgineId, Double.parseDouble(price),
                            productInfo.getCountry(), PayUtils.PAY_TYPE_SMS, ElnolinEventCode.EVENT_SUCCESS.getCode());
                    if (mActivity != null) {
                        mActivity.finish();
                    }
                }

                @Override
                public void failure(int msgId, String msg) {
                    ElnolinSdk2.getInstance().getChangeNotify().notifyPay(msgId, String.valueOf(productId), orgineId, PayUtils.PAY_TYPE_SMS);
                    if (mActivity != null) {
                        mActivity.finish();
                    }
                }

                @Override
                public void onProcess(int code, String text1, String text2) {

                }
            });
        }
    }

    /**
     * Opens an offline payment of the given type on the SDK's own activity, not on mActivity.
     * Neither success nor failure is reported to the listener; failures are only logged, with code
     * 603 logged as a user cancel. The activity is finished only when the channel sends progress
     * code 700.
     */
    private void requestOfflinePay(int productId, final String orderId, String orginId, final String offlineType) {
        if (mActivity == null) {
            return;
        }
        final ProductInfo productInfo = ElnolinSdk2.getInstance().getProductInfo(productId);
        if (productInfo == null) {
            // The config error here is reported with pay type value 4.
            ElnolinSdk2.getInstance().getChangeNotify().notifyPay(ElnolinEventCode.APP_CONFIG_ERROR.getCode(), String.valueOf(productId), orginId, 4);
            return;
        }
        if (ElnolinSdk2.mActivity == null) {
            return;
        }

        PayUtils.payByOffline(ElnolinSdk2.mActivity, orderId, Integer.valueOf(productInfo.getPrice()),
                productInfo.getName(), offlineType, new PayUtils.CallBackCode() {

                    @Override
                    public void success(String price, Purchase purchase) {
                    }

                    @Override
                    public void failure(int code, String message) {
                        if (code == 603) {
                            Log.i("elnolinSdk", "failure: user cancel");
                        } else {
                            Log.i("elnolinSdk", "failure    ,code" + code + "    " + ",message" + message);
                        }
                    }

                    @Override
                    public void onProcess(int msgId, String msg1, String msg2) {
                        // 700: payment page closed
                        if (msgId == 700) {
                            if (mActivity != null) {
                                mActivity.finish();
                            }
                        }
                        // 201: payment in progress
                        if (msgId == 201) {
                            Log.i("elnolinSdk", "paying    ,msg1" + msg1 + "    ," + "msg2" + msg2);
                        }
                    }
                }
        );
    }

    /**
     * Pays through a bank channel, choosing "vnbank" for products whose country is "VND" and
     * "idbank" for every other value. The comparison ignores case.
     */
    private void requestBankPay(int productId, final String orderId, final String orginId) {

        if (mActivity == null) {
            return;
        }
        final ProductInfo productInfo = ElnolinSdk2.getInstance().getProductInfo(productId);
        if (productInfo == null) {
            Log.e(TAG, "requestBankPay: ProductInfo==null");
            ElnolinSdk2.getInstance().getChangeNotify().notifyPay(ElnolinEventCode.APP_CONFIG_ERROR.getCode(), String.valueOf(productId), orginId, 4);
            return;
        }
        String bankname = "idbank";
        if ("VND".equalsIgnoreCase(productInfo.getCountry())) {
            bankname = "vnbank";
        }
        //商品价格为vnd时，银行信息为vnbank,往别的国家添加时需注意
        PayUtils.payByBank(mActivity, orderId, Integer.valueOf(productInfo.getPrice()), productInfo.getName(),
                bankname, new PayUtils.CallBackCode() {

                    @Override
                    public void success(String price, Purchase purchase) {
                        Log.i("elnolinSdk", "pay Bank success ");
                        // Bank results are reported with pay type value 2. The success path goes
                        // on to the order-state query.
                        notifyPaySuccess(String.valueOf(productId), null, orderId, orginId, Double.parseDouble(price),
                                productInfo.getCountry(), 2, ElnolinEventCode.EVENT_SUCCESS.getCode());
                        if (mActivity != null) {
                            mActivity.finish();
                        }
                    }

                    @Override
                    public void failure(int code, String message) {
                        Log.i("elnolinSdk", "code:" + code + "    ," + "message" + message);
                        ElnolinSdk2.getInstance().getChangeNotify().notifyPay(code, String.valueOf(productId), orginId, 2);
                        if (mActivity != null) {
                            Log.i(TAG, "failure: code:" + code + "    ," + "message" + message);
                            mActivity.finish();
                        }
                    }

                    @Override
                    public void onProcess(int msgId, String msg1, String msg2) {
                        // 201: payment in progress
                        if (msgId == 201) {
                            Log.i("elnolinSdk", "paying    ,msg1" + msg1 + "    ," + "msg2" + msg2);
                        }
                    }
                }
        );
    }

    /**
     * Pays through the MOG channel with the user's uid and the given card number. It needs both
     * the product and an access token, and success is always reported in "IDR".
     */
    private void requestMogCarPay(final int productId, final String orderId, final String orginId, String carNum) {
        if (mActivity == null) {
            return;
        }
        final ProductInfo productInfo = ElnolinSdk2.getInstance().getProductInfo(productId);
        AccessToken accessToken = ElnolinSdk2.getInstance().getAccessToken();
        if (productInfo == null || accessToken == null) {
            ElnolinSdk2.getInstance().getChangeNotify().notifyPay(ElnolinEventCode.APP_CONFIG_ERROR.getCode(), String.valueOf(productId), orginId, PayUtils.PAY_TYPE_MOG);
            return;
        }
        PayUtils.payByMogPlay(mActivity, productId, accessToken.getUid(), orderId, productInfo.getName(),
                carNum, new PayUtils.CallBackCode() {
                    @Override
                    public void success(String price, Purchase purchase) {
                        notifyPaySuccess(String.valueOf(productId), null, orderId, orginId, Double.parseDouble(price),
                                "IDR", PayUtils.PAY_TYPE_MOG, ElnolinEventCode.EVENT_SUCCESS.getCode());
                        if (mActivity != null) {
                            mActivity.finish();
                        }
                    }

                    @Override
                    public void failure(int code, String message) {
                        ElnolinSdk2.getInstance().getChangeNotify().notifyPay(code, String.valueOf(productId), orginId, PayUtils.PAY_TYPE_MOG);
                        if (mActivity != null) {
                            mActivity.finish();
                        }
                    }

                    @Override
                    public void onProcess(int msgId, String msg1, String msg2) {
                    }
                }
        );
    }

    /**
     * Request code passed with the SMS permission request.
     */
    private final int REQUEST_PERMISSIONS = 0x01;

    /**
     * Asks only for the permissions PayUtils reports as not yet granted, and does nothing when
     * there are none. The context must be an Activity because of the cast.
     */
    private void requestPermissions(Context ctx) {
        String[] allPermiss = PayUtils.getNotAllowedPermissions(ctx);
        if (allPermiss != null && allPermiss.length > 0) {
            ActivityCompat.requestPermissions((Activity) ctx,
                    allPermiss, REQUEST_PERMISSIONS);
        }
    }

    private IabHelper getIabHelper() {
        return iabHelper;
    }

    public static final int RC_REQUEST = 1000;
    public static final String PAYLOAD = "yogrtpayload";

    /**
     * Routes a successful payment. A Google purchase goes to server verification, which needs the
     * Purchase object. Every other type goes straight to the order-state query by order id, so the
     * purchase, price and currency are not used for those types.
     */
    private void notifyPaySuccess(String id, Purchase purchase, String orderId, String orginId, double googlePrice, String currency, int payType, int code) {
        if (payType == PayUtils.PAY_TYPE_GOOGLE) {
            doResultGooglePay(purchase, orginId, googlePrice, currency);
        } else {
            startQueryPayOderResult(id, orderId, orginId, payType);
        }
    }

    private void startQueryPayOderResult(String id, final String orderId, final String orginId, final int payType) {
        doQueryPayOrderResult(null, id, orderId, orginId, payType);
    }

    /**
     * Removes every callback and message still queued on the shared main-thread handler.
     */
    public static void destory() {
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Asks the server for the order's state and reports it with the given product id, origin id
     * and pay type. A signed-in access token is required, because its uid is read without a check.
     */
    private void doQueryPayOrderResult(final Purchase purchase, final String id, final String orderId, final String orginId, final int payType) {
        AccessToken accessToken = ElnolinSdk2.getInstance().getAccessToken();
        final GetOrderDetailRequest request = new GetOrderDetailRequest();
        GetOrderDetailRequest.Request reqdata = new GetOrderDetailRequest.Request();
        reqdata.orderId = orderId;
        request.setRequest(reqdata, accessToken.getUid());
        request.register(new BaseRequest.Callback() {
            @Override
            public void onSuccess() {
                GetOrderDetailRequest.Response data = request.getResponse().getData();
                int code = 0;
                // Status mapping: 1 is paid, 2 cancelled, 3 consumed, 4 invalid, 5 not existing.
                // For example, status 3 reports EVENT_ORDER_CONSUMPTION_SUCCESS, and any other
                // status reports code 0.
                switch (data.statu) {
                    case 1:
                        code = ElnolinEventCode.EVENT_ORDER_PAY_SUCCESS.getCode();
                        break;
                    case 2:
                        code = ElnolinEventCode.EVENT_ORDER_CANCEL.getCode();
                        break;
                    case 3:
                        code = ElnolinEventCode.EVENT_ORDER_CONSUMPTION_SUCCESS.getCode();
                        break;
                    case 4:
                        code = ElnolinEventCode.EVENT_ORDER_INVALID.getCode();
                        break;
                    case 5:
                        code = ElnolinEventCode.EVENT_ORDER_NOT_EXIST.getCode();
                        break;
                    default:
                        break;
                }
                UetLog.i(TAG, "doQueryPayOrderResult orderId " + orderId + " code=" + code + " msg:" + ElnolinEventCode.getErrorString(code));
                ElnolinSdk2.getInstance().getChangeNotify().notifyPay(code, id, orginId, payType);
                if (mActivity != null) {
                    mActivity.finish();
                }
            }

            @Override
            public void onFail(int code) {
                ElnolinSdk2.getInstance().getChangeNotify().notifyPay(code, id, orginId, payType);
                // The shared order marker is cleared only when it equals this origin id. A null
                // origin id leaves it unchanged.
                if (curentRequestOrderid.equals(orginId)) {
                    curentRequestOrderid = "";
                }
                UetLog.i(TAG, "doQueryPayOrderResult  fail!!! orderId " + orderId + " code=" + code + " msg:" + ElnolinEventCode.getErrorString(code));
                if (mActivity != null) {
                    mActivity.finish();
                }
            }
        });
        request.run();
    }

    /**
     * Order marker shared by all instances; this class only resets it, in the order query's
     * failure path.
     */
    static String curentRequestOrderid = "";

    private String getUserId() {
        return ElnolinSdk2.getInstance().getUserId();
    }

    /**
     * Sends the purchase's payload, original JSON and signature to the server for verification
     * under the current user id. The payload is read as the order id in both the request and the
     * follow-up query.
     */
    private void doResultGooglePay(final Purchase purchase, final String orginId, final double googlePrice, final String currencyCode) {
        GooglePayResultRequest request = new GooglePayResultRequest();
        GooglePayResultRequest.Request data = new GooglePayResultRequest.Request();
        data.orderId = purchase.getDeveloperPayload();
        data.purchaseInfo = purchase.getOriginalJson();
        data.signature = purchase.getSignature();
        request.setRequest(data, getUserId());
        request.register(new BaseRequest.Callback() {
            @Override
            public void onSuccess() {

                // Both calls start without waiting for each other. Consuming the purchase lets the
                // SKU be bought again.
                doQueryPayOrderResult(purchase, purchase.getSku(), purchase.getDeveloperPayload(), orginId, PayUtils.PAY_TYPE_GOOGLE);
                ConsumeGoogleUtils.ConsumeGooglePurchase(null, purchase, mApplicationContext);
            }

            @Override
            public void onFail(int code) {
                // On failure the purchase is not consumed, so the next inventory query finds it
                // again and it goes back through the owned-purchase path for another verification
                // attempt. Nothing is reported to the listener here.
                String msg = ElnolinEventCode.getErrorString(code);
                UetLog.i(TAG, "doResultGooglePay Fail orderId " + purchase.getOrderId() + " code:" + code + " message:" + msg);
                if (mActivity != null) {
                    mActivity.finish();
                }
            }
        });
        request.run();
    }

    /**
     * Returns false when no helper exists or the helper does not claim the result, so the caller
     * can handle the result itself.
     */
    boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        return iabHelper != null && iabHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only fills the static application context, and only when no activity has set it yet.
     */
    public void resultServerOrderCacheFinalState(@NonNull Context context) {
        if (mApplicationContext == null) {
            mApplicationContext = context.getApplicationContext();
        }
    }

}
