/*
 * Geographic helpers for the MapLibre map: the initial bearing between two points, degree and
 * radian conversion, and turning a screen rectangle into LatLngBounds. getLatLngBounds projects
 * the rectangle's four corners and its centre, then uses bearing and getLongitudeSpan to find the
 * furthest east and west corners.
 */
package com.dralabex.supermap.framework;

import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.geometry.LatLngBounds;
import org.maplibre.android.geometry.VisibleRegion;
import org.maplibre.android.maps.MapLibreMap;

public class LatLngUtils {

    // Initial bearing (azimuth) from one point to another, in degrees
    public static double bearing(@NonNull LatLng fromLocation,
                          @NonNull LatLng latLng) {
        // The result lies in (-180, 180], with 0 meaning north and positive values meaning east.
        // For example, going from (0,0) to (0,10) gives y=sin10° and x=0, so atan2 returns π/2,
        // which is 90 degrees.
        double startLatRad = degreesToRadians(fromLocation.getLatitude());
        double endLatRad = degreesToRadians(latLng.getLatitude());
        double differenceLonRad = degreesToRadians(latLng.getLongitude())
                - degreesToRadians(fromLocation.getLongitude());

        double y = Math.sin(differenceLonRad) * Math.cos(endLatRad);
        double x = Math.cos(startLatRad) * Math.sin(endLatRad)
                - Math.sin(startLatRad) * Math.cos(endLatRad) * Math.cos(differenceLonRad);

        double radAzimuth = Math.atan2(y, x);

        return radiansToDegrees(radAzimuth);
    }

    public static double degreesToRadians(double degree) {
        // Java's % keeps the sign of its operand, so -370 becomes -10 degrees, or about -0.1745
        // rad.
        return (degree % 360.0) * Math.PI / 180;
    }

    public static double radiansToDegrees(double rad) {
        // atan2 already returns a value within ±π, so the modulo leaves bearing results unchanged.
        return (rad % (2 * Math.PI)) * 180 / Math.PI;
    }

    @NonNull
    public static LatLngBounds getLatLngBounds(RectF rect, MapLibreMap map) {
        LatLng nearLeft, nearRight, farRight, farLeft;
        LatLngBounds bounds;
        nearLeft = map.getProjection().fromScreenLocation(new PointF(rect.left, rect.top));
        nearRight = map.getProjection().fromScreenLocation(new PointF(rect.right, rect.top));
        farRight = map.getProjection().fromScreenLocation(new PointF(rect.right, rect.bottom));
        farLeft = map.getProjection().fromScreenLocation(new PointF(rect.left, rect.bottom));
        // The centre's geographic position is the reference for sorting corners into the east or
        // west side by the sign of the bearing.
        PointF center = new PointF(((rect.right - rect.left) / 2 + rect.left), ((rect.bottom - rect.top) / 2 + rect.top));
        LatLng centerLatLng = map.getProjection().fromScreenLocation(center);
        List<LatLng> list = new ArrayList<>();
        list.add(nearRight);
        list.add(farRight);
        list.add(farLeft);
        list.add(nearLeft);
        // Latitudes start at opposite extremes so the first corner overwrites them; each longitude
        // stays 0 if no corner falls on its side.
        double northLatitude = -90;
        double eastLongitude = 0;
        double southLatitude = 90;
        double westLongitude = 0;
        double westSpan = 0;
        double eastSpan = 0;
        for (LatLng latLng : list) {
            if (LatLngUtils.bearing(centerLatLng, latLng) >= 0) {
                double span = getLongitudeSpan(latLng.getLongitude(), centerLatLng.getLongitude());
                if (span > eastSpan) {
                    eastSpan = span;
                    eastLongitude = latLng.getLongitude();
                }
            } else {
                double span = getLongitudeSpan(centerLatLng.getLongitude(), latLng.getLongitude());
                if (span > westSpan) {
                    westSpan = span;
                    westLongitude = latLng.getLongitude();
                }
            }
            if (northLatitude < latLng.getLatitude()) {
                northLatitude = latLng.getLatitude();
            }
            if (southLatitude > latLng.getLatitude()) {
                southLatitude = latLng.getLatitude();
            }
        }
           // An east longitude smaller than the west one means the view crosses ±180, so 360 is
           // added. For example, west 170 and east -170 give east 190.
           if (eastLongitude < westLongitude) {
               bounds = new VisibleRegion(nearLeft, nearRight, farLeft, farRight, LatLngBounds.from(northLatitude,
                       eastLongitude+360, southLatitude, westLongitude)).latLngBounds;
           } else {
               bounds = new VisibleRegion(nearLeft, nearRight, farLeft, farRight, LatLngBounds.from(northLatitude,
                       eastLongitude, southLatitude, westLongitude)).latLngBounds;
           }

        return bounds;
    }

    /**
     * Eastward distance from b to a in degrees. For example, a=10 and b=-10 give 20, and a=-170
     * and b=170 give 360-340=20; equal values give 360.
     */
    public static double getLongitudeSpan(double a, double b) {
        double d = Math.abs(a-b);
        double span = 0;
        if(a > b)
            span = d;
        else
            span = 360 - d;
        return span;
    }
}
