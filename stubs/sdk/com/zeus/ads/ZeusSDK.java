/*
 * Stand-in for the Zeus ad SDK, which no registry serves. Ad services are not rebuilt here: the
 * call the SDK's start-up makes is accepted and does nothing.
 */
package com.zeus.ads;

import android.content.Context;

public class ZeusSDK {

    public static void initializeSdk(Context context, String appId) {
    }
}
