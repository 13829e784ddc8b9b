/*
 * Holds one LocationManager taken from the application context. It returns a location some enabled
 * provider has already cached and never requests a new fix.
 */
package com.bravitia.csb.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known location, or null when there is none or location is not permitted.
 */
public class LocationUtils {

    private static LocationUtils mInstance;
    private LocationManager mLocationManager;

    private LocationUtils(Context context) {
        mLocationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Synchronized so that two threads can't each create an instance; any context passed after the
     * first call is ignored.
     */
    public static synchronized LocationUtils getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new LocationUtils(context);
        }
        return mInstance;
    }

    public Location showLocation() {
        try {
            // Providers are tried in the order the manager lists them, and the first cached
            // location wins, however old it is.
            for (String provider : mLocationManager.getProviders(true)) {
                Location location = mLocationManager.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return null;
    }
}
