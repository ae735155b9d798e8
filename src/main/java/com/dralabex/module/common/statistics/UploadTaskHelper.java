/*
 * Callbacks UploadTask uses to add location, region id and user id to each event.
 */
package com.dralabex.module.common.statistics;

public interface UploadTaskHelper {
    double[] getLocations();

    int getMwmIDByLatLng(double lat, double lon);

    String getUserId();
}
