/*
 * Builds and caches one Retrofit proxy for the service interface, and gathers device identifiers
 * into shared preferences for its requests to send. getService sets up a connection client with a
 * 10-second connect timeout, logging only in debuggable apps, and an interceptor that reads the
 * access token and stored values on each request and adds them as headers. The interceptor itself
 * fills only the device id. The android id, MAC and advertising id keys are written by
 * getAndroidId, getLocalMacAddress and getGoogleAdId, and those keys and the referrer go out only
 * once something has stored them. getAuthorizationHeaders and signature build the signed
 * Authorization header.
 */
package com.quadara.elnolin.android.server;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.quadara.elnolin.android.AccessToken;
import com.quadara.elnolin.android.ElnolinSdk2;
import com.quadara.elnolin.android.database.SharedPref;
import com.quadara.elnolin.android.utils.Build;
import com.quadara.elnolin.commons.constant.Client;
import com.quadara.elnolin.commons.util.GeneratorUtils;
import com.quadara.elnolin.commons.util.HashUtils;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.Request;
import retrofit.client.UrlConnectionClient;

public class ServerManager {

    /**
     * Process-wide cache, null until the first getService call fills it.
     */
    private static ElnolinService mElnolinService = null;

    /**
     * Synchronized so that only one adapter is ever built. Later calls return the cached service
     * and ignore their context argument, and the interceptor keeps the application context of the
     * first call.
     */
    public synchronized static ElnolinService getService(final Context context) {

        if (mElnolinService == null) {

            // The interceptor captures this context and uses it for every later request, which is
            // why the application context is kept rather than the component context passed in.
            final Context applicationContext = context.getApplicationContext();

            // Base URL; the path in each service annotation is appended to it.
            String host = Build.getHttpServer();

            // A JVM-wide system property, so it turns off HTTP keep-alive for all
            // HttpURLConnection use in the process, not only this client. Together with the
            // Connection: close header, each call opens a new connection.
            System.setProperty("http.keepAlive", "false");
            UrlConnectionClient client = new UrlConnectionClient() {
                @Override
                protected HttpURLConnection openConnection(Request request) throws IOException {
                    HttpURLConnection connection = super.openConnection(request);
                    // Only the connect timeout is set, at 10000 ms (10 seconds); the read timeout
                    // keeps the connection's default.
                    connection.setConnectTimeout(10000);
                    return connection;
                }
            };

            // A debug build logs full request and response headers and bodies, including the
            // Authorization header; a release build logs nothing.
            boolean debuggable = (applicationContext.getApplicationInfo().flags
                    & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            RestAdapter.LogLevel level = debuggable
                    ? RestAdapter.LogLevel.FULL
                    : RestAdapter.LogLevel.NONE;

            RestAdapter ra = new RestAdapter.Builder()
                    .setClient(client)
                    .setEndpoint(host)
                    .setRequestInterceptor(new RequestInterceptor() {
                        @Override
                        public void intercept(RequestFacade requestFacade) {

                            AccessToken token = ElnolinSdk2.getInstance()
                                    .getAccessToken();
                            String uid = null;
                            String realToken = null;

                            // With no access token, uid and realToken stay null. The signed string
                            // then contains the text "null" for both, and the Authorization header
                            // begins with "null:".
                            if (token != null) {
                                uid = token.getUid();
                                realToken = token.getToken();
                            }

                            // The same stored value is the signing key and is also sent as both
                            // X-abn-app-id and X-abn-app-token.
                            String app_id = SharedPref.read("elnolin_app_token", applicationContext);

                            Map<String, String> maps = getAuthorizationHeaders(app_id, realToken, uid);
                            for (Map.Entry<String, String> entry : maps.entrySet()) {
                                requestFacade.addHeader(entry.getKey(), entry.getValue());
                            }

                            String deviceid = SharedPref.read("X-abn-deviceid",
                                    applicationContext);

                            // generate and cache the device id on first use
                            if (TextUtils.isEmpty(deviceid)) {
                                // getDeviceInfo falls back to a random UUID when it fails. Because
                                // the result is written here, later requests reuse that same value
                                // instead of drawing a new one each time.
                                deviceid = getDeviceInfo(applicationContext);
                                SharedPref.write("X-abn-deviceid", deviceid,
                                        applicationContext);
                            }

                            requestFacade.addHeader("X-abn-client", Client.ANDROID.name());
                            requestFacade.addHeader("X-abn-deviceid", deviceid);
                            requestFacade.addHeader("X-abn-version",
                                    String.valueOf(Build.getVersion()));
                            String android_id = SharedPref.read("X-abn-android_id",
                                    applicationContext);
                            // These optional headers are added only when a non-empty value has
                            // been stored under their key.
                            if (!TextUtils.isEmpty(android_id)) {
                                requestFacade.addHeader("X-abn-android_id",
                                        android_id);
                            }
                            String mac = SharedPref.read("X-abn-mac", applicationContext);
                            if (!TextUtils.isEmpty(mac)) {
                                requestFacade.addHeader("X-abn-mac",
                                        mac);
                            }
                            String gpsAdid = SharedPref.read("X-abn-gps_adid",
                                    applicationContext);
                            if (!TextUtils.isEmpty(gpsAdid)) {
                                requestFacade.addHeader("X-abn-gps_adid", gpsAdid);
                            }
                            String referrer = SharedPref.read("X-abn-referrer", applicationContext);
                            if (!TextUtils.isEmpty(referrer)) {
                                requestFacade.addHeader("X-abn-referrer", referrer);
                            }

                            // Unlike the optional headers above, these three are added without an
                            // emptiness check.
                            requestFacade.addHeader("X-abn-uid", uid);
                            requestFacade.addHeader("X-abn-app-id", app_id);
                            requestFacade.addHeader("X-abn-app-token", app_id);

                            requestFacade.addHeader("Connection", "close");
                        }
                    })
                    .setLogLevel(level)
                    .build();

            mElnolinService = ra.create(ElnolinService.class);
        }

        return mElnolinService;
    }

    /**
     * Takes the telephony device id, else the Wi-Fi MAC, else the Android ID, and then always
     * appends "-" and the Wi-Fi MAC. A device id "A" with MAC "M" gives "A-M". With no device id
     * it gives "M-M". With no device id and a null MAC it gives the Android ID plus "-null". Any
     * exception, such as a missing permission or a null manager, returns a random UUID instead.
     */
    public static String getDeviceInfo(Context context) {

        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            String tmDevice;
            String androidId;
            String result;

            //DEVICE ID ----------------------------------------------------------
            tmDevice = tm.getDeviceId();

            //Mac Address -------------------------------------------------------------
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            String m_szWLANMAC = wm.getConnectionInfo().getMacAddress();

            if (TextUtils.isEmpty(tmDevice)) {
                result = m_szWLANMAC;
            } else {
                result = tmDevice;
            }

            //Android ID -----------------------------------------------------------
            if (TextUtils.isEmpty(result)) {
                androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                result = androidId;
            }

            // String concatenation turns a null MAC, or a null result, into the text "null".
            result = result + "-" + m_szWLANMAC;

            return result;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return UUID.randomUUID().toString();
    }

    /**
     * Stores the Android ID under the key the interceptor sends as X-abn-android_id. It returns
     * null, and writes nothing, if reading the setting throws.
     */
    public static String getAndroidId(Context context) {

        try {
            String android_id = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            SharedPref.write("X-abn-android_id", android_id, context);
            return android_id;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    public static String getLocalMacAddress(Context context) {

        // Before Android 6.0 the MAC is read from WifiManager. From 6.0 on, that API returns a
        // fixed placeholder, so the address is read from the wlan0 network interface instead.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            try {
                WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wm.getConnectionInfo();
                String mac = info.getMacAddress();
                SharedPref.write("X-abn-mac", mac, context);
                return mac;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            try {
                List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());

                for (NetworkInterface nif : interfaces) {

                    // Only an interface named wlan0, in any case, is used. If none matches, the
                    // loop ends and null is returned without writing the preference.
                    if (nif.getName().equalsIgnoreCase("wlan0")) {

                        byte[] macBytes = nif.getHardwareAddress();

                        if (macBytes == null) {
                            // Returns an empty string, not null, and stores nothing when wlan0
                            // reports no hardware address.
                            return "";
                        }

                        StringBuilder res1 = new StringBuilder();
                        for (byte b : macBytes) {
                            // Each byte becomes two uppercase hex digits and a colon. Formatter
                            // maps a negative byte to its unsigned value, so bytes 0x0A and 0xFF
                            // build "0A:FF:", and removing the trailing colon leaves "0A:FF".
                            res1.append(String.format("%02X:", b));
                        }

                        if (res1.length() > 0) {
                            res1.deleteCharAt(res1.length() - 1);
                        }

                        String mac = res1.toString();
                        SharedPref.write("X-abn-mac", mac, context);

                        return mac;
                    }
                }
            } catch (Exception ex) {
            }
        }

        return null;
    }

    /**
     * Returns the stored advertising id, which is empty or null on the first call while a
     * background thread fetches and stores it, so only later calls see the value. The fetch runs
     * off the calling thread because AdvertisingIdClient.getAdvertisingIdInfo may not be called on
     * the main thread.
     */
    public static String getGoogleAdId(final Context context) {

        String adid = SharedPref.read("X-abn-gps_adid", context);

        if (TextUtils.isEmpty(adid)) {

            // Each call made while no id is stored starts a new thread, so calls made before the
            // first fetch finishes each fetch again.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                        String advertId = idInfo.getId();
                        SharedPref.write("X-abn-gps_adid", advertId, context);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (GooglePlayServicesNotAvailableException e) {
                        e.printStackTrace();
                    } catch (GooglePlayServicesRepairableException e) {
                        e.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            })
                    .start();
        }

        return adid;
    }

    /**
     * Returns three headers: Authorization as the token, a colon and the signature, the current
     * time in milliseconds as X-abn-timestamp, and the nonce. The timestamp is sent but is not
     * part of the signed string. For token "t" and signature "s", Authorization is "t:s".
     */
    public static Map<String, String> getAuthorizationHeaders(String app_key, String token, String uid) {

        String timestamp = System.currentTimeMillis() + "";
        // A fresh nonce is made on every call and shared between the signature and the X-abn-nonce
        // header. It is kept per call, so concurrent requests each sign their own.
        String nonce = GeneratorUtils.nonce("");

        String encrypted_signiture = signature(app_key, token, uid, nonce);

        String authorization = token + ":" + encrypted_signiture;

        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", authorization);
        headers.put("X-abn-timestamp", timestamp);
        headers.put("X-abn-nonce", nonce);


        return headers;
    }

    /**
     * Fields are joined with fixed separators, and StringBuilder appends null as "null". For app
     * key "k", token "t", uid "u" and nonce "n", the signed string is "$k%t/u#n^", whose SHA-256
     * digest is returned hex-encoded.
     */
    private static String signature(String appKey, String accessToken, String uid, String nonce) {

        String signString = new StringBuilder()
                .append("$").append(appKey)
                .append("%").append(accessToken).append("/")
                .append(uid).append("#").append(nonce)
                .append("^").toString();

        return HashUtils.toHex(HashUtils.sha256(signString));
    }
}
