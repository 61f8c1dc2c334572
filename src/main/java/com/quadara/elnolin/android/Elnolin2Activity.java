/*
 * The static starters each pack an ActivityBundle into the "data" extra and start this Activity
 * from the host. onCreate reads it back, registers a login listener and calls show(), which picks
 * a fragment or an Elnolin2ActivityCycle action from bundle.type and the current token. When a
 * flow needs a login, showLogin sets mWaitLogin and shows HomeFragment. The listener clears the
 * flag on the next non-null token and posts show() again, which now takes the logged-in branch.
 * onDestroy reports a failed login when a login fragment called SetStartLogin and no token exists,
 * and drops the listener and any pending show().
 */
package com.quadara.elnolin.android;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.quadara.elnolin.android.entity.ApplicationConfig;
import com.quadara.elnolin.android.entity.ProductInfo;
import com.quadara.elnolin.android.fragment.ChoosePayTypeFragment;
import com.quadara.elnolin.android.fragment.FragmentSwitcher;
import com.quadara.elnolin.android.fragment.HomeFragment;
import com.quadara.elnolin.android.fragment.MogCarPayFragment;
import com.quadara.elnolin.android.fragment.RechargeHistoryFragment;
import com.quadara.elnolin.android.fragment.UserInfoFragment;
import com.quadara.elnolin.android.sdk.R;
import com.quadara.elnolin.android.utils.PayUtils;
import com.quadara.elnolin.android.utils.UetLog;
import com.facebook.CallbackManager;

/**
 * The SDK's one screen host. Each static start opens it with an ActivityBundle whose type picks
 * the screen or flow. A screen opened for a payment or the recharge history asks for a login first
 * when there is no token, and goes on to what it was opened for once the login succeeds.
 */
public class Elnolin2Activity extends FragmentActivity {
    private static final String TAG = "Elnolin2Activity";
    private static final String EXTRA_DATA = "data";
    /**
     * Request code for the READ_PHONE_STATE request; onRequestPermissionsResult finishes only on
     * this code.
     */
    private static final int REQUEST_PHONE_STATE = 10010;

    /**
     * Values of ActivityBundle.type; show() switches on them and finishes on any other value.
     */
    public static final int TYPE_LOGIN = 1;
    public static final int TYPE_MORE = 2;
    public static final int TYPE_ORDER = 3;
    public static final int TYPE_SHARE_IMAGE = 4;
    public static final int TYPE_SHARE_LINK = 5;
    public static final int TYPE_INVITE_FRIENDS = 6;
    public static final int TYPE_PERMISSION = 7;
    public static final int TYPE_ORDER_BY_GOOGLE_ID = 8;
    public static final int TYPE_ORDER_BY_COIN_TYPE = 9;

    /**
     * Gets the Activity's create and destroy, carries out the direct order and share actions, and
     * sees every activity result before the CallbackManager does.
     */
    private final Elnolin2ActivityCycle mActivityCycle = new Elnolin2ActivityCycle();
    private final Handler mHandler = new Handler();
    /**
     * Created in onCreate; receives the activity results the cycle does not consume.
     */
    private CallbackManager mCallbackManager;
    private ActivityBundle mBundle;
    /**
     * Set only by SetStartLogin and never cleared; read once, in onDestroy.
     */
    private boolean mStartLogin;
    /**
     * True from showLogin until the first non-null token change; the listener does nothing while
     * it is false.
     */
    private boolean mWaitLogin;

    /**
     * Takes the screen on to what it was opened for after a login made here.
     */
    private final IElnolinListener mLoginListener = new IElnolinListenerStub() {
        @Override
        public void onTokenChange(AccessToken token) {
            // A null token, or a token change while no login is awaited, leaves the screen as it
            // is.
            if (token == null || !mWaitLogin) {
                return;
            }
            // Cleared before posting, so a second token change cannot queue show() twice.
            mWaitLogin = false;
            // show() runs later from the Handler's queue, not inside the callback. It is skipped
            // if the screen is finishing by then, and dropped by onDestroy.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        show();
                    }
                }
            });
        }
    };

    public static void requestLogin(Activity activity) {
        start(activity, new ActivityBundle(TYPE_LOGIN));
    }

    public static void requestMore(Activity activity) {
        start(activity, new ActivityBundle(TYPE_MORE));
    }

    /**
     * Only the product id travels in the bundle, and show() looks the product up again; a null
     * product opens nothing.
     */
    public static void createOrder(Activity activity, String orgineId, ProductInfo product) {
        if (product == null) {
            UetLog.e(TAG, "createOrder product is null!");
            return;
        }
        ActivityBundle bundle = new ActivityBundle(TYPE_ORDER);
        bundle.orgineId = orgineId;
        bundle.productId = product.getId();
        start(activity, bundle);
    }

    /**
     * coinType travels in the bundle while productId stays 0.
     */
    public static void createOrder(Activity activity, String orgineId, int coinType) {
        ActivityBundle bundle = new ActivityBundle(TYPE_ORDER_BY_COIN_TYPE);
        bundle.orgineId = orgineId;
        bundle.coinType = coinType;
        start(activity, bundle);
    }

    /**
     * The Google product id goes in value while coinType stays 0.
     */
    public static void createOrder2(Activity activity, String orgineId, String googleId) {
        ActivityBundle bundle = new ActivityBundle(TYPE_ORDER_BY_GOOGLE_ID);
        bundle.orgineId = orgineId;
        bundle.value = googleId;
        start(activity, bundle);
    }

    public static void shareImage(Activity activity, String filePath) {
        ActivityBundle bundle = new ActivityBundle(TYPE_SHARE_IMAGE);
        bundle.value = filePath;
        start(activity, bundle);
    }

    public static void shareLink(Activity activity, String link) {
        ActivityBundle bundle = new ActivityBundle(TYPE_SHARE_LINK);
        bundle.value = link;
        start(activity, bundle);
    }

    public static void inviteFriends(Activity activity, String appLink, String imageUrl) {
        ActivityBundle bundle = new ActivityBundle(TYPE_INVITE_FRIENDS);
        // value holds the app link and value2 the image URL.
        bundle.value = appLink;
        bundle.value2 = imageUrl;
        start(activity, bundle);
    }

    public static void requesCountryCodePermission(Activity activity) {
        start(activity, new ActivityBundle(TYPE_PERMISSION));
    }

    /**
     * Nothing opens without a host activity, that is before ElnolinSdk2.init.
     */
    private static void start(Activity activity, ActivityBundle bundle) {
        // With no host activity the request is dropped after a log line, and no listener is told.
        if (activity == null) {
            Log.e(TAG, "no host activity, call ElnolinSdk2.init first");
            return;
        }
        Intent intent = new Intent(activity, Elnolin2Activity.class);
        intent.putExtra(EXTRA_DATA, bundle);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elnolin2);
        mCallbackManager = CallbackManager.Factory.create();
        mActivityCycle.onCreate(this);
        // Read again from the same Intent when the screen is recreated.
        mBundle = getIntent().getParcelableExtra(EXTRA_DATA);
        // An Intent without the extra, such as one not built by start(), closes the screen.
        if (mBundle == null) {
            finish();
            return;
        }
        // Registered on every create, recreations included; unregistered in onDestroy.
        ElnolinSdk2.getInstance().registerListener(mLoginListener);
        // A recreated activity gets its fragments back from the saved state.
        if (savedInstanceState == null) {
            show();
        }
    }

    private void show() {
        // Read on every run, so the run posted after a login takes the logged-in branch.
        AccessToken token = ElnolinSdk2.getInstance().getAccessToken();
        switch (mBundle.type) {
            case TYPE_LOGIN:
                // The plain login opens HomeFragment with no arguments and does not set
                // mWaitLogin. With a token it shows the account, with the app name, or null when
                // no config is loaded.
                if (token == null) {
                    FragmentSwitcher.replaceFragment(this, HomeFragment.class);
                } else {
                    ApplicationConfig config = ElnolinSdk2.getInstance().getConfig();
                    Bundle info = new Bundle();
                    info.putString(UserInfoFragment.BUNDLE_GAME_NAME, config == null ? null : config.getAppName());
                    FragmentSwitcher.replaceFragment(this, UserInfoFragment.class, info);
                }
                break;
            case TYPE_MORE:
                // Without a token the user logs in first, and the posted show() then opens the
                // history.
                if (token == null) {
                    showLogin("recharge");
                } else {
                    FragmentSwitcher.replaceFragment(this, RechargeHistoryFragment.class);
                }
                break;
            case TYPE_ORDER:
                if (token == null) {
                    showLogin("pay");
                    break;
                }
                // Looked up by the id from the bundle; an unknown id closes the screen.
                ProductInfo product = ElnolinSdk2.getInstance().getProductInfo(mBundle.productId);
                if (product == null) {
                    finish();
                } else if (product.getType() == PayUtils.PAY_TYPE_MOG) {
                    Bundle args = new Bundle();
                    args.putInt("productId", mBundle.productId);
                    args.putString("orgineId", mBundle.orgineId);
                    FragmentSwitcher.replaceFragment(this, MogCarPayFragment.class, args);
                } else {
                    mActivityCycle.createOrder(product, mBundle.orgineId, null);
                }
                break;
            case TYPE_ORDER_BY_GOOGLE_ID:
            case TYPE_ORDER_BY_COIN_TYPE:
                if (token == null) {
                    showLogin("pay");
                    break;
                }
                // One fragment serves both types and gets the whole bundle under "data" plus its
                // fields. Example: createOrder2(a, "o1", "g1") gives payment2_googleId "g1" and
                // payment2_coinType 0. createOrder(a, "o1", 3) gives a null googleId and coinType
                // 3.
                Bundle args = new Bundle();
                args.putParcelable("data", mBundle);
                args.putString("payment2_orgineId", mBundle.orgineId);
                args.putString("payment2_googleId", mBundle.value);
                args.putInt("payment2_coinType", mBundle.coinType);
                FragmentSwitcher.replaceFragment(this, ChoosePayTypeFragment.class, args);
                break;
            case TYPE_SHARE_IMAGE:
                // Sharing and invites need no token; the cycle acts on them at once.
                mActivityCycle.shareImage(mBundle.value);
                break;
            case TYPE_SHARE_LINK:
                mActivityCycle.shareLink(mBundle.value);
                break;
            case TYPE_INVITE_FRIENDS:
                mActivityCycle.inviteFriends(mBundle.value, mBundle.value2);
                break;
            case TYPE_PERMISSION:
                // Whatever the answer, the result callback closes the screen.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_PHONE_STATE);
                break;
            default:
                // Unknown type: nothing to show.
                finish();
                break;
        }
    }

    private void showLogin(String action) {
        // Makes the login listener re-run show() after the next login.
        mWaitLogin = true;
        Bundle args = new Bundle();
        // The action tells HomeFragment which flow asked for the login; the plain login passes
        // none.
        args.putString("action", action);
        FragmentSwitcher.replaceFragment(this, HomeFragment.class, args);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PHONE_STATE) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result the cycle consumes reaches neither super nor the CallbackManager. Every other
        // result reaches both, super first.
        if (mActivityCycle.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A login started on this screen that ends without a token is reported as failed.
     */
    @Override
    protected void onDestroy() {
        // Dropped first, so a late token change cannot post show() for a screen being destroyed.
        ElnolinSdk2.getInstance().unregisterListener(mLoginListener);
        // Example: a login fragment calls SetStartLogin, the user leaves, and no token exists
        // here, so notifyLoginFailed is sent. A login that succeeded leaves a token, and nothing
        // is reported.
        if (mStartLogin && ElnolinSdk2.getInstance().getAccessToken() == null) {
            ElnolinSdk2.getInstance().getChangeNotify().notifyLoginFailed();
        }
        mActivityCycle.onDestory(this);
        // Removes a show() posted by the login listener that has not run yet.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public CallbackManager getCallbackManager() {
        return mCallbackManager;
    }

    public Elnolin2ActivityCycle getActivityCycle() {
        return mActivityCycle;
    }

    /**
     * The login fragments' signal that a login was started on this screen.
     */
    public void SetStartLogin() {
        mStartLogin = true;
    }

    /**
     * What a start asks the screen for. type 8 orders by Google product id (value), 9 by coin
     * type.
     */
    public static class ActivityBundle implements Parcelable {
        /**
         * One of the TYPE_ constants.
         */
        public int type;
        public String orgineId;
        /**
         * Set only for TYPE_ORDER.
         */
        public int productId;
        public int coinType;
        public String value;
        public String value2;

        public ActivityBundle(int type) {
            this.type = type;
        }

        /**
         * Reads in exactly the order writeToParcel writes; a field added to one must go at the
         * same place in the other.
         */
        protected ActivityBundle(Parcel in) {
            type = in.readInt();
            orgineId = in.readString();
            productId = in.readInt();
            coinType = in.readInt();
            value = in.readString();
            value2 = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(type);
            dest.writeString(orgineId);
            dest.writeInt(productId);
            dest.writeInt(coinType);
            dest.writeString(value);
            dest.writeString(value2);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Needed by getParcelableExtra to rebuild the bundle.
         */
        public static final Creator<ActivityBundle> CREATOR = new Creator<ActivityBundle>() {
            @Override
            public ActivityBundle createFromParcel(Parcel in) {
                return new ActivityBundle(in);
            }

            @Override
            public ActivityBundle[] newArray(int size) {
                return new ActivityBundle[size];
            }
        };
    }
}
