/*
 * Base for the SDK's Robolectric tests. Before each test it starts the shared backend if needed,
 * clears two static caches that hold the previous test's context, installs the app token and
 * builds a plain host activity. After each test it destroys the SDK singleton and drops any
 * Facebook token. Tests call startSdk(), then drive requests with run() or screens with next(),
 * top() and click(), while waitFor() runs the main looper until a condition holds. Every listener
 * callback becomes a string in events, which tests match exactly.
 */
package com.quadara.elnolin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.quadara.elnolin.android.entity.ProductInfo;
import com.quadara.elnolin.android.request.BaseRequest;
import com.quadara.elnolin.android.request.LoginRequest;
import com.quadara.elnolin.android.widget.FloatView;
import com.quadara.elnolin.android.request.RegisterUserRequest;
import com.quadara.elnolin.android.request.SMSSentNewRequest;
import com.quadara.elnolin.android.request.SMSVerificationRequest;
import com.quadara.elnolin.android.server.ServerManager;
import com.quadara.elnolin.commons.constant.UserType;
import com.quadara.elnolin.commons.http.entity.PhoneVerification;
import com.quadara.elnolin.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Starts the backend replacement once, points the SDK at it, gives the host the app token and
 * records what the SDK reports to the game.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * Static, so one server is started on first use and reused by later tests in the same class
     * loader.
     */
    protected static BackendServer backend;
    protected Activity host;
    /**
     * Strings such as "products 0" or "pay code productId payType"; the list is per instance, so
     * each test starts empty.
     */
    protected final List<String> events = new ArrayList<>();
    protected final List<AccessToken> tokens = new ArrayList<>();
    protected final List<List<ProductInfo>> productLists = new ArrayList<>();

    protected final IElnolinListener recorder = new IElnolinListener() {
        public void onGetProductList(int code, List<ProductInfo> lists) {
            events.add("products " + code);
            productLists.add(lists);
        }
        public void onOrderResult(int code) { events.add("order " + code); }
        public void onShareImage(int code, String message) { events.add("shareImage " + code); }
        public void onShareLinkResule(int code, String message) { events.add("shareLink " + code); }
        public void inviteFriends(int code, String message) { events.add("invite " + code); }
        public void onLogin(int code, AccessToken token) {
            events.add("login " + code + " " + token.getType());
            tokens.add(token);
        }
        public void onLogout(int code) { events.add("logout " + code); }
        public void onPayOrderState(int code, String productId, String orginId, int payType) {
            events.add("pay " + code + " " + productId + " " + payType);
        }
        public void onTokenChange(AccessToken token) { events.add("token " + (token == null ? null : token.getType())); }
        public void onGooglePayInit(int code, String message) { events.add("googlePayInit " + code); }
        public void onCreateOrderId(int code, String orderId) { events.add("orderId " + code); }
        public void onGetProductList2(int code, List<ProductInfo> price) {
            events.add("products2 " + code + " " + (price == null ? null : price.size()));
        }
        public void onLoginFailed() { events.add("loginFailed"); }
    };

    @Before
    public void startBackendAndHost() throws Exception {
        if (backend == null) {
            backend = new BackendServer(0).start();
        }
        // Set on every test, before the service cleared below is built again.
        System.setProperty("elnolin.server", backend.url());
        // the service keeps the context it was built with: build it again for this test's app
        java.lang.reflect.Field service = ServerManager.class.getDeclaredField("mElnolinService");
        service.setAccessible(true);
        service.set(null, null);
        // A renamed field makes getDeclaredField throw, which fails every test in setup.
        java.lang.reflect.Field cycleContext = Elnolin2ActivityCycle.class.getDeclaredField("mApplicationContext");
        cycleContext.setAccessible(true);
        cycleContext.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        // as installed: the app holds its manifest's network permission
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET);
        // The app token is read from the installed package's meta-data; a test may overwrite it
        // afterwards, as the wrong-token share test does.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("elnolin_app_token", "demo-app-token");
        // setup() takes the host through create, start and resume, so the SDK can start activities
        // from it.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void resetSdk() {
        // The SDK is a singleton, so without this its state would carry into the next test.
        ElnolinSdk2.getInstance().onDestroy(host);
        // Facebook keeps its token for the next test
        if (com.facebook.FacebookSdk.isInitialized()) {
            com.facebook.AccessToken.setCurrentAccessToken(null);
        }
    }

    protected static ElnolinSdk2 sdk() {
        return ElnolinSdk2.getInstance();
    }

    /** init as the game calls it, until config and products have arrived. */
    protected void startSdk() {
        // The listener goes in before init so that the first product list is recorded.
        sdk().registerListener(recorder);
        sdk().init(host);
        // Waits for both the config and a successful products event; an init that fails never
        // satisfies this and times out.
        waitFor(() -> sdk().getConfig() != null && events.contains("products 0"));
    }

    /**
     * Runs the main looper until the condition holds; the backend answers on other threads. The
     * clock moves on 50 ms a round, so the SDK's polling and retries take place.
     */
    protected static void waitFor(Callable<Boolean> condition) {
        // A wall-clock limit of 15 s, separate from the looper's fake clock.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                // Advances the paused main looper by 50 ms and runs what became due, so delayed
                // polling and retry tasks fire.
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                if (System.currentTimeMillis() > end) {
                    fail("timed out");
                }
                // Gives the backend's threads real time to answer between rounds.
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // Reached by exceptions from the condition or the sleep; fail() throws an
            // AssertionError, which is an Error, so a timeout passes this catch unchanged.
            throw new AssertionError(e);
        }
    }

    /** The SDK's floating buttons: main, profile, more. */
    protected List<View> floatingViews() {
        WindowManager wm = (WindowManager) host.getSystemService(Context.WINDOW_SERVICE);
        List<View> views = new java.util.ArrayList<>();
        // Reads every view added through the window manager and keeps only the FloatView ones.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v instanceof FloatView) {
                views.add(v);
            }
        }
        return views;
    }

    /**
     * A request with no id or token; any result other than 0 fails the test.
     */
    protected static void loginGuest() {
        LoginRequest login = new LoginRequest();
        LoginRequest.Request request = new LoginRequest.Request();
        request.type = LoginRequest.SdkLoginType.GUEST;
        login.setRequest(request, null);
        assertEquals(0, run(login));
    }

    /** Runs one of the SDK's requests and gives its one result: 0, else the failure code. */
    protected static int run(BaseRequest request) {
        // result[0] holds the outcome, with MIN_VALUE meaning no answer yet; result[1] counts
        // callbacks.
        final int[] result = {Integer.MIN_VALUE, 0};
        request.register(new BaseRequest.Callback() {
            public void onSuccess() {
                result[0] = 0;
                result[1]++;
            }

            public void onFail(int code) {
                result[0] = code;
                result[1]++;
            }
        });
        request.run();
        waitFor(() -> result[0] != Integer.MIN_VALUE);
        // Idling after the first answer lets a second, later-posted callback land before the count
        // is checked, e.g. onFail then onSuccess gives 2 and fails.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("answers", 1, result[1]);
        return result[0];
    }

    /** A phone account made through the SDK's own SMS and registration requests, then logged out. */
    protected void registerPhone(String phone, String password) {
        // The three requests run in this order: verification needs the reference code from the SMS
        // reply and the code the backend recorded, and registration comes after it.
        PhoneVerification.GenerateRequest generate = new PhoneVerification.GenerateRequest();
        generate.setTarget(PhoneVerification.Target.REGISTER);
        generate.setCountryCode("+62");
        generate.setPhoneNumber(phone);
        SMSSentNewRequest sms = new SMSSentNewRequest();
        sms.setRequest(generate);
        assertEquals(0, run(sms));
        SMSVerificationRequest verify = new SMSVerificationRequest();
        SMSVerificationRequest.Request check = new SMSVerificationRequest.Request();
        check.countryCode = "+62";
        check.phoneNumber = phone;
        check.referenceCode = ((PhoneVerification.GenerateResponse) sms.getResponse().getData()).getReferenceCode();
        check.verificationCode = backend.lastSmsCode("+62", phone);
        verify.setRequest(check);
        assertEquals(0, run(verify));
        RegisterUserRequest register = new RegisterUserRequest();
        RegisterUserRequest.Request data = new RegisterUserRequest.Request();
        data.setRequestId(phone);
        data.setUserType(UserType.MOBILE);
        data.setCountryCode("+62");
        data.setMobileNumber(phone);
        data.setPassword(password);
        data.setName("Budi");
        register.setRequest(data);
        assertEquals(0, run(register));
        // Logged out so the caller starts with no session, as the binding test needs before its
        // guest login.
        sdk().requestLogout();
    }

    /** The activity the given one starts next, once it has, created and resumed. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        // Waits for any started intent, then consumes it; a different activity class fails the
        // test.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            fail("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        // The activity is built from that very intent, so its extras reach it.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The fragment shown on top of the SDK's screen. */
    protected static Fragment top(FragmentActivity activity) {
        // Idles first so that pending fragment transactions are committed; then the last visible
        // fragment wins, or null if none is visible.
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i).isVisible()) {
                return fragments.get(i);
            }
        }
        return null;
    }

    /** The login screen as requestLogin opens it. */
    protected Elnolin2Activity openLogin() {
        sdk().requestLogin();
        return next(host, Elnolin2Activity.class).get();
    }

    /** A Facebook token of the config's Facebook app, as Facebook's login gives it. */
    protected static com.facebook.AccessToken facebookToken(String... permissions) {
        // The arguments are the token, the app id and the user id, then the granted permissions.
        return new com.facebook.AccessToken("fb-token", "1234567890", "fb-500", List.of(permissions),
                null, null, null, null);
    }

    protected static void type(Fragment fragment, int id, String text) {
        ((TextView) fragment.getView().findViewById(id)).setText(text);
    }

    /**
     * Idles after the click so the work it posts, such as fragment changes, has run before the
     * caller checks.
     */
    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
