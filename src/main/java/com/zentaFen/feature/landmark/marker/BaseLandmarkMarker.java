package com.zentaFen.feature.landmark.marker;

import androidx.annotation.Nullable;

import org.maplibre.android.geometry.LatLng;

/**
 * A marker on the landmark map, placed at one location.
 */
public abstract class BaseLandmarkMarker {

    /** Coordinates closer than this (in degrees) count as the same place. */
    private static final double EPSILON = 1e-6;

    /** True when both locations are present and their coordinates match. */
    public static boolean isSameLocation(@Nullable LatLng a, @Nullable LatLng b) {
        if (a == null || b == null) {
            return false;
        }
        return Math.abs(a.getLatitude() - b.getLatitude()) < EPSILON
                && Math.abs(a.getLongitude() - b.getLongitude()) < EPSILON;
    }
}
