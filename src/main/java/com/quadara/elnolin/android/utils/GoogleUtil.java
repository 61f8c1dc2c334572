/*
 * Reports whether Google Play services are usable, through a single eagerly created instance.
 */
package com.quadara.elnolin.android.utils;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class GoogleUtil {

    private static GoogleUtil ourInstance = new GoogleUtil();

    public static GoogleUtil getInstance() {
        return ourInstance;
    }

    private GoogleUtil() {
    }

    public boolean isServiceAvailable(Context context) {
        // Any result other than SUCCESS, such as services that are missing, outdated or disabled,
        // counts as unavailable.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }
}
