/*
 * Hosts a map screen whose layout and topic-bar flag depend on pluginId, then builds the map view
 * and, once the map reports ready, wires camera events to the zoom label, hands the map to
 * MapController and creates the Flutter main and page views over it. Location tracking starts
 * lazily: for plugin "10000004" it is triggered from map-ready and onResume, and from any caller
 * of requestLocation. Missing permissions are requested first, and the result callback retries the
 * start. Each fix goes to the map view, MapController and Flutter as a "getUserLocation" intent
 * and is cached in lastLocation. isLocationInit prevents a second provider registration and tells
 * finish whether updates must be stopped.
 */
package com.dralabex.supermap.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.dralabex.map.location.LocationManager;
import com.dralabex.map.location.OnLocationChangeListener;
import com.dralabex.map.location.natives.NativeLocationProvider;
import com.dralabex.module.common.fragment.BaseDialogFragment;
import com.dralabex.module.common.log.LogUtils;
import com.dralabex.module.common.statusbar.StatusBarUtil;
import com.dralabex.module.common.utils.ActivityUtils;
import com.dralabex.sdk.TTMapView;
import com.dralabex.supermap.R;
import com.dralabex.supermap.SupermapPlugin;
import com.dralabex.supermap.framework.ClearMarkerEvent;
import com.dralabex.supermap.framework.LocationComponentEnableEvent;
import com.dralabex.supermap.framework.MapController;
import com.dralabex.supermap.framework.PluginIntent;
import com.dralabex.supermap.location.GcjWrapper;
import com.dralabex.supermap.utils.FlutterUtil;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;
import org.maplibre.android.maps.MapLibreMap;

public class BaseMapHomeActivity extends BaseActivity {
    private ViewGroup contentView;
    private TTMapView mMapView;
    private MapLibreMap mMapCtrl;

    private TextView mTvScale;

    /**
     * Only reaches Flutter if afterInitPluginId has set it before initView copies it into
     * extendData.
     */
    private boolean isShowTopicBar = false;


    private static final String TAG = BaseMapHomeActivity.class.getSimpleName();

    @Override
    public void afterInitPluginId() {
        super.afterInitPluginId();
        // Only "10000004" hides the topic bar; every other pluginId, unknown ones included, shows
        // it.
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
        int contentViewLayoutId = 0;

        // The seven listed IDs get the control layout, which has a close button; "10000004" gets
        // base_home_layout_amap whatever enableENStyleJson says; any other ID falls back to
        // base_home_layout. In the two non-amap branches SupermapPlugin.enableENStyleJson picks
        // the _en variant, and every path assigns a layout, so the initial 0 is never returned.
        switch (pluginId) {
            case "10000002":
            case "10000009":
            case "10000015":
            case "10000018":
            case "10000019":
            case "10000023":
            case "10000024":
                if (!SupermapPlugin.enableENStyleJson) {
                    contentViewLayoutId = R.layout.control_map_home_layout;
                } else {
                    contentViewLayoutId = R.layout.control_map_home_layout_en;
                }
                break;
            case "10000004":
                contentViewLayoutId = R.layout.base_home_layout_amap;
                break;
            default:
                if (!SupermapPlugin.enableENStyleJson) {
                    contentViewLayoutId = R.layout.base_home_layout;
                } else {
                    contentViewLayoutId = R.layout.base_home_layout_en;
                }
        }
        return contentViewLayoutId;
    }

    @Override
    @SuppressLint("MissingPermission")
    public void finish() {
        // Stops the shared LocationManager singleton only when initLocationService started updates
        // from this activity.
        if (isLocationInit) {
            LocationManager.Companion.getInstance().stopUpdates();
        }
        super.finish();
    }

    /**
     * Hook run when the Flutter page view reports ready, before any launch uri is forwarded; empty
     * here so subclasses can override it.
     */
    public void onFlutterViewReady() {
    }


    /**
     * Static accessors let the anonymous location listener reach this instance's private map view
     * and cached fix.
     */
    public static TTMapView getMapView(BaseMapHomeActivity context) {
        return context.mMapView;
    }

    public static void setLastLocation(BaseMapHomeActivity context, Location loc) {
        context.lastLocation = loc;
    }

    private static final int CALL_CARS_REQUEST_CODE = 20001;

    // 获取定位权限
    private void checkCallCarPermission() {
        // Starts location at once when both fine and coarse location are granted; otherwise asks
        // for them under CALL_CARS_REQUEST_CODE, and onRequestPermissionsResult then calls
        // initLocationService, which checks again, so a denial ends with nothing started.
        String[] callCarPermissions = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
        };
        if (checkPermissions(callCarPermissions)) {
            initLocationService();
        } else {
            ActivityCompat.requestPermissions(this, callCarPermissions, CALL_CARS_REQUEST_CODE);
        }
    }

    /**
     * Set once updates start and never cleared in this class, so later initLocationService calls
     * only replay lastLocation.
     */
    private boolean isLocationInit;

    private boolean checkLocationPermission() {
        return checkPermissions(new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
        });
    }

    /**
     * When true the listener is wrapped in GcjWrapper before registration; a subclass returning
     * false registers the plain listener.
     */
    public boolean useGcjLocation() { return true; }

    @SuppressLint("MissingPermission")
    private void initLocationService() {
        // Checked again because this is also reached from onResume and the permission result,
        // where permission may still be missing.
        if (checkLocationPermission()) {
            if (isLocationInit == false) {
                mMapView.enableLocation();
                LocationManager lm = LocationManager.Companion.getInstance();
                // Runs for each fix from LocationManager and drops nulls; the map view,
                // MapController and Flutter get the same fix, and it is cached last so a later
                // initLocationService call can replay it.
                OnLocationChangeListener locationListener = new OnLocationChangeListener() {
                    @Override
                    public void onLocationUpdate(com.dralabex.map.location.Location location) {
                        if (location != null) {
                            LogUtils.logError(TAG, "onLocationUpdate:" + location.toString());
                            getMapView(BaseMapHomeActivity.this).pushLocation(location);
                            MapController.get().setLocation(location);
                            // The Flutter side receives the fix under the keys lat, lon and
                            // accuracy with the getUserLocation framework intent.
                            HashMap<String, Object> argsMap = new HashMap<>();
                            argsMap.put("lat", location.getLatitude());
                            argsMap.put("lon", location.getLongitude());
                            argsMap.put("accuracy", location.getAccuracy());

                            flutterViewController.sendPluginIntent(
                                    new PluginIntent(PluginIntent.frameworkUri("getUserLocation"),
                                            null,
                                            argsMap,
                                            null));
                            setLastLocation(BaseMapHomeActivity.this, location);
                        }
                    }

                    @Override
                    public void onGpsStateChange(@NotNull String provider, boolean enable) {
                    }
                };
                if (useGcjLocation()) {
                    locationListener = new GcjWrapper(locationListener);
                }
                lm.setCallback(locationListener);
                getApplication().getApplicationInfo();
                lm.addProvider(new NativeLocationProvider(getApplicationContext(), 0.0f));
                lm.startUpdates(15 * 1000, true, true);
                isLocationInit = true;
            } else {
                // On repeat calls the cached fix is pushed again so the map shows a position
                // without waiting for the next update.
                if(lastLocation !=null) {
                    mMapView.pushLocation(lastLocation);
                }
            }
        }

    }

    private Location lastLocation;

    @Override
    public void onResume() {
        // Only "10000004" tries to start location on every resume; other plugins rely on
        // requestLocation.
        switch (pluginId) {
            case "10000004":
                initLocationService();
                break;
        }

        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only this class's request code is handled; others are left to the superclass call above.
        switch (requestCode) {
            case CALL_CARS_REQUEST_CODE:
                initLocationService();
                break;
        }
    }

    public static String getLogTag() { return TAG; }

    public void initMapView(TTMapView mapView) {
        BaseMapHomeActivity context = this;
        // The early return only takes effect after the map-ready callback has stored mMapCtrl, so
        // a second call before that would run onCreate and register listeners again.
        if (mMapCtrl != null) { return; }


        mapView.setOnAmapLogoVisibleChangedListener(val -> {
            if (flutterViewController != null) {
                flutterViewController.onAmapLogoVisibleChanged(val);
            }
        });
        // No saved state is passed; adding the map view as a lifecycle observer lets it follow the
        // activity's lifecycle from here on.
        mapView.onCreate(null);
        getLifecycle().addObserver(mapView);
        // Everything below waits for the map: both camera move and camera idle refresh the zoom
        // label, and MapController must receive the map before setMapInterface reads
        // MapController.map().
        mapView.setMapReadyListener(mapCtrl -> {
            context.mMapCtrl = mapCtrl;
            context.mMapCtrl.addOnCameraMoveListener(
                    () -> {
                        context.updateZoom();
                    }
            );
            mMapCtrl.addOnCameraIdleListener(
                    () -> {
                        context.updateZoom();
                    }
            );
            MapController.get().onMapReady(mapView.getContext(), context.mMapCtrl);
            mapView.setMapInterface(MapController.map());

            // Sizes of the overlay and of contentView are read at map-ready time and passed to
            // Flutter along with the status bar height and extendData.
            ViewGroup mapViewOverlay = findViewById(R.id.fv_map_overlay);
            flutterViewController.createMainView(BaseMapHomeActivity.this,
                    mapViewOverlay,
                    mapViewOverlay.getWidth(),
                    mapViewOverlay.getHeight(),
                    StatusBarUtil.getStatusBarHeight(context),
                    extendData,
                    null);

            flutterViewController.createPageView(BaseMapHomeActivity.this,
                    contentView.getWidth(),
                    contentView.getHeight(),
                    StatusBarUtil.getStatusBarHeight(context),
                    extendData,
                    () -> {
                        onFlutterViewReady();
                        if (uri != null) {
                            flutterViewController.sendPluginIntent(new PluginIntent(uri.toString(),
                                    null,
                                    null,
                                    null));
                        }
                    });
            flutterViewController.registerOnMapClickForStandalone();
            afterInitFlutterView();

            // Per-plugin setup runs only after both Flutter views exist; "10000004" then begins
            // the location permission flow.
            onDiffPluginInitOnMapReady(pluginId);
            switch (pluginId) {
                case "10000004":
                    checkCallCarPermission();
                    break;
            }
        });
    }

    /**
     * Only in the test environment, and only if the layout has tv_scale: shows the zoom to one
     * decimal, e.g. 12.345 becomes "zoom: 12.3".
     */
    public void updateZoom() {
        if (FlutterUtil.isTestEnv()) {
            if (mTvScale == null) { return; }
            mTvScale.setText("zoom: " + String.format("%.1f", mMapCtrl.getCameraPosition().zoom));
        }
    }

    @Override
    public void initView() {
        extendData.put("isShowTopicBar", isShowTopicBar);

        // getContentViewLayoutId is evaluated again to tell whether one of the two control layouts
        // was inflated; only those get status-bar top padding and a close button that finishes the
        // activity.
        contentView = findViewById(R.id.content);
        //只有带关闭的界面添加margintop
        if (getContentViewLayoutId() == R.layout.control_map_home_layout
                || getContentViewLayoutId() == R.layout.control_map_home_layout_en) {
            contentView.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0);

            findViewById(R.id.closeMap).setOnClickListener(v -> {
                finish();
            });
        }

        // The map view must be found before initMapView; mTvScale is looked up afterwards, and
        // updateZoom returns early while it is still null.
        mMapView = findViewById(R.id.ttmapview);
        initMapView(mMapView);

        mTvScale = findViewById(R.id.tv_scale);
        if (FlutterUtil.isTestEnv()) {
            if (mTvScale != null) {
                mTvScale.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Entry point for starting location outside the "10000004" paths; goes through the same
     * permission check.
     */
    public void requestLocation() {
        checkCallCarPermission();
    }

    @Override
    public void onBackPressed() {
        // The back press is offered to the topmost BaseDialogFragment first: if its backPressed
        // returns true the press is consumed, otherwise the dialog is dismissed; when the top
        // fragment is anything else or absent, the activity finishes.
        Fragment lastDialogFragment = ActivityUtils.getTopFragment(this);
        if (lastDialogFragment != null && lastDialogFragment instanceof BaseDialogFragment) {
            BaseDialogFragment dialogFragment = (BaseDialogFragment) lastDialogFragment;
            if (dialogFragment.backPressed()) {
                return;
            }
            dialogFragment.dismiss();
        } else {
            finish();
        }

    }

    /**
     * Runs on the main thread and skips when MapController has no map yet.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ClearMarkerEvent mEvent) {
        if (MapController.map() != null) {
            MapController.map().clearPinMarker();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LocationComponentEnableEvent enableEvent) {
        // mMapView is null until initView runs, so events arriving earlier are ignored.
        if(mMapView != null) {
            mMapView.setLocationComponentEnabled(enableEvent.getEnable());
        }
    }
}
