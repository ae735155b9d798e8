/*
 * Builds the home-screen map variant that also tracks the device position and reports it to
 * Flutter. initMapIfNeed inflates the layout once and hands the map view to the shared initMapView
 * setup in MapStandaloneView. It then turns on the map's location layer and starts the
 * LocationManager singleton with a native provider, whose callback forwards each non-null fix to
 * the Flutter side as a plugin intent. Once the map is ready, onMapReady limits the map area
 * through the MapController singleton.
 */
package com.dralabex.supermap.base.widget;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dralabex.map.location.Location;
import com.dralabex.map.location.LocationManager;
import com.dralabex.map.location.OnLocationChangeListener;
import com.dralabex.map.location.natives.NativeLocationProvider;
import com.dralabex.sdk.TTMapView;
import com.dralabex.supermap.R;
import com.dralabex.supermap.framework.FlutterViewController;
import com.dralabex.supermap.framework.MapController;
import com.dralabex.supermap.framework.PluginIntent;
import com.dralabex.supermap.location.GcjWrapper;
import com.dralabex.supermap.utils.FlutterUtil;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CallCarsMapView extends NormalMapView {


    public CallCarsMapView(FragmentActivity fragmentActivity, FlutterViewController controller) {
        super(fragmentActivity, controller);
    }

    public CallCarsMapView(FragmentActivity fragmentActivity, FlutterViewController controller, OnMapReady onMapReady) {
        super(fragmentActivity, controller, onMapReady);
    }

    @SuppressLint("MissingPermission")
    @Override
    public boolean initMapIfNeed(final FlutterViewController.MainViewCreateListener listener) {
        // mContentView doubles as the created flag: a second call returns false before any
        // location setup, so the callback and provider are registered once per instance.
        if (mContentView != null) {
            return false;
        }
        mContentView = LayoutInflater.from(mFragmentActivity).inflate(R.layout.base_home_layout, null);
        TTMapView mMapView = mContentView.findViewById(R.id.ttmapview);
        initMapView(mMapView, listener);
        mMapView.enableLocation();
        LocationManager manager = LocationManager.Companion.getInstance();
        // setCallback sets the singleton manager's callback, so location updates are reported to
        // this view from here on.
        manager.setCallback(new GcjWrapper(new OnLocationChangeListener() {
            @Override
            public void onGpsStateChange(@NotNull String provider, boolean enable) {

            }

            @Override
            public void onLocationUpdate(@Nullable Location location) {
                //更新定位变化到flutter层
                if (location != null) {
                    // Each fix becomes a two-key map; a fix at 31.2, 121.5 is sent as {lat=31.2,
                    // lon=121.5} to the framework URI for "getUserLocation".
                    Map<String, Object> params = new HashMap<>();
                    params.put("lat", location.getLatitude());
                    params.put("lon", location.getLongitude());
                    flutterViewController.sendPluginIntent(new PluginIntent(PluginIntent.frameworkUri("getUserLocation"), null, params, null));

                }
            }
        }));
        mFragmentActivity.getApplicationInfo();
        manager.addProvider(new NativeLocationProvider(mFragmentActivity.getApplicationContext(), 0f));
        // Updates are started only after the callback and provider are in place.
        manager.startUpdates(3000L, true, true);
        mTvScale = (TextView) mContentView.findViewById(R.id.tv_scale);
        if (FlutterUtil.isTestEnv()) {
            mTvScale.setVisibility(View.VISIBLE);
        }
        return true;
    }

    @Override
    public void onMapReady(TTMapView mapView) {
        // Overrides the base hook without calling it, so an OnMapReady listener passed to the
        // constructor is not invoked for this class; the four bounds are passed unchanged.
        MapController.get().restrictMapArea(53.563624, 135.09567, 3.83703, 73.502355);
    }
}
