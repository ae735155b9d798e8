package com.calneno.shortvideo.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.ContextCompat;

/**
 * The device location for the publish screen: startLocation asks the enabled providers for one
 * fix, getLastLocation gives the newest fix known so far.
 */
public class LocationUtil {

    public static Context appContext;
    public static Location lastLocation;

    /**
     * Without a location permission nothing is requested. The listener, when given, hears each
     * fix too.
     */
    @SuppressLint("MissingPermission")
    public static void startLocation(Context context, final LocationListener listener) {
        appContext = context.getApplicationContext();
        if (!hasPermission(appContext)) {
            return;
        }
        LocationManager lm = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return;
        }
        LocationListener single = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                lastLocation = location;
                if (listener != null) {
                    listener.onLocationChanged(location);
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        for (String provider : lm.getProviders(true)) {
            lm.requestSingleUpdate(provider, single, Looper.getMainLooper());
        }
    }

    /**
     * The fix from startLocation, else the newest last-known fix of any enabled provider, else
     * null.
     */
    @SuppressLint("MissingPermission")
    public static Location getLastLocation() {
        if (lastLocation != null || appContext == null || !hasPermission(appContext)) {
            return lastLocation;
        }
        LocationManager lm = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return null;
        }
        Location best = null;
        for (String provider : lm.getProviders(true)) {
            Location location = lm.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    public static boolean hasPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
