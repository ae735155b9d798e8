package com.zentaFen.feature.location;

import android.content.Context;
import android.location.LocationManager;

import com.calneno.common.util.Utils;

public final class GPSUtils {

    private GPSUtils() {
    }

    /**
     * Whether the GPS or the network location provider is switched on.
     */
    public static boolean isGpsEnabled() {
        LocationManager manager = (LocationManager) Utils.getApp().getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return false;
        }
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
