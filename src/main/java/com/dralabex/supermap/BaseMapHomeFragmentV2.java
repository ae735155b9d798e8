/*
 * Hosts a map page whose layout and behaviour depend on `pluginId`: `afterInitPluginId` sets the
 * topic-bar flag, `getContentViewLayoutId` picks the layout, and `initView` stores the flag in
 * `extendData` before building the map. Once the map reports ready, the ready callback keeps the
 * map in `mMapCtrl`, registers it with `MapController`, and creates the Flutter overlay and page
 * views from `extendData`. For plugin "10000004" only, it also requests location permission and
 * pushes location updates to the map, `MapController` and Flutter. `onDestroyView` stops location
 * updates and clears `mMapCtrl` so a recreated view can set everything up again.
 */
package com.dralabex.supermap;

import android.Manifest;
import android.annotation.SuppressLint;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dralabex.map.location.LocationManager;
import com.dralabex.map.location.OnLocationChangeListener;
import com.dralabex.map.location.natives.NativeLocationProvider;
import com.dralabex.map.webview.WebViewUtils;
import com.dralabex.module.common.fragment.DialogWrapperFragment;
import com.dralabex.module.common.log.LogUtils;
import com.dralabex.module.common.statusbar.StatusBarUtil;
import com.dralabex.sdk.TTMapView;
import com.dralabex.supermap.base.BaseFragment;
import com.dralabex.supermap.base.BaseMapHomeActivity;
import com.dralabex.supermap.framework.ClearMarkerEvent;
import com.dralabex.supermap.framework.DialogFlutterFragment;
import com.dralabex.supermap.framework.LocationComponentEnableEvent;
import com.dralabex.supermap.framework.MapController;
import com.dralabex.supermap.framework.PluginIntent;
import com.dralabex.supermap.location.GcjWrapper;
import com.dralabex.supermap.utils.FlutterUtil;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;
import org.maplibre.android.maps.MapLibreMap;

// 地图页面
public class BaseMapHomeFragmentV2 extends BaseFragment {
    private static final String TAG = BaseMapHomeActivity.class.getSimpleName();
    ViewGroup contentView;
    TextView mTvScale;

    /**
     * Set to true only inside the map-ready callback, once `MapController` already holds the map.
     */
    protected boolean isMapReady = false;
    /**
     * False only for plugin "10000004" and true for every other id; `initView` passes it to the
     * Flutter views through `extendData`.
     */
    private boolean isShowTopicBar = false;
    /**
     * Holds the last non-null fix so it can be pushed to the map again when location is already
     * running.
     */
    private Location lastLocation;

    /**
     * Stays null until the map-ready callback and is cleared in `onDestroyView`; `initMapView`
     * treats a non-null value as "already set up".
     */
    private MapLibreMap mMapCtrl;
    private TTMapView mMapView;

    @Override
    public void afterInitPluginId() {
        super.afterInitPluginId();
         switch (pluginId) {
             case "10000004":
                 isShowTopicBar = false;
                 break;
             default:
                  isShowTopicBar = true;
         }
    }

    @Override
    public int getContentViewLayoutId() {

        // Ids not listed here fall through to `base_home_layout`; for example "10000015" gives
        // `control_map_home_layout`, which `initView` then pads below the status bar and gives a
        // close button.
        switch (pluginId){
            case "10000004":
                return R.layout.base_home_layout_amap;
            case "10000009":
            case "10000015":
            case "10000018":
            case "10000019":
            case "10000023":
            case "10000024":
                return R.layout.control_map_home_layout;
        }
        return R.layout.base_home_layout;
    }

    /**
     * Walks the host's fragments from the last one down, closing each dialog-wrapped child and
     * backing out of each Flutter dialog. It stops after closing the wrapper whose child is this
     * fragment, so fragments below this page are left open.
     */
    public void closeUnit() {
        FragmentActivity host = getActivity();
        if (host != null) {
            List<Fragment> fragments = host.getSupportFragmentManager().getFragments();
            // With no host activity or no fragments, nothing is closed.
            if (fragments != null && !fragments.isEmpty()) {
                int last = fragments.size() - 1;
                for (int i = last; i >= 0; i--) {
                    Fragment fragment = fragments.get(i);
                    if (fragment instanceof DialogWrapperFragment) {
                        Fragment childFragment = ((DialogWrapperFragment) fragment).getChildFragment();
                        WebViewUtils.getHelper().closeFragment(childFragment);
                        if (childFragment == this) { //当前页面为展示在最上层的，关闭后弹出
                            break;
                        }
                    } else if (fragment instanceof DialogFlutterFragment) {
                        ((DialogFlutterFragment) fragment).backPressed();
                    }
                }
            }
        }
    }

    @Override
    public void initView(View view) {
        extendData.put("isShowTopicBar", isShowTopicBar);
        mMapView = view.findViewById(R.id.ttmapview);
        contentView = view.findViewById(R.id.content);
        // The layout id is worked out again here because only the control layout has a `closeMap`
        // button and needs top padding equal to the status bar height.
        if(getContentViewLayoutId() == R.layout.control_map_home_layout){
            contentView.setPadding(0, StatusBarUtil.getStatusBarHeight(getContext()), 0, 0);
            view.findViewById(R.id.closeMap).setOnClickListener(v -> {

                closeUnit();

            });
        }
        initMapView(view, mMapView);
        mTvScale = view.findViewById(R.id.tv_scale);
        // The zoom label appears only in the test environment; `updateZoom` writes to it under the
        // same condition.
        if (FlutterUtil.isTestEnv()) {
            if (mTvScale != null) mTvScale.setVisibility(View.VISIBLE);
        }
        super.initView(view);
    }

    public void initMapView(View view, TTMapView mapView) {
        // A second call on the same view would register the map and its listeners twice, so setup
        // runs only while no map is held.
        if (mMapCtrl != null) return;
        mapView.setOnAmapLogoVisibleChangedListener((visible -> {
            if(flutterViewController!=null) flutterViewController.onAmapLogoVisibleChanged(visible);
        }));
        // Passes null because no saved map state is restored; adding the view as a lifecycle
        // observer then lets the fragment's lifecycle drive it.
        mapView.onCreate(null);
        getLifecycle().addObserver(mapView);

        mapView.setMapReadyListener(map -> {
            mMapCtrl = map;
            // `mMapCtrl` is assigned before these listeners are added, because `updateZoom` reads
            // the camera through it.
            map.addOnCameraMoveListener(this::updateZoom);

            map.addOnCameraIdleListener(this::updateZoom);

            // `MapController` must receive the map before `setMapInterface`, which reads
            // `MapController.map()`.
            MapController.get().onMapReady(mapView.getContext(), mMapCtrl);
            isMapReady = true;
            mapView.setMapInterface(MapController.map());
            // The overlay and page views are sized from the views' width and height at the moment
            // the map becomes ready.
            ViewGroup fvMapOverlay = view.findViewById(R.id.fv_map_overlay);
            flutterViewController.createMainView(getActivity(),
                    fvMapOverlay, fvMapOverlay.getWidth(), fvMapOverlay.getHeight(),
                    StatusBarUtil.getStatusBarHeight(getContext()), extendData, null);

            flutterViewController.createPageView(getActivity(),
                    contentView.getWidth(), contentView.getHeight(),
                    StatusBarUtil.getStatusBarHeight(getContext()), extendData, () -> {
                        // Once the page view is created, the fragment's launch `uri`, if any, is
                        // forwarded to Flutter as a `PluginIntent`.
                        if (uri != null)
                            flutterViewController.sendPluginIntent(new PluginIntent(uri.toString(), null, null, null));
                    });
            flutterViewController.registerOnMapClickForStandalone();
            afterInitFlutterView();
            onDiffPluginInitOnMapReady(pluginId);

            // Only plugin "10000004" starts location handling when the map is ready.
            switch (pluginId) {
                case "10000004":
                    checkCallCarPermission();
                    break;
            }
        });
    }

    private static final String[] LOCATION = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    /**
     * `onRequestPermissionsResult` uses this code to pick out the answer to this request.
     */
    private static final int CALL_CARS_REQUEST_CODE = 20001;

    private void checkCallCarPermission() {
        if (checkPermissions(LOCATION)) {
            initLocationService();
        } else {

            requestPermissions(LOCATION, CALL_CARS_REQUEST_CODE);
        }
    }

    private boolean checkLocationPermission() {
        return checkPermissions(LOCATION);
    }

    private boolean isLocationInit = false;

    @SuppressLint("MissingPermission")
    private void initLocationService() {
        // Runs from `checkCallCarPermission`, the permission result and `onResume`, so permission
        // is checked again here; if it is denied, nothing happens.
        if (checkLocationPermission()) {
            // The first granted call registers the callback, adds the native provider and starts
            // updates. Later calls only push the last fix to the map again.
            if (!isLocationInit) {
                mMapView.enableLocation();
                LocationManager locationManager = LocationManager.Companion.getInstance();
                locationManager.setCallback(new GcjWrapper(new OnLocationChangeListener() {
                    @Override
                    public void onLocationUpdate(com.dralabex.map.location.Location location) {
                        // Each non-null fix goes to the map view, to `MapController`, and to
                        // Flutter as a "getUserLocation" intent carrying lat, lon and accuracy,
                        // and is then kept as `lastLocation`.
                        if (location != null) {
                            LogUtils.logError(TAG, "onLocationUpdate:" + location.toString());
                            mMapView.pushLocation(location);
                            MapController.get().setLocation(location);
                            HashMap<String, Object> locationData = new HashMap<>();
                            locationData.put("lat", location.getLatitude());
                            locationData.put("lon", location.getLongitude());
                            locationData.put("accuracy", location.getAccuracy());
                            flutterViewController.sendPluginIntent(new PluginIntent(PluginIntent.frameworkUri("getUserLocation"), null, locationData, null));
                            lastLocation = location;
                        }
                    }

                    @Override
                    public void onGpsStateChange(@NotNull String provider, boolean enable) {
                    }
                }));
                locationManager.addProvider(new NativeLocationProvider(getContext().getApplicationContext(), 0));
                locationManager.startUpdates(15000, true, true);
                isLocationInit = true;
            } else {
                if (null != lastLocation) {
                    mMapView.pushLocation(lastLocation);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case CALL_CARS_REQUEST_CODE:
                // Called whatever the grant result; `initLocationService` checks permission again
                // and does nothing if it was refused.
                initLocationService();
                break;
        }
    }

    public void updateZoom() {
        if (FlutterUtil.isTestEnv()) {
            if (mTvScale != null)
                mTvScale.setText("zoom: " + String.format("%.1f", mMapCtrl.getCameraPosition().zoom));
        }
    }

    @Override
    public void onResume() {

        // For plugin "10000004", coming back to the page restarts location if permission was
        // granted since, or pushes `lastLocation` again.
        switch (pluginId) {
            case "10000004":
                initLocationService();
                break;
        }

        super.onResume();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ClearMarkerEvent event) {
        // The pin markers are cleared only when `MapController` holds a map interface.
        if (MapController.map() != null) MapController.map().clearPinMarker();
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onDestroyView() {
        // Updates are stopped only if this fragment started them; resetting the flag lets a
        // recreated view start them again.
        if (isLocationInit) {
            LocationManager.Companion.getInstance().stopUpdates();
            isLocationInit = false;
        }
        mMapCtrl = null;
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LocationComponentEnableEvent event) {
        // The event can arrive before `initView` has found the map view, hence the null check.
        if (mMapView != null)
            mMapView.setLocationComponentEnabled(event.getEnable());
    }

}
