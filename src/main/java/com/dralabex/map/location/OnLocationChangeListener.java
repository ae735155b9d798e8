package com.dralabex.map.location;

/**
 * Receives a provider's fixes and its enable/disable changes.
 */
public interface OnLocationChangeListener {
    void onGpsStateChange(String provider, boolean enable);

    void onLocationUpdate(Location location);
}
