package com.dralabex.supermap.location;

import com.dralabex.map.location.Location;
import com.dralabex.map.location.OnLocationChangeListener;

/**
 * Passes fixes on to the wrapped listener with their coordinates moved from WGS-84 to GCJ-02.
 */
public class GcjWrapper implements OnLocationChangeListener {
    private final OnLocationChangeListener listener;

    public GcjWrapper(OnLocationChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onGpsStateChange(String provider, boolean enable) {
        listener.onGpsStateChange(provider, enable);
    }

    @Override
    public void onLocationUpdate(Location location) {
        if (location != null) {
            CoordConv.Gps gcj = CoordConv.gps84_To_Gcj02(location.getLatitude(), location.getLongitude());
            location.setLatitude(gcj.lat);
            location.setLongitude(gcj.lng);
        }
        listener.onLocationUpdate(location);
    }
}
