/*
 * Stand-in for the LanreVan payment SDK's client (not served by any registry). A billing service
 * is not rebuilt: init logs in when it was given a merchant id and key, and reads the country from
 * the device's SIM as CONTRY_CODE (62, 66, 84; 0 when unknown).
 */
package com.lanrevan.pay;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lanrevan.interfaceClass.BlueInitCallback;

import java.util.ArrayList;

public class Client {
    public static int CONTRY_CODE = 0;

    private static String sKey;
    private static int sMerchantId;

    public static void setRefInfo(String language, String key, int merchantId, String version, ArrayList<String> extras) {
        sKey = key;
        sMerchantId = merchantId;
    }

    public static void init(Context context, BlueInitCallback callback) {
        CONTRY_CODE = simCountry(context);
        if (sMerchantId > 0 && !TextUtils.isEmpty(sKey)) {
            callback.initComplete("200", "login success");
        } else {
            callback.initComplete("404", "merchant not set");
        }
    }

    public static void exit() {
        sKey = null;
        sMerchantId = 0;
    }

    private static int simCountry(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = tm == null ? null : tm.getSimCountryIso();
        if ("id".equalsIgnoreCase(iso)) {
            return 62;
        } else if ("th".equalsIgnoreCase(iso)) {
            return 66;
        } else if ("vn".equalsIgnoreCase(iso)) {
            return 84;
        }
        return 0;
    }
}
