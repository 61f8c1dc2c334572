/*
 * Robolectric tests that start the SDK against a host activity, mostly through the base class's
 * startSdk, and then check what startup leaves behind. They look at the cached config and product
 * preferences, the Facebook, Umeng and Adjust setup, the three floating views, the event strings
 * the registered listener collects in events, the log files and the lines in the backend's log.
 * Tests that depend on the environment change it first (app token meta-data, SIM country, debug
 * country, a stored referrer), because init reads it while starting. One test signs requests on
 * two threads at once and checks each header set against the formula the backend uses to
 * authorize.
 */
package com.quadara.elnolin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustInstance;
import com.facebook.FacebookSdk;
import com.quadara.elnolin.android.database.SharedPref;
import com.quadara.elnolin.android.entity.ProductInfo;
import com.quadara.elnolin.android.receiver.MySdkReceiver;
import com.quadara.elnolin.android.server.ServerManager;
import com.quadara.elnolin.android.utils.CacheDirectoryManager;
import com.quadara.elnolin.android.utils.Logger;
import com.quadara.elnolin.android.utils.UetLog;
import com.quadara.elnolin.android.widget.FloatView;
import com.quadara.elnolin.commons.util.HashUtils;
import com.umeng.analytics.AnalyticsConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class StartJobTest extends SdkTestBase {

    /**
     * The Robolectric application, used as the Context for SharedPref reads and for system
     * services.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void initFetchesAndCachesConfigAndProductsAndShowsTheFloatingButton() throws Exception {
        startSdk();
        assertEquals("1234567890", sdk().getConfig().getFacebookID());
        assertTrue(SharedPref.read("applicationConfig", app).contains("demo-lanrevan-key"));
        assertTrue(SharedPref.read("applicationProducts", app).contains("gold_500"));
        // Facebook, Umeng and Adjust are set up from the config
        assertTrue(FacebookSdk.isInitialized());
        assertEquals("demo-umeng-key", AnalyticsConfig.getAppkey(app));
        // Adjust gives no public getter for its handler, so reflection opens the private
        // activityHandler field; a non-null handler is taken as the sign that Adjust was started.
        Field adjustHandler = AdjustInstance.class.getDeclaredField("activityHandler");
        adjustHandler.setAccessible(true);
        assertNotNull(adjustHandler.get(Adjust.getDefaultInstance()));
        List<View> views = floatingViews();
        // The main button shows at once, while the other two stay GONE until the main one is
        // tapped, as the toggle test below checks.
        assertEquals(3, views.size());
        assertEquals(View.VISIBLE, views.get(0).getVisibility());
        assertEquals(View.GONE, views.get(1).getVisibility());
    }

    @Test
    public void productListsComeFilteredAndCachedAndFailuresCarryACode() {
        startSdk();
        // Clearing first leaves only the events of the explicit getProductInfos call in the
        // comparison.
        events.clear();
        sdk().getProductInfos();
        // IDR: gold_100 in seven channels, gold_500 on Google, gold_50 by SMS only; the second
        // list keeps one product per Google id, and only Google ones without third-party pay
        assertEquals("[products 0, products2 0 2]", events.toString());
        // Seven gold_100 channels plus one gold_500 plus one gold_50 give the 9 entries of the
        // last full list.
        assertEquals(9, productLists.get(productLists.size() - 1).size());
        events.clear();
        // Enabling third-party pay sends only the second list again, now with 3 entries instead of
        // 2.
        sdk().setThirdPayEnable(true);
        assertEquals("[products2 0 3]", events.toString());
    }

    @Test
    public void backendRefusingTheAppReportsAnErrorCode() {
        // Replacing the app token in the manifest meta-data before init makes the backend reject
        // every call, since its authorization check compares the app id header with its config's
        // appToken.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("elnolin_app_token", "wrong-token");
        // init is called by hand here, and the test waits for the failure events rather than for a
        // started SDK.
        sdk().registerListener(recorder);
        sdk().init(host);
        waitFor(() -> events.contains("products -1"));
        assertTrue(events.contains("products2 -1 null"));
        // A refused start keeps no config, so later product requests fail at once, with the same
        // code in both callbacks.
        assertNull(sdk().getConfig());
        events.clear();
        sdk().getProductInfos();
        assertEquals("[products 100067, products2 100067 null]", events.toString());
    }

    @Test
    public void mainFloatingButtonTogglesTheOtherTwo() {
        startSdk();
        List<View> views = floatingViews();
        // tap sends real touch events rather than calling performClick, so the main button's touch
        // handling is what gets exercised.
        tap(views.get(0));
        assertEquals(View.VISIBLE, views.get(1).getVisibility());
        assertEquals(View.VISIBLE, views.get(2).getVisibility());
        tap(views.get(0));
        assertEquals(View.GONE, views.get(1).getVisibility());
        // setPopEnable hides and shows the main button itself, not just the two it toggles.
        sdk().setPopEnable(false);
        assertEquals(View.GONE, views.get(0).getVisibility());
        sdk().setPopEnable(true);
        assertEquals(View.VISIBLE, views.get(0).getVisibility());
    }

    @Test
    public void paymentSdkCountryIsStoredAndProductsRequestedAgain() {
        // The SIM country must be set before start so that the payment SDK finds "th" when
        // initLanreVan runs.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("th");
        startSdk();
        events.clear();
        sdk().initLanreVan();
        // the phone-state permission is asked for on the SDK's screen
        Elnolin2Activity.ActivityBundle ask = shadowOf(host).getNextStartedActivity().getParcelableExtra("data");
        assertEquals(Elnolin2Activity.TYPE_PERMISSION, ask.type);
        waitFor(() -> events.contains("products 0"));
        // "th" ends up as dial code 66, stored as the string "66" and returned as an int by
        // getCountyCode; the backend maps country 66 to THB, so every product fetched again is in
        // THB.
        assertEquals("66", SharedPref.read("user_country_code", app));
        assertEquals(66, sdk().getCountyCode());
        for (ProductInfo info : sdk().getProductList()) {
            assertEquals("THB", info.getCountry());
        }
    }

    @Test
    public void countryCheckDropsOtherCurrenciesButKeepsGoogleProducts() {
        startSdk();
        sdk().setDebug(true, 66);
        // the payment SDK finds no SIM country, so only the held list is checked against THB
        sdk().initLanreVan();
        // Of the held list only two products pass the THB check, and both are of type 1.
        assertEquals(2, sdk().getProductList().size());
        for (ProductInfo info : sdk().getProductList()) {
            assertEquals(1, info.getType());
        }
    }

    @Test
    public void debugCountryDecidesWhichProductsAreAskedFor() {
        // Set before startSdk, the debug country 84 goes into the first product request, and the
        // backend answers country 84 with its VND products.
        sdk().setDebug(true, 84);
        startSdk();
        assertEquals("VND", sdk().getProductList().get(0).getCountry());
    }

    @Test
    public void requestsSignedAtTheSameTimeEachKeepTheirNonce() throws Exception {
        // Both threads run the same loop 2000 times at once. Each header set must verify against
        // its own nonce with the backend's formula "$" + app id + "%" + token + "/" + uid + "#" +
        // nonce + "^". A nonce shared or overwritten between threads would make one of the asserts
        // fail.
        Runnable sign = () -> {
            for (int i = 0; i < 2000; i++) {
                Map<String, String> headers = ServerManager.getAuthorizationHeaders("key", "tok", "7");
                String signed = HashUtils.toHex(HashUtils.sha256("$key%tok/7#" + headers.get("X-abn-nonce") + "^"));
                assertEquals("tok:" + signed, headers.get("Authorization"));
            }
        };
        Future<?> other = Executors.newSingleThreadExecutor().submit(sign);
        sign.run();
        // get() rethrows an assertion failure on the executor thread, wrapped in an
        // ExecutionException, so a failure there also fails the test.
        other.get();
    }

    @Test
    public void installReferrerIsDecodedStoredAndSent() {
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");
        // The extra is URL-encoded, and the receiver is expected to store it decoded.
        intent.putExtra("referrer", "utm_source%3Dads%26utm_campaign%3Dwinter");
        new MySdkReceiver().onReceive(app, intent);
        assertEquals("utm_source=ads&utm_campaign=winter", SharedPref.read("X-abn-referrer", app));
        startSdk();
        // On start, the stored referrer goes out as the X-abn-referrer header, which the backend
        // writes to its log as "referrer " followed by the value.
        assertTrue(backend.log().contains("referrer utm_source=ads&utm_campaign=winter"));
        // putExtra replaces the extra on the same intent; "utm_source%3" ends in an incomplete
        // escape that cannot be decoded, so the receiver stores "malformed" instead.
        new MySdkReceiver().onReceive(app, intent.putExtra("referrer", "utm_source%3"));
        assertEquals("malformed", SharedPref.read("X-abn-referrer", app));
    }

    @Test
    public void destroyResetsTheSingletonAndLogsReachFiles() throws Exception {
        startSdk();
        sdk().onPause(host);
        sdk().onResume(host);
        String logPath = CacheDirectoryManager.getInstance().getNormalLogPath();
        // registerStats(path, blockCount, freeBlocks, availableBlocks) gives the log path 10000
        // blocks, 5000 of them free and available, so a free-space check there finds room.
        ShadowStatFs.registerStats(logPath, 10000, 5000, 5000);
        UetLog.e("StartJobTest", "saved line");
        Logger.e("StartJobTest", "logger line");
        File dir = new File(logPath);
        // UetLog's line is in a file as soon as the call returns, while Logger's line, under
        // elnolin/log in the external files dir, has to be waited for.
        assertTrue(read(dir).contains("saved line"));
        File loggerDir = new File(app.getExternalFilesDir(null), "elnolin/log");
        waitFor(() -> read(loggerDir).contains("logger line"));
        ElnolinSdk2 before = sdk();
        // onDestroy drops the instance, so sdk() then yields a new one, which holds no config.
        before.onDestroy(host);
        assertNotSame(before, sdk());
        assertNull(sdk().getConfig());
    }

    /**
     * Joins the contents of every file in the directory, decoded with the platform charset; a
     * directory that does not exist yet gives "" instead of throwing, so waitFor can keep polling.
     */
    private static String read(File dir) throws Exception {
        StringBuilder all = new StringBuilder();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                all.append(new String(java.nio.file.Files.readAllBytes(f.toPath())));
            }
        }
        return all.toString();
    }

    /**
     * A press and a release at (5, 5) that share one down time and come 10 ms apart, with no move
     * in between.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 5, 5, 0));
    }
}
