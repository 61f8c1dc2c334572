/*
 * Stand-in for the Zeus ad SDK, which no registry serves. Ad services are not rebuilt here: it
 * only records that the host initialised it, so the SDK's start-up runs.
 */
package com.zeus.ads;

import android.content.Context;

public class ZeusSDK {
    private static String sAppId;

    public static void initializeSdk(Context context, String appId) {
        sAppId = appId;
    }
}
