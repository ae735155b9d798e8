package com.zentaFen.feature.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

/**
 * Fetches the device location through the system LocationManager and reports one result to its
 * listener: the last known fix (when allowed), else one fresh fix, else a failure after the timeout.
 */
public class LocationFetcher {

    public static final int ERROR_NO_PERMISSION = 1;
    public static final int ERROR_GPS_DISABLED = 2;
    public static final int ERROR_TIMEOUT = 3;
    public static final int ERROR_NO_LOCATION = 4;

    public static final int REQUEST_CODE_GPS_SETTINGS = 0x1a01;

    public interface RequestLocationListener {
        void onFail(int errorCode);

        void onSuccess(LocationResultData data);

        /** Asked to open the location settings; true when the listener started it. */
        default boolean startActivityForResult(Intent intent, int requestCode) {
            return false;
        }
    }

    public static class Builder {
        private Context context;
        private int level;
        private int mode;
        private long timeout = 10000;
        private boolean useLastKnownLocation = true;
        private String tag;
        private RequestLocationListener listener;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setLevel(int level) {
            this.level = level;
            return this;
        }

        public Builder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public Builder setTimeout(long timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder setUseLastKnownLocation(boolean useLastKnownLocation) {
            this.useLastKnownLocation = useLastKnownLocation;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setListener(RequestLocationListener listener) {
            this.listener = listener;
            return this;
        }

        public LocationFetcher build() {
            return new LocationFetcher(this);
        }
    }

    private final Context context;
    private final int level;
    private final int mode;
    private final long timeout;
    private final boolean useLastKnownLocation;
    private final String tag;
    private final RequestLocationListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationListener updates;
    private Runnable timeoutTask;

    private LocationFetcher(Builder builder) {
        this.context = builder.context;
        this.level = builder.level;
        this.mode = builder.mode;
        this.timeout = builder.timeout;
        this.useLastKnownLocation = builder.useLastKnownLocation;
        this.tag = builder.tag;
        this.listener = builder.listener;
    }

    public String getTag() {
        return tag;
    }

    private LocationManager manager() {
        return context == null ? null : (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private boolean hasPermission() {
        return context != null
                && (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    /** The newest last known fix over the enabled providers, or null. */
    @SuppressLint("MissingPermission")
    public Location getLastKnownLocation() {
        LocationManager manager = manager();
        if (manager == null || !hasPermission()) {
            return null;
        }
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException ignored) {
            return null;
        }
        return best;
    }

    public LocationResultData getLastLocationData() {
        return toData(getLastKnownLocation());
    }

    private static LocationResultData toData(Location location) {
        if (location == null) {
            return null;
        }
        LocationResultData data = new LocationResultData();
        data.lat = location.getLatitude();
        data.lng = location.getLongitude();
        data.accuracy = location.getAccuracy();
        return data;
    }

    /** Reports the last known fix when allowed and present, else starts a fresh request. */
    public void requestByMode() {
        if (useLastKnownLocation) {
            LocationResultData last = getLastLocationData();
            if (last != null) {
                deliverSuccess(last);
                return;
            }
        }
        startLocationRequest();
    }

    @SuppressLint("MissingPermission")
    public void startLocationRequest() {
        LocationManager manager = manager();
        if (manager == null || !hasPermission()) {
            deliverFail(ERROR_NO_PERMISSION);
            return;
        }
        boolean gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!gps && !network) {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            if (listener == null || !listener.startActivityForResult(intent, REQUEST_CODE_GPS_SETTINGS)) {
                deliverFail(ERROR_GPS_DISABLED);
            }
            return;
        }
        stopRequestLocation();
        updates = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                stopRequestLocation();
                deliverSuccess(toData(location));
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
        try {
            manager.requestLocationUpdates(gps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER,
                    0L, 0f, updates, Looper.getMainLooper());
        } catch (SecurityException e) {
            updates = null;
            deliverFail(ERROR_NO_PERMISSION);
            return;
        }
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                stopRequestLocation();
                LocationResultData last = getLastLocationData();
                if (last != null) {
                    deliverSuccess(last);
                } else {
                    deliverFail(ERROR_TIMEOUT);
                }
            }
        };
        handler.postDelayed(timeoutTask, timeout);
    }

    public void stopRequestLocation() {
        if (timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }
        LocationManager manager = manager();
        if (updates != null && manager != null) {
            manager.removeUpdates(updates);
        }
        updates = null;
    }

    /** Back from the location settings opened through the listener: try again. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_GPS_SETTINGS) {
            return;
        }
        LocationManager manager = manager();
        if (manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
            startLocationRequest();
        } else {
            deliverFail(ERROR_GPS_DISABLED);
        }
    }

    private void deliverSuccess(LocationResultData data) {
        if (listener != null) {
            listener.onSuccess(data);
        }
    }

    private void deliverFail(int code) {
        if (listener != null) {
            listener.onFail(code);
        }
    }
}
