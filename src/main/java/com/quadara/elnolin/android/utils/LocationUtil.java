/*
 * Supplies a device location to callers of getLastLocation. requestLocation fills mLocation from
 * the first cached fix it finds: fused location first, then GPS, then network, then coordinates
 * saved in SharedPref. At the same time it starts live updates through the Play services client
 * and every enabled platform provider. A live fix from either source overwrites mLocation, saves
 * its coordinates and stops all updates. All state lives in the one eagerly created instance.
 */
package com.quadara.elnolin.android.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.quadara.elnolin.android.database.SharedPref;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

public class LocationUtil implements LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        com.google.android.gms.location.LocationListener {

    private static LocationUtil ourInstance = new LocationUtil();
    protected final String TAG = getClass().getSimpleName();
    protected LocationManager locationManager;
    private Location mLocation;
    /**
     * Platform providers, in the order their cached fixes are tried: GPS before network.
     */
    private List<String> mProviders;

    /**
     * 3 × 60000 ms = 180000 ms, so platform providers report at most every three minutes and only
     * after the device moves 30 metres.
     */
    private static final long MIN_TIME_BW_UPDATES = 60000L * 3L;
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 30L;
    private Context mApplicationContext;
    private GoogleApiClient mGoogleApiClient;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private LocationUtil() {

        mProviders = new ArrayList<String>();

        mProviders.add(LocationManager.GPS_PROVIDER);

        mProviders.add(LocationManager.NETWORK_PROVIDER);

    }

    public static LocationUtil getInstance() {
        return ourInstance;
    }

    /**
     * Removes this listener from both the fused client and LocationManager. The client is
     * disconnected but kept, so the next requestLocation reconnects it.
     */
    private void stopUpdate() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(1000);
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, this);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onLocationChanged(Location location) {
        mLocation = location;
        SharedPref.write("pref_last_latitude", Double.toString(mLocation.getLatitude()), mApplicationContext);
        SharedPref.write("pref_last_longitude", Double.toString(mLocation.getLongitude()), mApplicationContext);
        stopUpdate();
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    private boolean isProviderEnabled(String provider) {
        if (locationManager != null) {
            return locationManager.isProviderEnabled(provider);
        }
        return false;
    }

    /**
     * Must run before getLastLocation can return a real fix; it also sets the application context
     * that the SharedPref calls in onLocationChanged rely on.
     */
    public void requestLocation(Context context) {
        mApplicationContext = context.getApplicationContext();
        if (locationManager==null){
            locationManager = (LocationManager) mApplicationContext.getSystemService(Context.LOCATION_SERVICE);
        }
        Location templocation;
        // acquired stays false until a non-null cached fix is taken, so earlier sources win over
        // later ones.
        boolean acquired = false;
        if (GoogleUtil.getInstance().isServiceAvailable(mApplicationContext)) {
            if (mGoogleApiClient == null) {
                mGoogleApiClient = new GoogleApiClient.Builder(mApplicationContext)
                        .addApi(LocationServices.API)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .build();
            }

            templocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (!acquired && templocation != null) {
                mLocation = templocation;
                acquired = true;
            }
            // Connecting is asynchronous; onConnected later registers for live fused updates.
            mGoogleApiClient.connect();
        }
        for (String provider : mProviders) {
            templocation = locationManager.getLastKnownLocation(provider);
            if (!acquired && templocation != null) {
                mLocation = templocation;
                acquired = true;
            }
            // Only providers enabled right now get updates; request failures, such as a missing
            // permission, are ignored and the loop moves on.
            if (isProviderEnabled(provider) && locationManager != null) {
                try {
                    locationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES,
                            MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                } catch (Exception ignored) {

                }
            }
        }
        if (!acquired) {
            String latitude = SharedPref.read("pref_last_latitude", mApplicationContext, null);
            String longitude = SharedPref.read("pref_last_longitude", mApplicationContext, null);
            // Built with an empty provider name and time 0. A stored string that is not a number
            // makes Double.valueOf throw out of this method.
            if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
                templocation = new Location("");
                templocation.setTime(0);
                templocation.setLatitude(Double.valueOf(latitude));
                templocation.setLongitude(Double.valueOf(longitude));
                mLocation = templocation;
            }
        }
    }

    public Location getLastLocation() {
        // Never returns null: when no source gave a fix, a fixed coordinate under the provider
        // name "dummyprovider" is cached and returned until a later fix replaces it.
        if (mLocation == null) {
            mLocation = new Location("dummyprovider");
            mLocation.setLatitude(-6.2086597);
            mLocation.setLongitude(106.8428263);
        }
        return mLocation;
    }
}
