package com.zentaFen.feature.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationFetcherTest {

    private Application app;
    private ShadowLocationManager shadowManager;
    private final List<Object> results = new ArrayList<>();
    private Intent openedSettings;

    private final LocationFetcher.RequestLocationListener listener = new LocationFetcher.RequestLocationListener() {
        @Override
        public void onFail(int errorCode) {
            results.add(errorCode);
        }

        @Override
        public void onSuccess(LocationResultData data) {
            results.add(data);
        }

        @Override
        public boolean startActivityForResult(Intent intent, int requestCode) {
            openedSettings = intent;
            return true;
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowManager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    private LocationFetcher fetcher(boolean useLast) {
        return new LocationFetcher.Builder().setContext(app).setTimeout(2000).setLevel(0).setMode(0)
                .setUseLastKnownLocation(useLast).setListener(listener).build();
    }

    private static Location location(String provider, double lat, double lng) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(12f);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void withoutPermissionTheRequestFails() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationFetcher fetcher = fetcher(true);
        fetcher.requestByMode();
        assertEquals(1, results.size());
        assertEquals(LocationFetcher.ERROR_NO_PERMISSION, results.get(0));
        assertNull(fetcher.getLastLocationData());
    }

    @Test
    public void lastKnownFixIsReportedWithItsCoordinates() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, location(LocationManager.GPS_PROVIDER, 31.2, 121.5));
        fetcher(true).requestByMode();
        assertEquals(1, results.size());
        LocationResultData data = (LocationResultData) results.get(0);
        assertEquals(31.2, data.lat, 1e-9);
        assertEquals(121.5, data.lng, 1e-9);
        assertEquals(12f, data.accuracy, 0f);
    }

    @Test
    public void disabledProvidersOpenSettingsThenAFreshFixIsReported() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        LocationFetcher fetcher = fetcher(false);
        fetcher.requestByMode();
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, openedSettings.getAction());
        assertEquals(0, results.size());

        shadowManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        fetcher.onActivityResult(LocationFetcher.REQUEST_CODE_GPS_SETTINGS, 0, null);
        shadowManager.simulateLocation(location(LocationManager.GPS_PROVIDER, 22.5, 114.1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        assertEquals(22.5, ((LocationResultData) results.get(0)).lat, 1e-9);
    }

    @Test
    public void noFixBeforeTheTimeoutFails() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        fetcher(false).requestByMode();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2500));
        assertEquals(1, results.size());
        assertEquals(LocationFetcher.ERROR_TIMEOUT, results.get(0));
    }
}
