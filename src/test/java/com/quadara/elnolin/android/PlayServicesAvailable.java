/*
 * Robolectric shadow for GoogleApiAvailability: for any context, the availability check returns 0,
 * ConnectionResult.SUCCESS, in tests that list this shadow in @Config.
 */
package com.quadara.elnolin.android;

import android.content.Context;

import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Tests that pay through Google Play say that Play services are on the device.
 */
@Implements(GoogleApiAvailability.class)
public class PlayServicesAvailable {
    @Implementation
    public int isGooglePlayServicesAvailable(Context context) {
        return 0;
    }
}
