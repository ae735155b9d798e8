/*
 * Contract, given only as signatures, for a component that turns coordinates into address, region
 * and city text, starts a journey from channel, trip, location-service, device and session values,
 * controls and reports recording, returns photo paths, and handles a login token, activity results
 * and error logging.
 */
package com.dralabex.module.common.interfaceprovider;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public interface IZujiFramework {
    /**
     * Each coordinate lookup is declared non-null, so callers need no null check on the returned
     * text.
     */
    @NotNull
    String getAddress(double x, double y);

    @NotNull
    String getRegionName(double x, double y);

    @NotNull
    String getCityName(double x, double y);

    void startJourney(
            @NotNull Context context,
            @NotNull String mChannel,
            @NotNull CharSequence mTripId,
            @NotNull CharSequence mTripName,
            @NotNull String[] locServices,
            @NotNull String mDeviceId,
            @NotNull String mSessionId
            );

    void onActivityResult(int requestCode, int resultCode, @NotNull Intent data);

    @NotNull
    ArrayList<String> getPhotoPaths(int i);

    boolean isRecording();

    void start();

    void stop();

    void clear();

    boolean isLoggedIn();

    void setToken(@NotNull String token);

    void logError(@NotNull String string, @NotNull Exception exception);

}
