/*
 * Reports the device location to a LocationCallback in two steps: first the last known location
 * right away, then one fresh fix from a chosen enabled provider through requestSingleUpdate.
 * Failures are passed to onError instead of being thrown.
 */
package com.garleno.sdk.commons.device;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;

import java.util.NoSuchElementException;

public class LocationHelper {
    private static final String TAG;

    public interface LocationCallback extends LocationListener {
        void onError(Exception exception);
    }

    public static void requestLocation(Context context, LocationCallback locationCallback) {
        // Without a callback there is nowhere to report, so nothing is queried.
        if (locationCallback == null) {
            return;
        }
        try {
            Location location;
            LocationManager locationManager = (LocationManager) context.getSystemService("location");
            if (locationManager != null) {
                if (Build.VERSION.SDK_INT >= 23
                        && context.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") != 0) {
                    try {
                        location = locationManager.getLastKnownLocation("network");
                    } catch (SecurityException e) {
                        location = null;
                    }
                } else {
                    // Otherwise GPS is preferred, with network as the fallback when GPS has no
                    // fix.
                    location = locationManager.getLastKnownLocation("gps");
                    if (location == null) {
                        location = locationManager.getLastKnownLocation("network");
                    }
                }
                // The location passed here may be null when no provider has a last known fix.
                locationCallback.onLocationChanged(location);
                // Prefer a provider with fine accuracy, otherwise keep the first one found
                String providerToUse = null;
                for (String provider : locationManager.getProviders(true)) {
                    try {
                        LocationProvider locationProvider = locationManager.getProvider(provider);
                        // Each provider with accuracy 1 overwrites the choice, so the last such
                        // provider in the list wins.
                        if (providerToUse == null || locationProvider.getAccuracy() == 1) {
                            providerToUse = provider;
                        }
                    } catch (Exception exception) {
                        // A failing provider is reported, but the loop continues with the rest.
                        locationCallback.onError(exception);
                    }
                }
                // With no enabled providers, only the immediate last-known report is made.
                if (providerToUse != null) {
                    locationManager.requestSingleUpdate(providerToUse, locationCallback, null);
                }
                return;
            }
            locationCallback.onError(new NoSuchElementException("location manager service is missing"));
        } catch (Exception e2) {
            // Any other failure, such as an exception from requestSingleUpdate, goes to onError.
            locationCallback.onError(e2);
        }
    }

    static {
        TAG = "d";
    }
}
