package com.dralabex.map.location;

/**
 * A fix already adapted for the map view's location layer.
 */
public class TTLocation extends android.location.Location {
    public TTLocation(android.location.Location location) {
        super(location);
    }
}
