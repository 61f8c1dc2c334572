/*
 * Acts as the single entry point of the SDK. It restores the cached config, access token and
 * product list from SharedPref, fetches a fresh config and product list from the server, starts
 * the analytics, attribution and Facebook libraries once a config exists, and forwards login,
 * order, share and invite calls to Elnolin2Activity. Many public calls pass through
 * init(Runnable), which runs the caller's work on the main thread once a config is known or the
 * config request has ended; order calls first pass through login(Runnable). Results reach the app
 * through the registered IElnolinListener list, either directly or through mNotifycationListener,
 * which getChangeNotify hands to other code. init(Activity) has to run first, because it stores
 * the activity and the application context that most other methods use.
 */
package com.quadara.elnolin.android;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.quadara.elnolin.android.database.SharedPref;
import com.quadara.elnolin.android.entity.ApplicationConfig;
import com.quadara.elnolin.android.entity.ProductInfo;
import com.quadara.elnolin.android.request.BaseRequest;
import com.quadara.elnolin.android.request.GetProductListRequest;
import com.quadara.elnolin.android.request.GetSdkConfigRequest;
import com.quadara.elnolin.android.request.LoginRequest;
import com.quadara.elnolin.android.request.ElnolinEventCode;
import com.quadara.elnolin.android.sdk.R;
import com.quadara.elnolin.android.server.ServerManager;
import com.quadara.elnolin.android.utils.ConsumeGoogleUtils;
import com.quadara.elnolin.android.utils.Logger;
import com.quadara.elnolin.android.utils.PayUtils;
import com.quadara.elnolin.android.utils.UetLog;
import com.quadara.elnolin.android.utils.Utils;
import com.quadara.elnolin.android.widget.FloatView;
import com.lanrevan.interfaceClass.BlueInitCallback;
import com.lanrevan.pay.Client;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.umeng.analytics.MobclickAgent;
import com.zeus.ads.ZeusSDK;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ElnolinSdk2 implements IElnolinService {
    private static final int REQUEST_PERMISSION = 10010;
    /**
     * Bound to the main looper. postMainRunnable and the Facebook init callback use it to move
     * work onto the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) ;
    private static final String TAG = ElnolinSdk2.class.getSimpleName() ;

    /**
     * Set at the end of the first init(Runnable) pass that found no config in memory, so later
     * passes do not repeat the cache loads and server requests. doRequetProductsList also reads it
     * to decide whether a missing config is final.
     */
    private boolean isInit = false;
    /**
     * Stays null until a cached config is parsed in init(Runnable) or notifyConfig delivers one.
     * While it is null, initLocalConfig is never reached, initLanreVan returns early, and the
     * share and invite calls report ERROR_GET_CONFIG_ERROR.
     */
    private ApplicationConfig mConfigs;
    /**
     * Filled from the "applicationProducts" cache or by notifyProducts. checkProductCountry
     * removes entries from this list in place, so every later reader sees the filtered list.
     */
    private List<ProductInfo> mProductList;
    private List<String> mProductListPrice ;
    private String mAppToken;
    /**
     * Null means nobody is logged in. setToken keeps the value and its Gson JSON under
     * "accesstoken_v2" in step.
     */
    private AccessToken mAccessToken;
    /**
     * Created lazily by registerListener, so it stays null until the first registration. That is
     * why every notify loop checks it for null first.
     */
    private List<IElnolinListener> mListeners;
    /**
     * Created eagerly. onDestroy sets it to null, after which getInstance builds a new instance
     * with empty state.
     */
    private static ElnolinSdk2 mInstance = new ElnolinSdk2();
    /**
     * Makes initLocalConfig run its body only once per instance.
     */
    private boolean setlocalConfig = false;
    private boolean mHaveInitAppFlyer = false;
    /**
     * The three float buttons are created together in initFloatView and cleared together in
     * unInitFloatView. Code that tests only mElnolinBtn relies on this.
     */
    private FloatView mElnolinBtn;
    private FloatView mProfileBtn;
    private FloatView mMoreBtn;
    /**
     * 0 means no country is known yet. It is read from "user_country_code", replaced by
     * Client.CONTRY_CODE in initLanreVan, and sent with each product request unless debug mode is
     * on.
     */
    private int mCountryCode = 0;
    private boolean popEnable = true;
    /**
     * When false, the product lookups and the deduplicated list offer only entries of type
     * PayUtils.PAY_TYPE_GOOGLE.
     */
    private boolean mThirdPayEnable = false;
    private boolean isRequestProduct;
    private List<ProductInfo> mCurrentPriceList;
    protected static Activity mActivity;
    private Context mApplicationContext;
    private Application mApplication;
    /**
     * When mDebug is true, mDebugCounty replaces mCountryCode in both the product request and
     * checkProductCountry.
     */
    private boolean mDebug = false;
    private int mDebugCounty = 62;
    private boolean mHideGuestLogin = false;

    /**
     * Returns early when the flag already matches, so the buttons are rebuilt or shown only on a
     * real change. Enabling builds the buttons when none exist yet and an activity is stored. If
     * the buttons exist, only the main button is shown. Without an activity nothing is built, but
     * the flag is still saved, so a later first init(Runnable) pass builds the buttons. Disabling
     * only hides existing buttons and never destroys them.
     */
    public void setPopEnable(boolean enable) {
        if (popEnable == enable) return;
        if (enable) {
            if (mElnolinBtn == null && mActivity != null) {
                initFloatView(mActivity) ;
            } else if (mElnolinBtn != null) {
                // The profile and more buttons start hidden again, so the main button comes back
                // collapsed. The next tap expands it.
                mElnolinBtn.setVisibility(View.VISIBLE);
                mProfileBtn.setVisibility(View.GONE);
                mMoreBtn.setVisibility(View.GONE);
            }
        } else {
            if (mElnolinBtn != null) {
                mElnolinBtn.setVisibility(View.GONE);
                mProfileBtn.setVisibility(View.GONE);
                mMoreBtn.setVisibility(View.GONE);
            }
        }
        popEnable = enable ;
    }

    public boolean isPopEnable() {
        return popEnable ;
    }

    /**
     * Reuses the current token when there is one, so its other fields are kept and only the uid
     * changes. setToken then saves the token and sends onTokenChange to each listener.
     */
    public void bindUser(String uid) {
        AccessToken token = mAccessToken;
        if (mAccessToken == null) {
            token = new AccessToken();
        }
        token.setUid(uid);
        setToken(token);
    }

    /**
     * Writes an empty string under "accesstoken_v2" and sends onTokenChange(null). Unlike
     * requestLogout, it sends no onLogout and does not sign the user off in MobclickAgent.
     */
    public void unbindUser() {
        setToken(null);
    }

    /**
     * Lets other SDK code push results into this object. notifyConfig and notifyProducts only
     * replace the cached fields and tell no listener; each other method forwards its arguments to
     * every registered listener.
     */
    private INotifyChangeListener mNotifycationListener = new INotifyChangeListener() {
        @Override
        public void notifyConfig(ApplicationConfig config) {
            mConfigs = config;
        }

        @Override
        public void notifyProducts(List<ProductInfo> productList) {
            mProductList = productList;
        }

        @Override
        public void notifyShareImage(int code, String error) {
            if (mListeners != null) {
                for (IElnolinListener listener : mListeners) {
                    listener.onShareImage(code, error);
                }
            }
        }

        @Override
        public void notifyShareLink(int code, String error) {
            if (mListeners != null) {
                for (IElnolinListener listener : mListeners) {
                    listener.onShareLinkResule(code, error);
                }
            }
        }

        @Override
        public void notifyInviteFriends(int code, String error) {
            if (mListeners != null) {
                for (IElnolinListener listener : mListeners) {
                    listener.inviteFriends(code, error);
                }
            }
        }

        @Override
        public void notifyPay(int code, String productID, String orginId, int payType) {
            if (mListeners != null) {
                for (IElnolinListener listener : mListeners) {
                    listener.onPayOrderState(code, productID, orginId, payType);
                }
            }
        }

        @Override
        public void notifyAccessTokenChange(AccessToken token) {
            if (mListeners != null) {
                for (IElnolinListener listener : mListeners) {
                    listener.onTokenChange(token);
                }
            }
        }

        @Override
        public void notifyLogin(int code, AccessToken token) {
            if (mListeners != null) {
                for (IElnolinListener listener : mListeners) {
                    listener.onLogin(code, token);
                }
            }
        }

        // The product argument is not forwarded. Listeners get only the code and productIDs.
        @Override
        public void notifyGooglePayInit(int code, String product, String productIDs) {
            if (mListeners != null) {
                for (IElnolinListener listener : mListeners) {
                    listener.onGooglePayInit(code, productIDs);
                }
            }
        }

        @Override
        public void notifyCreateOrder(int code, String orderID) {
            if (mListeners != null) {
                for (IElnolinListener listener : mListeners) {
                    listener.onCreateOrderId(code, orderID);
                }
            }
        }

        @Override
        public void notifyLoginFailed() {
            if (mListeners != null) {
                for (IElnolinListener listener : mListeners) {
                    listener.onLoginFailed();
                }
            }
        }
    };

    /**
     * Because the field is set when the class loads, the locked branch runs only after onDestroy
     * has cleared it.
     */
    public static ElnolinSdk2 getInstance() {
        if (mInstance == null) {
            synchronized (ElnolinSdk2.class) {
                if (mInstance == null) {
                    mInstance = new ElnolinSdk2();
                }
            }
        }
        return mInstance;
    }

    /**
     * The country code is read first, so the product request started inside init(Runnable) already
     * carries it. The activity and contexts are stored only while no config is loaded. A second
     * call after a config exists keeps the first activity and skips init(Runnable). A null
     * runnable makes init(Runnable) load and request everything without queuing any work.
     */
    @Override
    public void init(Activity context) {
        readLocalCountry(context) ;
        ZeusSDK.initializeSdk(context, "5669");
        initHeadParam(context);
        if (mConfigs == null) {
            mActivity = context;
            mApplication = context.getApplication() ;
            mApplicationContext = context.getApplicationContext();
            init((Runnable) null);
        }
        UetLog.initLogClasses(context) ;
        Logger.initLogEnabled(context);

    }

    /**
     * The three device values are fetched only when all three stored values are empty. If any one
     * of them is stored, none is fetched.
     */
    private void initHeadParam(Activity context) {
        String android_id = SharedPref.read("X-abn-android_id", context);
        String mac = SharedPref.read("X-abn-mac", context);
        String gps = SharedPref.read("X-abn-gps_adid", context);
        if (TextUtils.isEmpty(android_id) && TextUtils.isEmpty(mac)
                && TextUtils.isEmpty(gps)) {

            if (TextUtils.isEmpty(android_id)) {
                ServerManager.getAndroidId(context);
            }

            if (TextUtils.isEmpty(mac)) {
                ServerManager.getLocalMacAddress(context);
            }

            if (TextUtils.isEmpty(gps)) {
                ServerManager.getGoogleAdId(context);
            }
        }
    }

    /**
     * A stored value that is not a number throws inside the try, so mCountryCode keeps its
     * previous value, which is 0 on a fresh instance.
     */
    private void readLocalCountry(Activity context) {
        try {
            String code = SharedPref.read("user_country_code", context) ;
            if (!TextUtils.isEmpty(code))
                mCountryCode = Integer.parseInt(code);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With a token already held, each listener gets EVENT_SUCCESS and the current token at once,
     * and no login screen opens. Otherwise the login flow starts on the stored activity.
     */
    @Override
    public void requestLogin() {
        if (getAccessToken() != null) {
            if(mListeners != null) {
                for (IElnolinListener login : mListeners) {
                    login.onLogin(ElnolinEventCode.EVENT_SUCCESS.getCode(), getAccessToken());
                }
            }
            return;
        }
        Elnolin2Activity.requestLogin(mActivity);
    }

    /**
     * Clears the in-memory token and its stored copy directly instead of calling setToken.
     * Listeners therefore get onLogout but no onTokenChange.
     */
    @Override
    public void requestLogout() {
        mAccessToken = null;
        MobclickAgent.onProfileSignOff();
        SharedPref.remove("accesstoken_v2", mApplicationContext);
        if (mListeners != null) {
            for (IElnolinListener logout : mListeners)
                logout.onLogout(ElnolinEventCode.EVENT_SUCCESS.getCode());
        }
    }

    @Override
    public AccessToken getAccessToken() {
        return mAccessToken;
    }

    /**
     * With no list in memory, it goes through init and then a fresh server request, and the answer
     * arrives later through doRequetProductsList's callbacks. With a list in memory, each listener
     * is answered at once: onGetProductList gets the full list and onGetProductList2 gets the list
     * deduplicated by Google product ID.
     */
    @Override
    public void getProductInfos() {
        if (mProductList == null) {
            init(new Runnable() {
                @Override
                public void run() {
                    doRequetProductsList() ;
                }
            });
        } else {
            if (mListeners != null) {
                for (IElnolinListener listener : mListeners) {
                    listener.onGetProductList(ElnolinEventCode.EVENT_SUCCESS.getCode(),
                            mProductList);
                    listener.onGetProductList2(ElnolinEventCode.EVENT_SUCCESS.getCode(),
                            getFillterCoinTypeList(mProductList));
                }
            }
        }
    }
    /**
     * Goes through login(Runnable). Without a token, that starts the login flow and never runs
     * this order, so the app has to call again after onLogin.
     */
    @Override
    public void createOrder(final String orgineId, final ProductInfo product) {
        if (product == null) {
            UetLog.e(TAG, "createOrder product is null!") ;
            return;
        }
        login(new Runnable() {
            @Override
            public void run() {
                Elnolin2Activity.createOrder(mActivity, orgineId, product);
            }
        });
    }

    /**
     * With third-party pay off, or when no other entry shares this product's Google ID, the
     * product itself is ordered. Otherwise only its Google product ID goes to createOrder2. For
     * example, with third-party pay on and two entries both using Google ID "g1", createOrder2
     * receives "g1".
     */
    @Override
    public void createOrder2(final String orgineId, final ProductInfo info) {
        if (info == null) {
            UetLog.e(TAG, "createOrder product is null!") ;
            return;
        }
        login(new Runnable() {
            @Override
            public void run() {
                if (!mThirdPayEnable) {
                    Elnolin2Activity.createOrder(mActivity, orgineId, info);
                } else {
                    if (isOnlyOnePay(info)) {
                        Elnolin2Activity.createOrder(mActivity, orgineId, info);
                    } else {
                        Elnolin2Activity.createOrder2(mActivity, orgineId, info.getGoogleProductID());
                    }
                }
            }
        });
    }

    @Override
    public void createOrder3(final String orgineId, final String productId) {
        login(new Runnable() {
            @Override
            public void run() {
                // A one-shot listener that waits for the next product list, places the order from
                // it, and then removes itself. Every other listener also receives that list and
                // the filtered onGetProductList2 call.
                IElnolinListener listener = new IElnolinListener() {
                    @Override
                    public void onGetProductList(int resuleCode, List<ProductInfo> lists) {
                        // Only a result code of 0 with a non-null list leads to an order. Any
                        // other result skips straight to unregistering, so a failed request places
                        // no order and gives no further callback.
                        if (resuleCode == 0 && lists != null) {
                            ProductInfo lastMatch = null;
                            ProductInfo googlePayInfo = null ;
                            int size = 0 ;
                            // size counts every entry with this Google ID, while googlePayInfo
                            // keeps only an entry of type 1 and lastMatch the last entry of any
                            // type. With third-party pay on, two or more matches hand only the ID
                            // to createOrder2.
                            for (ProductInfo product : lists) {
                                if (product.getGoogleProductID().equals(productId)) {
                                    if (product.getType() == PayUtils.PAY_TYPE_GOOGLE) {
                                        googlePayInfo = product;
                                    }
                                    lastMatch = product;
                                    size ++ ;
                                }
                            }

                            // With third-party pay off, only an entry of the Google pay type can
                            // be ordered. Without one, the call only logs.
                            if (!mThirdPayEnable) {
                                if (googlePayInfo != null)
                                    Elnolin2Activity.createOrder(mActivity, orgineId, googlePayInfo);
                                else
                                    Logger.i(TAG, "createOrder3: googleProduct == null");
                            } else {
                                if (size > 0) {
                                    if (size <= 1) {
                                        Elnolin2Activity.createOrder(mActivity, orgineId, lastMatch) ;
                                    } else {
                                        Elnolin2Activity.createOrder2(mActivity, orgineId, productId);
                                    }
                                } else {
                                    Logger.i(TAG, "createOrder3: size <= 0");
                                }
                            }
                        }
                        // Runs for every result, success or failure, so the listener handles
                        // exactly one product-list callback.
                        ElnolinSdk2.getInstance().unregisterListener(this);
                    }

                    @Override
                    public void onOrderResult(int resuleCode) {

                    }

                    @Override
                    public void onShareImage(int resuleCode, String message) {

                    }

                    @Override
                    public void onShareLinkResule(int resultCode, String message) {

                    }

                    @Override
                    public void inviteFriends(int resultCode, String message) {

                    }

                    @Override
                    public void onLogin(int resultCode, AccessToken token) {

                    }

                    @Override
                    public void onLogout(int resultCode) {

                    }

                    @Override
                    public void onPayOrderState(int code, String productId, String orginId, int payType) {

                    }

                    @Override
                    public void onTokenChange(AccessToken token) {

                    }

                    @Override
                    public void onGooglePayInit(int code, String message) {

                    }

                    @Override
                    public void onCreateOrderId(int code, String orderId) {

                    }

                    @Override
                    public void onGetProductList2(int resuleCode, List<ProductInfo> price) {

                    }

                    @Override
                    public void onLoginFailed() {

                    }
                };
                // Registration has to come before getProductInfos. With a cached list,
                // getProductInfos calls the listeners synchronously before returning.
                registerListener(listener);
                getProductInfos() ;
            }
        });
    }

    /**
     * Same one-shot lookup as createOrder3, but it matches on coin type. lastMatch ends up as the
     * last matching entry of any type.
     */
    @Override
    public void createOrder(final String orgineId, final int coinType) {

        login(new Runnable() {
            @Override
            public void run() {
                IElnolinListener listener = new IElnolinListener() {
                    @Override
                    public void onGetProductList(int resuleCode, List<ProductInfo> lists) {
                        if (resuleCode == 0 && lists != null) {
                            ProductInfo lastMatch = null;
                            ProductInfo googlePayInfo = null ;
                            int size = 0 ;
                            for (ProductInfo product : lists) {
                                if (product.getCoinType() == coinType) {
                                    if (product.getType() == PayUtils.PAY_TYPE_GOOGLE) {
                                        googlePayInfo = product;
                                    }
                                    lastMatch = product;
                                    size ++ ;
                                }
                            }
                            // With third-party pay off, the Google entry for this coin type is
                            // ordered. If there is none, nothing happens and nothing is logged.
                            if (!mThirdPayEnable) {
                                if (googlePayInfo != null)
                                    Elnolin2Activity.createOrder(mActivity, orgineId, googlePayInfo) ;
                            } else {
                                if (size > 0) {
                                    if (size <= 1) {
                                        Elnolin2Activity.createOrder(mActivity, orgineId, lastMatch) ;
                                    } else {
                                        // With several entries of this coin type, the coin type
                                        // itself is handed to Elnolin2Activity instead of one
                                        // chosen entry.
                                        Elnolin2Activity.createOrder(mActivity, orgineId, coinType);
                                    }
                                }
                            }
                        }
                        ElnolinSdk2.getInstance().unregisterListener(this);
                    }

                    @Override
                    public void onOrderResult(int resuleCode) {

                    }

                    @Override
                    public void onShareImage(int resuleCode, String message) {

                    }

                    @Override
                    public void onShareLinkResule(int resultCode, String message) {

                    }

                    @Override
                    public void inviteFriends(int resultCode, String message) {

                    }

                    @Override
                    public void onLogin(int resultCode, AccessToken token) {

                    }

                    @Override
                    public void onLogout(int resultCode) {

                    }

                    @Override
                    public void onPayOrderState(int code, String productId, String orginId, int payType) {

                    }

                    @Override
                    public void onTokenChange(AccessToken token) {

                    }

                    @Override
                    public void onGooglePayInit(int code, String message) {

                    }

                    @Override
                    public void onCreateOrderId(int code, String orderId) {

                    }

                    @Override
                    public void onGetProductList2(int resuleCode, List<ProductInfo> price) {

                    }

                    @Override
                    public void onLoginFailed() {

                    }
                };
                registerListener(listener) ;
                getProductInfos() ;
            }
        });

    }

    /**
     * init posts this runnable once a config is in memory or the config request has ended. A
     * config that is still missing at that point is reported to each listener as
     * ERROR_GET_CONFIG_ERROR, with no share screen opened.
     */
    @Override
    public void shareImage(final String filePath) {
        init(new Runnable() {
            @Override
            public void run() {
                if (mConfigs == null) {
                    if (mListeners != null) {
                        for (IElnolinListener lis : mListeners)
                            lis.onShareImage(ElnolinEventCode.ERROR_GET_CONFIG_ERROR.getCode(), null);
                    }
                    return;
                }
                Elnolin2Activity.shareImage(mActivity, filePath);
            }
        });
    }

    /**
     * Same config check as shareImage, reported through onShareLinkResule.
     */
    @Override
    public void shareLink(final String link) {
        init(new Runnable() {
            @Override
            public void run() {
                if (mConfigs == null) {
                    if (mListeners != null) {
                        for (IElnolinListener lis : mListeners)
                            lis.onShareLinkResule(ElnolinEventCode.ERROR_GET_CONFIG_ERROR.getCode(), null);
                    }
                    return;
                }
                Elnolin2Activity.shareLink(mActivity, link);
            }
        });
    }

    /**
     * Same config check as shareImage, reported through the listener's inviteFriends callback.
     */
    @Override
    public void inviteFriends(final String appLink, final String imageUrl) {
        init(new Runnable() {
            @Override
            public void run() {
                if (mConfigs == null) {
                    if (mListeners != null) {
                        for (IElnolinListener lis : mListeners)
                            lis.inviteFriends(ElnolinEventCode.ERROR_GET_CONFIG_ERROR.getCode(), null);
                    }
                    return;
                }
                Elnolin2Activity.inviteFriends(mActivity, appLink, imageUrl);
            }
        });
    }

    /**
     * There is no duplicate check, so a listener registered twice gets every callback twice. The
     * list is copied on write, so a listener may unregister itself while it is being called.
     */
    @Override
    public void registerListener(IElnolinListener listener) {
        if(mListeners == null) {
            mListeners = new CopyOnWriteArrayList<>();
        }
        mListeners.add(listener);
    }

    /**
     * Removes one occurrence. A listener registered twice keeps getting the other copy's
     * callbacks.
     */
    @Override
    public void unregisterListener(IElnolinListener listener) {
        if(mListeners != null) {
            mListeners.remove(listener);
        }
    }

    /**
     * The float buttons are destroyed only when the activity is finishing. A plain pause leaves
     * them in place.
     */
    @Override
    public void onPause(Activity activity) {
        if (activity.isFinishing())
            unInitFloatView();
        MobclickAgent.onPause(activity) ;
        Adjust.onPause() ;
    }

    @Override
    public void onResume(Activity activity) {
        MobclickAgent.onResume(activity) ;
        Adjust.onResume() ;
    }

    @Override
    public void onCreate(Activity activity) {

    }

    /**
     * Clears the static activity and the singleton. The next getInstance returns a fresh object
     * with no config, token or listeners, so init(Activity) and registerListener have to run
     * again.
     */
    @Override
    public void onDestroy(Activity activity) {
        Client.exit();
        mActivity = null;
        mInstance = null;
        Elnolin2ActivityCycle.destory() ;
    }

    /**
     * Has to be called only with mConfigs set, since it reads the Facebook ID, Umeng key and app
     * name from it. The flag makes the analytics setup happen once. The old "accesstoken" entry is
     * removed here, while the current token lives under "accesstoken_v2".
     */
    private void initLocalConfig() {
        if (!setlocalConfig) {
            UetLog.i(TAG, "initLocalConfig ");
            FacebookSdk.setApplicationId(mConfigs.getFacebookID());
            FacebookSdk.sdkInitialize(mApplicationContext);
            AppEventsLogger.activateApp(mApplicationContext);
            initAdjust(mApplication) ;
            MobclickAgent.UMAnalyticsConfig config = new MobclickAgent.UMAnalyticsConfig(mApplicationContext, mConfigs.getUmengKey(), mConfigs.getAppName());
            MobclickAgent.startWithConfigure(config);
            MobclickAgent.setDebugMode(true) ;
            mHaveInitAppFlyer = true;
            SharedPref.remove("accesstoken", mApplicationContext);
            setlocalConfig = true;
            // Adjust is created in this method, which can be after the host activity has already
            // resumed. Reporting a resume here covers that activity.
            if (mActivity != null) {
                Adjust.onResume();
            }
        }
    }

    /**
     * The config's getAppsflyerChannel value serves as the Adjust app token. A debuggable build
     * uses the sandbox environment with DEBUG logging; any other build uses production with
     * VERBOSE logging.
     */
    private void initAdjust(Application application){
        String appToken = mConfigs.getAppsflyerChannel();
        String environment = AdjustConfig.ENVIRONMENT_SANDBOX;
        LogLevel logLevel = LogLevel.DEBUG;
        if (!isDebug(application))
        {
            environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
            logLevel = LogLevel.VERBOSE;
            Log.e(TAG, "initAdjust: " + "ENVIRONMENT_PRODUCTION");
        }
        AdjustConfig config = new AdjustConfig(application, appToken, environment);
        config.setLogLevel(logLevel);
        Adjust.onCreate(config);
    }

    /**
     * Tests the FLAG_DEBUGGABLE bit of the application flags. Any exception counts as a release
     * build.
     */
    private boolean isDebug(Application application){
        try {
            return 0 != (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Maps the country code to a currency string and drops from mProductList each entry of another
     * currency unless it is of the Google pay type. For example, code 66 maps to "THB", so an
     * entry with country "IDR" and a non-Google type is removed, while a Google entry stays
     * whatever its country. Codes 0 and any unlisted code fall to "IDR".
     */
    private void checkProductCountry() {
        int countyCode = mCountryCode;
        if (mDebug) {
            countyCode = mDebugCounty;
        }

        if (countyCode == 0) {
            UetLog.e(TAG, "readLocalCountry code is null") ;
        }

        String cnum = "" ;
        switch (countyCode) {
            case 62:
                cnum = "IDR" ;
                break;
            case 66:
                cnum = "THB" ;
                break;
            case 84:
                cnum = "VND" ;
                break;
            default:
                cnum = "IDR" ;
        }

        if (mProductList != null) {
            Iterator<ProductInfo> ilist = mProductList.iterator() ;
            while (ilist.hasNext()) {
                ProductInfo info = ilist.next();
                if (!info.getCountry().equals(cnum) && info.getType() != PayUtils.PAY_TYPE_GOOGLE) ilist.remove();
            }
        }
    }

    /**
     * Keeps the first entry for each Google product ID and returns a new list; null or empty input
     * gives an empty list. With third-party pay off, only Google-type entries take part. For
     * example, [A(Google, "g1"), B(other, "g1"), C(other, "g2")] gives [A] when off and [A, C]
     * when on. The class lock is shared with getInstance's creation block.
     */
    private List<ProductInfo> getFillterCoinTypeList(List<ProductInfo> list) {
        synchronized (ElnolinSdk2.class) {
            List<String> priceList = new ArrayList<String>();
            List<ProductInfo> productList = new ArrayList<ProductInfo>();
            if (list != null && list.size() > 0) {
                for (ProductInfo info : list) {
                    if (!mThirdPayEnable) {
                        if (info.getType() == PayUtils.PAY_TYPE_GOOGLE) {
                            if (!priceList.contains(info.getGoogleProductID())) {
                                priceList.add(info.getGoogleProductID());
                                productList.add(info);
                            }
                        }
                    } else {
                        if (!priceList.contains(info.getGoogleProductID())) {
                            priceList.add(info.getGoogleProductID());
                            productList.add(info);
                        }
                    }
                }
            }
            return productList;
        }
    }

    /**
     * Counts entries with the same Google product ID as info, including info itself when it is in
     * the list, and stops at the second match. A missing list counts as a single option.
     */
    private boolean isOnlyOnePay(ProductInfo info) {
        if (mProductList == null) return true;
        int i = 0;
        for (ProductInfo productInfo : mProductList) {
            if (info.getGoogleProductID().equals(productInfo.getGoogleProductID())) {
                i++;
                if (i > 1) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns 0 until a country is read from storage or reported by Client.
     */
    public int getCountyCode() {
        return mCountryCode ;
    }

    /**
     * Does nothing until both the config and an activity are present. The permission request is
     * only started, and LanreVan setup continues without waiting for the answer.
     */
    public void initLanreVan() {
        if (mConfigs == null || mActivity == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(mApplicationContext, Manifest.permission
                    .READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                Elnolin2Activity.requesCountryCodePermission(mActivity) ;
            }
        }

        String bluepaykey = mConfigs.getLanrevanKey();
        String bluepayid = mConfigs.getLanrevanID();
        // getLanrevanID must hold a decimal integer, otherwise Integer.valueOf throws
        // NumberFormatException.
        Client.setRefInfo("en", bluepaykey, Integer.valueOf(bluepayid), "1000", new ArrayList<>());
        // When Client reports a different country, the new code is stored and a new product
        // request is sent with it. In every case the list in memory is then filtered by country,
        // which can happen before the new request answers.
        Client.init(mActivity, new BlueInitCallback() {
            public void initComplete(String loginResult, String resultDesc) {
                if (mCountryCode != Client.CONTRY_CODE) {
                    SharedPref.write("user_country_code", String.valueOf(Client.CONTRY_CODE), mApplication);
                    mCountryCode = Client.CONTRY_CODE;
                    doRequetProductsList();
                }
                checkProductCountry() ;
            }
        });
    }

    /**
     * Has three paths. With a config in memory, it makes sure the libraries are started and queues
     * the runnable. On the first pass without one, it restores state, starts the requests, and
     * queues the runnable once the config request ends. On later passes while the config is still
     * missing, it queues the runnable at once, and the runnable itself checks mConfigs.
     */
    private void init(final Runnable runnable) {
        if (mConfigs != null) {
            initLocalConfig();
            postMainRunnable(runnable);
            return;
        }

        if (!isInit) {
            getUniqueId();

            ApplicationInfo applicationInfo = null;
            try {
                applicationInfo = mApplicationContext.getPackageManager().getApplicationInfo(
                        mApplicationContext.getPackageName(), PackageManager.GET_META_DATA);
                // Reads the "elnolin_app_token" meta-data from the manifest and keeps a non-empty
                // value in SharedPref.
                mAppToken = applicationInfo.metaData.getString("elnolin_app_token");
                if (!TextUtils.isEmpty(mAppToken)) {
                    SharedPref.write("elnolin_app_token", mAppToken, mApplicationContext);
                }
                UetLog.i("ElnolinSDK", "appToken:" + mAppToken);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            BaseRequest.init(mApplicationContext);
            // The token is restored before the product cache, so getUserId below can find the
            // logged-in user.
            String tokens = SharedPref.read("accesstoken_v2", mApplicationContext);

            if (!TextUtils.isEmpty(tokens)) {
                try {
                    // A stored value that is not valid JSON is ignored and leaves the user logged
                    // out.
                    AccessToken token = new Gson().fromJson(tokens, AccessToken.class);
                    mAccessToken = token;
                } catch (JsonSyntaxException e) {
                }
            }

            String config = SharedPref.read("applicationConfig", mApplicationContext);
            if (!TextUtils.isEmpty(config)) {
                mConfigs = JSONUtils.fromJson(config, ApplicationConfig.class);
                initLocalConfig();
                postMainRunnable(runnable);
                UetLog.e(TAG, config);
            }

            // isInit is still false here, so the config-error shortcut in doRequetProductsList
            // does not fire and the request is sent even without a config.
            doRequetProductsList() ;

            String products = SharedPref.read("applicationProducts", mApplicationContext);
            if (!TextUtils.isEmpty(products)) {
                mProductList = JSONUtils.fromJsonList(products, ProductInfo.class);
                List<String> googleProductList = getGoogleProductList();
                // Pending Google purchases are checked only when the cached list holds Google-type
                // entries and a user id is known.
                if (googleProductList != null && googleProductList.size() > 0 && !TextUtils.isEmpty(getUserId())) {
                    ConsumeGoogleUtils.checkAllPurchase(mApplicationContext, getUserId(), googleProductList);
                }
            }

            GetSdkConfigRequest request = new GetSdkConfigRequest();
            // Success and failure both queue the runnable, so callers always get their work run.
            // On failure mConfigs may still be null, which the runnable has to handle.
            request.register(new BaseRequest.Callback() {
                @Override
                public void onSuccess() {
                    if (mConfigs != null) {
                        initLocalConfig();
                    }
                    postMainRunnable(runnable);
                }

                @Override
                public void onFail(int errorCode) {
                    postMainRunnable(runnable);
                }
            });
            request.run();

            // Uses the stored activity, so the buttons are built only when popEnable is true at
            // this first pass.
            if (popEnable) {
                initFloatView(mActivity);
            }
            isInit = true;
        } else {
            // Started already without a config: the runnable reports the missing config itself.
            postMainRunnable(runnable);
        }
    }

    /**
     * Once the first init pass has finished without a config, each listener gets
     * ERROR_GET_CONFIG_ERROR for both product callbacks and no request is sent. Otherwise the
     * request carries the debug country or the stored country code as a string, for example "62".
     */
    private void doRequetProductsList() {
        if (mConfigs == null && isInit && mListeners != null) {
            for (IElnolinListener listener : mListeners) {
                listener.onGetProductList(ElnolinEventCode.ERROR_GET_CONFIG_ERROR.getCode(), null);
                listener.onGetProductList2(ElnolinEventCode.ERROR_GET_CONFIG_ERROR.getCode(), null);
            }
            return;
        }

        final GetProductListRequest request = new GetProductListRequest();
        final GetProductListRequest.Request requstData = new GetProductListRequest.Request();
        if (mDebug) {
            requstData.country = String.valueOf(mDebugCounty);
        } else {
            requstData.country = String.valueOf(mCountryCode);
        }
        request.setRequest(requstData);

        request.register(new BaseRequest.Callback() {
            @Override
            public void onSuccess() {
                // Reports whatever mProductList holds when the request succeeds, together with the
                // deduplicated version.
                if (mListeners != null) {
                    for (IElnolinListener listener : mListeners) {
                        listener.onGetProductList(ElnolinEventCode.EVENT_SUCCESS.getCode(), mProductList);
                        listener.onGetProductList2(ElnolinEventCode.EVENT_SUCCESS.getCode(),
                                getFillterCoinTypeList(mProductList));
                    }
                }
            }

            @Override
            public void onFail(int errorCode) {
                // A failure still hands over the cached list when there is one, together with the
                // failing error code. Listeners have to look at the code, not only at whether the
                // list is null.
                if (mListeners != null) {
                    for (IElnolinListener listener : mListeners) {
                        if (mProductList != null) {
                            listener.onGetProductList(errorCode, mProductList);
                            listener.onGetProductList2(errorCode,
                                    getFillterCoinTypeList(mProductList));
                        } else {
                            listener.onGetProductList(errorCode, null);
                            listener.onGetProductList2(errorCode, null);
                        }
                    }
                }
            }
        });
        request.run() ;
    }

    /**
     * Destroys the buttons only when all three exist, but clears the fields in every case, so
     * setPopEnable and init(Runnable) can later build a new set.
     */
    private void unInitFloatView() {
        if (mProfileBtn != null && mElnolinBtn != null && mMoreBtn != null) {
            mElnolinBtn.onDestroy();
            mProfileBtn.onDestroy();
            mMoreBtn.onDestroy();
        }
        mElnolinBtn = null ;
        mProfileBtn = null ;
        mMoreBtn = null ;

    }

    /**
     * Touch state shared between the DOWN and UP events of one gesture on the main button.
     * showProfile records whether the side buttons are expanded.
     */
    long startTime;
    float startX, startY;
    boolean showProfile = false;
    /**
     * elnolin_layout_h is the button bitmap height divided by twice the density. For example, 120 px
     * at density 3 gives 20, which is added to y to place the side buttons.
     */
    private void initFloatView(Context context) {
        int mElnolinBtnWidth = ((BitmapDrawable) context.getResources().getDrawable(R.mipmap.elnolin_loin)).getBitmap()
                .getWidth();
        int mElnolinBtnHeight = ((BitmapDrawable) context.getResources().getDrawable(R.mipmap.elnolin_loin)).getBitmap()
                .getHeight();
        int mProfileBtnWidth = ((BitmapDrawable) context.getResources().getDrawable(R.mipmap.profile)).getBitmap()
                .getWidth();
        final float elnolin_layout_h = mElnolinBtnHeight / (2f * Utils.density(context));
        final float margin = Utils.dp2px(context, 6.0F);
        final int title_width = mProfileBtnWidth;
        final int title_height = 180;
        // The main button is built from the elnolin_loin image's pixel width, and the profile
        // image's width is also passed in.
        mElnolinBtn = new FloatView(context, R.mipmap.elnolin_loin, mElnolinBtnWidth, mProfileBtnWidth, true, null);

        // A short tap without movement toggles the profile and more buttons next to the main button
        mElnolinBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false below leaves the event unconsumed, so the FloatView's own touch
                // handling, such as dragging, still gets every event.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startTime = System.currentTimeMillis();
                    startX = event.getRawX();
                    startY = event.getRawY();
                    // Every press collapses open side buttons. The UP branch then decides whether
                    // to reopen them.
                    if (mProfileBtn.getVisibility() == View.VISIBLE) {
                        mProfileBtn.setVisibility(View.GONE);
                        mMoreBtn.setVisibility(View.GONE);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() ==
                        MotionEvent
                                .ACTION_UP) {
                    // Counts as a tap when the gesture is shorter than 800 ms and the finger moved
                    // less than 10 px on both axes. For example, DOWN at (100,200) and UP at
                    // (105,203) after 300 ms is a tap; an UP at (130,200) is a drag and collapses
                    // the buttons.
                    if (System.currentTimeMillis() - startTime < 800 && Math.abs(event.getRawX() - startX) < 10 &&
                            Math.abs(event.getRawY() - startY) < 10) {
                        if (!showProfile) {
                            showProfile = true;
                            int x = mElnolinBtn.mParam.x;
                            int y = (int) (mElnolinBtn.mParam.y + elnolin_layout_h);
                            mProfileBtn.updatePosition(x + mElnolinBtnWidth, y);
                            mProfileBtn.setVisibility(showProfile ? View.VISIBLE : View.GONE);

                            // The more button sits to the right of the profile button, at the main
                            // width plus the profile width plus a 6 dp gap. For example, widths of
                            // 120 and 150 px at density 3 give x + 288.
                            mMoreBtn.updatePosition((int) (x + mElnolinBtnWidth + title_width + margin), y);
                            mMoreBtn.setVisibility(showProfile ? View.VISIBLE : View.GONE);
                        } else {
                            // The second tap only resets the flag. The DOWN event of that tap has
                            // already hidden the buttons.
                            showProfile = false;
                            if (mProfileBtn.getVisibility() == View.VISIBLE) {
                                mProfileBtn.setVisibility(View.GONE);
                                mMoreBtn.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        showProfile = false;
                        if (mProfileBtn.getVisibility() == View.VISIBLE) {
                            mProfileBtn.setVisibility(View.GONE);
                            mMoreBtn.setVisibility(View.GONE);
                        }
                    }
                }
                return false;
            }
        });

        // Tapping the profile button opens the login flow even when a token is already held.
        mProfileBtn = new FloatView(context, R.mipmap.profile, 0, title_height, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Elnolin2Activity.requestLogin(mActivity);
            }
        });
        mProfileBtn.setVisibility(View.GONE);

        mMoreBtn = new FloatView(context, R.mipmap.balance, 0, title_height, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Elnolin2Activity.requestMore(mActivity);
            }
        });
        mMoreBtn.setVisibility(View.GONE);
    }

    private void getUniqueId() {

    }

    /**
     * A null token is stored as an empty string, which init(Runnable) treats as logged out. Needs
     * mApplicationContext, so init(Activity) has to run first. Every listener then gets
     * onTokenChange.
     */
    public void setToken(AccessToken token) {
        UetLog.i(TAG, "set Token") ;
        mAccessToken = token;
        SharedPref.write("accesstoken_v2", token != null ? new Gson().toJson(token) : "", mApplicationContext);
        mNotifycationListener.notifyAccessTokenChange(token);
    }


    /**
     * With a token, the runnable is queued on the main thread. Without one, init runs and then
     * requestLogin, and the given runnable is dropped.
     */
    private void login(final Runnable runnable) {
        if (getAccessToken() == null) {
            init(new Runnable() {
                @Override
                public void run() {
                    requestLogin();
                }
            });
        } else {
            postMainRunnable(runnable);
        }
    }

    /**
     * Ignores a null runnable. On the main thread it runs at once, inside the caller's stack; from
     * any other thread it is posted to the main looper.
     */
    private void postMainRunnable(Runnable runnable) {
        if (runnable == null)
            return;
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }

    /**
     * Removes only posts of this runnable that are still waiting in mHandler's queue.
     */
    private void realesAllRunnable(Runnable runnable) {
        if (mHandler != null) {
            mHandler.removeCallbacks(runnable);
        }
    }

    @Override
    public INotifyChangeListener getChangeNotify() {
        return mNotifycationListener;
    }

    public ApplicationConfig getConfig() {
        return mConfigs;
    }

    public void facebookInit(final FacebookSdk.InitializeCallback callback) {
        init(new Runnable() {
            @Override
            public void run() {
                // Without a config there is no Facebook app id, and Facebook is not started.
                if (mConfigs == null) {
                    return;
                }
                FacebookSdk.setApplicationId(mConfigs.getFacebookID());
                FacebookSdk.setIsDebugEnabled(true);
                // An initialized SDK calls back at once while holding its own lock; the callback
                // runs after that, on the main thread.
                FacebookSdk.sdkInitialize(mApplicationContext, new FacebookSdk.InitializeCallback() {
                    @Override
                    public void onInitialized() {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onInitialized();
                            }
                        });
                    }
                });
                AppEventsLogger.activateApp(mApplicationContext);
            }
        });
    }

    /**
     * Linear search by numeric id that returns the first match, or null when there is no list or
     * no match. Each Google product ID is logged as the search passes it.
     */
    public ProductInfo getProductInfo(int id) {
        if (mProductList != null) {
            for (ProductInfo productInfo : mProductList) {
                Log.e(TAG, "getProductInfo: " + productInfo.getGoogleProductID());
                if (productInfo.getId() == id) {
                    return productInfo;
                }
            }
        }
        return null;
    }

    public List<ProductInfo> getProductList() {
        return mProductList;
    }

    /**
     * Collects the Google product IDs of Google-type entries in list order, keeping duplicates.
     * Returns null rather than an empty list when no product list is loaded.
     */
    synchronized private List<String> getGoogleProductList() {
        if (mProductList != null) {
            List<String> glist = new ArrayList<>();
            for (ProductInfo info : mProductList) {
                if (info.getType() == PayUtils.PAY_TYPE_GOOGLE) {
                    glist.add(info.getGoogleProductID());
                }
            }
            return glist;
        }
        return null;
    }

    /**
     * A guest token always gives the literal "GUEST" instead of its stored name. No token gives
     * null.
     */
    public String getUserName() {
        AccessToken token = getAccessToken();
        if (token != null) {
            if ("GUEST".equals(token.getType())) {
                return "GUEST";
            }
            return token.getName();
        }
        UetLog.i("elnolin", "getUserName: Elnolin don't login");
        return null;
    }

    public String getUserId() {
        AccessToken token = getAccessToken();
        if (token != null) {
            return token.getUid();
        }
        UetLog.i("elnolin", "getUserId: Elnolin don't login");
        return null;
    }

    /**
     * get type
     * @see com.quadara.elnolin.android.request.LoginRequest.SdkLoginType
     */
    public String getLoginType() {
        AccessToken token = getAccessToken();
        if (token != null) {
            return token.getType();
        }
        UetLog.i("elnolin", "getLoginType: Elnolin don't login");
        return null;
    }

    /**
     * Each login type writes its uid and token under its own pair of keys, and only GUEST also
     * stores psw. Other types write nothing.
     */
    public void saveUserToken(LoginRequest.SdkLoginType loginType, String uid, String token, String psw) {
        switch (loginType) {
            case ELNOLIN:
                SharedPref.write("elnolin_uid", uid, mApplicationContext);
                SharedPref.write("elnolin_token", token, mApplicationContext);
                break;
            case FACEBOOK:
                SharedPref.write("faceboo_uid", uid, mApplicationContext) ;
                SharedPref.write("facebook_token", token, mApplicationContext);
                break;
            case GUEST:
                SharedPref.write("gust_uid", uid, mApplicationContext) ;
                SharedPref.write("gust_token", token, mApplicationContext);
                SharedPref.write("guest_psw", psw, mApplicationContext);
                break;
            default:
                break;
        }

    }

    public Context getApplicationContext() {
        return mApplicationContext;
    }

    /**
     * A real change re-sends the deduplicated list through onGetProductList2, since which entries
     * qualify depends on this flag. With no list loaded, listeners get an empty list.
     */
    public void setThirdPayEnable(boolean enable) {
        if (mThirdPayEnable != enable) {
            mThirdPayEnable = enable;
            if (mListeners != null) {
                for (IElnolinListener listener : mListeners) {
                    listener.onGetProductList2(ElnolinEventCode.EVENT_SUCCESS.getCode(),
                            getFillterCoinTypeList(mProductList));
                }
            }
        }
    }

    /**
     * Uses 62 as the debug country.
     */
    public void setDebug(boolean enable) {
        setDebug(enable, 62) ;
    }
    /**
     * if true please set the debug country code(62 / 84 / 66)
     */
    public void setDebug(boolean enable, int countyCode) {
        // Disabling keeps the last debug country stored. It is ignored until debug is turned on
        // again.
        mDebug = enable ;
        if (enable) {
            mDebugCounty = countyCode ;
        }
    }

    /**
     * Only stores the flag, which getGuestLoginHideState returns.
     */
    public void hideGuestLogin(boolean enable){
        mHideGuestLogin = enable;
    }

    public boolean getGuestLoginHideState(){
        return mHideGuestLogin;
    }
}
