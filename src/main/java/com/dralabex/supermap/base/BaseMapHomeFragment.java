/*
 * Builds the same map-plus-Flutter home screen as an embeddable fragment: pluginId picks the
 * layout and topic-bar flag, initView finds the map view, and the map-ready callback hands the map
 * to MapController and creates the Flutter main view with surface rendering and the page view with
 * texture rendering. A bottom padding value from the fragment arguments is forwarded to Flutter in
 * extendData. Location tracking starts after permission checks, always through GcjWrapper, and
 * each fix is pushed to the map view, MapController and Flutter. onDestroyView stops updates and
 * clears state so a re-created view can set everything up again. Back presses go to the Flutter
 * page.
 */
package com.dralabex.supermap.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dralabex.map.location.LocationManager;
import com.dralabex.map.location.OnLocationChangeListener;
import com.dralabex.map.location.natives.NativeLocationProvider;
import com.dralabex.module.common.log.LogUtils;
import com.dralabex.module.common.statusbar.StatusBarUtil;
import com.dralabex.sdk.TTMapView;
import com.dralabex.supermap.R;
import com.dralabex.supermap.SupermapPlugin;
import com.dralabex.supermap.framework.ClearMarkerEvent;
import com.dralabex.supermap.framework.FlutterViewController;
import com.dralabex.supermap.framework.LocationComponentEnableEvent;
import com.dralabex.supermap.framework.MapController;
import com.dralabex.supermap.framework.PluginIntent;
import com.dralabex.supermap.location.GcjWrapper;
import com.dralabex.supermap.utils.FlutterUtil;

import io.flutter.embedding.android.RenderMode;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;
import org.maplibre.android.maps.MapLibreMap;

public class BaseMapHomeFragment extends BaseFragment {
    private ViewGroup contentView;
    private TTMapView mMapView;
    private MapLibreMap mMapCtrl;

    private TextView mTvScale;

    private FlutterViewController.HomePageEventListener mHomePageEventListener;

    /**
     * Only reaches Flutter if afterInitPluginId has set it before initView copies it into
     * extendData.
     */
    private boolean isShowTopicBar = false;

    /**
     * Filled from the fragment arguments in beforeInitFlutterView and passed to Flutter through
     * extendData; 0 when the argument is absent.
     */
    private int homeFragmentPaddingBottom =0;

    private static final String TAG = BaseMapHomeFragment.class.getSimpleName();

    @Override
    public void afterInitPluginId() {
        super.afterInitPluginId();
        // Only "10000004" hides the topic bar; every other pluginId shows it.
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

        // The four listed IDs get the control layout, "10000004" gets base_home_layout_amap
        // regardless of enableENStyleJson, and any other ID gets base_home_layout; in the non-amap
        // branches SupermapPlugin.enableENStyleJson picks the _en variant.
        switch (pluginId) {
            case "10000009":
            case "10000015":
            case "10000018":
            case "10000019":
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

    @SuppressLint("MissingPermission")
    @Override
    public void onDestroyView() {
        // Updates are stopped with the view only if this fragment started them.
        if (isLocationInit) {
            LocationManager.Companion.getInstance().stopUpdates();
            // Resetting the flag lets a re-created view register the provider again instead of
            // only replaying lastLocation.
            isLocationInit = false;
        }
        // Clearing mMapCtrl removes initMapView's early return, so the next view runs the full map
        // setup.
        mMapCtrl = null;
        super.onDestroyView();
    }

    @Override
    public void beforeInitFlutterView() {
        // getArguments must be non-null here; a missing key yields 0.
        homeFragmentPaddingBottom = getArguments().getInt("homeFragmentPaddingBottom",0);
    }

    /**
     * Static accessors let the anonymous location listener reach this fragment's private map view
     * and cached fix.
     */
    public static TTMapView getMapView(BaseMapHomeFragment fragment) {
        return fragment.mMapView;
    }

    public static void setLastLocation(BaseMapHomeFragment fragment, Location loc) {
        fragment.lastLocation = loc;
    }

    private static final int CALL_CARS_REQUEST_CODE = 20001;

    // 获取定位权限
    private void checkCallCarPermission() {
        // Starts location at once when both permissions are granted; otherwise the fragment's
        // requestPermissions routes the answer to this fragment's onRequestPermissionsResult,
        // which calls initLocationService and checks again.
        String[] callCarPermissions = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
        };
        if (checkPermissions(callCarPermissions)) {
            initLocationService();
        } else {
            requestPermissions(callCarPermissions, CALL_CARS_REQUEST_CODE);
        }
    }

    /**
     * Set when updates start and cleared in onDestroyView; while set, initLocationService only
     * replays lastLocation.
     */
    private boolean isLocationInit;

    private boolean checkLocationPermission() {
        return checkPermissions(new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
        });
    }

    @SuppressLint("MissingPermission")
    private void initLocationService() {
        // Checked again because this is also reached from onResume and the permission result,
        // where permission may still be missing.
        if (checkLocationPermission()) {
            if (isLocationInit == false) {
                mMapView.enableLocation();
                LocationManager lm = LocationManager.Companion.getInstance();
                // Runs for each fix and drops nulls; the same fix goes to the map view,
                // MapController and Flutter as lat, lon and accuracy with the getUserLocation
                // intent, then is cached for replay.
                OnLocationChangeListener locationListener = new OnLocationChangeListener() {
                    @Override
                    public void onLocationUpdate(com.dralabex.map.location.Location location) {
                        if (location != null) {
                            LogUtils.logError(TAG, "onLocationUpdate:" + location.toString());
                            getMapView(BaseMapHomeFragment.this).pushLocation(location);
                            MapController.get().setLocation(location);
                            HashMap<String, Object> argsMap = new HashMap<>();
                            argsMap.put("lat", location.getLatitude());
                            argsMap.put("lon", location.getLongitude());
                            argsMap.put("accuracy", location.getAccuracy());

                            flutterViewController.sendPluginIntent(
                                    new PluginIntent(PluginIntent.frameworkUri("getUserLocation"),
                                            null,
                                            argsMap,
                                            null));
                            setLastLocation(BaseMapHomeFragment.this, location);
                        }
                    }

                    @Override
                    public void onGpsStateChange(@NotNull String provider, boolean enable) {
                    }
                };
                // Unlike the activity, there is no switch here: the listener is always wrapped in
                // GcjWrapper.
                locationListener = new GcjWrapper(locationListener);
                lm.setCallback(locationListener);
                mActivity.getApplication().getApplicationInfo();
                lm.addProvider(new NativeLocationProvider(mActivity.getApplicationContext(), 0.0f));
                lm.startUpdates(15*1000, true, true);
                isLocationInit = true;
            } else {
                // On repeat calls the cached fix is pushed so the map shows a position before the
                // next update.
                if(lastLocation !=null) {
                    mMapView.pushLocation(lastLocation);
                }
            }
        }

    }

    private Location lastLocation;

    @Override
    public void onResume() {
        // Only "10000004" tries to start location on every resume.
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

    public void initMapView(View view, TTMapView mapView) {
        BaseMapHomeFragment context = this;
        // The early return applies only once the map-ready callback has stored mMapCtrl;
        // onDestroyView clears it again.
        if (mMapCtrl != null) { return; }

        mapView.setOnAmapLogoVisibleChangedListener(val -> {
            if (flutterViewController != null) {
                flutterViewController.onAmapLogoVisibleChanged(val);
            }
        });
        // No saved state is passed; the map view then observes this fragment's lifecycle.
        mapView.onCreate(null);
        getLifecycle().addObserver(mapView);
        // Everything below waits for the map: camera move and idle both refresh the zoom label,
        // and MapController must receive the map before setMapInterface reads MapController.map().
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

            ViewGroup mapViewOverlay = view.findViewById(R.id.fv_map_overlay);
            mHomePageEventListener = new FlutterViewController.HomePageEventListener() {
                @Override
                public void closeHomePage() {

                }

                @Override
                public void openMap(FlutterViewController.MainViewCreateListener listener) {
                }
            };

            // The main view sits in fv_map_overlay and renders to a surface, while the page view
            // fills contentView and renders to a texture; both get the sizes read at map-ready
            // time, the status bar height and extendData.
            flutterViewController.createMainView(mFragmentActivity,
                    mapViewOverlay,
                    RenderMode.surface,
                    mapViewOverlay.getWidth(),
                    mapViewOverlay.getHeight(),
                    StatusBarUtil.getStatusBarHeight(mActivity),
                    extendData,
                    null);

            flutterViewController.createPageView(mFragmentActivity,
                    contentView,
                    RenderMode.texture,
                    contentView.getWidth(),
                    contentView.getHeight(),
                    StatusBarUtil.getStatusBarHeight(mActivity),
                    extendData,
                    () -> {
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
    public boolean onBackPressed() {
        // Returns true only when the Flutter page handles the press; false, including when no
        // controller exists, leaves it to the caller.
        return flutterViewController != null && flutterViewController.onPageBackPressed();
    }


    @Override
    public void initView(View view) {
        extendData.put("isShowTopicBar", isShowTopicBar);
        // Both values must be in extendData before initMapView, since the map-ready callback hands
        // extendData to the Flutter views.
        extendData.put("homeFragmentPaddingBottom", homeFragmentPaddingBottom);

        contentView = view.findViewById(R.id.content);
        //只有带关闭的界面添加margintop
        if (getContentViewLayoutId() == R.layout.control_map_home_layout) {
            contentView.setPadding(0, StatusBarUtil.getStatusBarHeight(mActivity), 0, 0);

            view.findViewById(R.id.closeMap).setOnClickListener(v -> {
            });
        }

        // The map view must be found before initMapView; mTvScale is looked up afterwards, and
        // updateZoom returns early while it is still null.
        mMapView = view.findViewById(R.id.ttmapview);
        initMapView(view, mMapView);

        mTvScale = view.findViewById(R.id.tv_scale);
        if (FlutterUtil.isTestEnv()) {
            if (mTvScale != null) {
                mTvScale.setVisibility(View.VISIBLE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ClearMarkerEvent mEvent) {
        // Runs on the main thread and skips when MapController has no map yet.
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
