/*
 * Lets the user pick a place on a map and send it with a map snapshot. When the map is ready,
 * location permission is requested and tracking starts. The first fix centres the camera, records
 * that spot's screen position as the fixed pin and asks the server for POIs. Each time the camera
 * stops moving, the point under the pin is used for a delayed nearby-POI lookup. Replies come back
 * over EventBus and replace or extend the list according to their type tag. A result from the
 * search screen moves the camera to the chosen place. Send drops a marker, snapshots the map,
 * saves it as a JPEG and posts the selected POI before finishing.
 */
package com.zentaFen.feature.location;

import android.Manifest;
import android.animation.TypeEvaluator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;
import androidx.annotation.UiThread;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dralabex.sdk.TTMapView;
import com.zentaFen.R;
import com.zentaFen.model.LocationPoiInfo;
import com.zentaFen.network.xapi.NetServerApi;
import com.zentaFen.util.SystemBarInsetsUtils;
import com.calneno.common.tool.permission.ZPermission;
import com.calneno.common.util.image.ImageUtils;
import com.calneno.common.util.statusbar.StatusBarUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.maplibre.android.annotations.Marker;
import org.maplibre.android.annotations.MarkerOptions;
import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.camera.CameraUpdateFactory;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.location.engine.AndroidLocationEngineImpl;
import org.maplibre.android.location.engine.LocationEngine;
import org.maplibre.android.location.engine.LocationEngineCallback;
import org.maplibre.android.location.engine.LocationEngineProxy;
import org.maplibre.android.location.engine.LocationEngineRequest;
import org.maplibre.android.location.engine.LocationEngineResult;
import org.maplibre.android.maps.MapLibreMap;

public class SendLocationActivity
        extends AppCompatActivity
        implements MapLibreMap.SnapshotReadyCallback, View.OnClickListener,
        LocationEngineCallback<LocationEngineResult> {

    /**
     * Intent extra key. Its value is copied into the selected POI's flag when the location is
     * sent.
     */
    public static final String PARAM_FLAG = "param_flag_send_location";
    /**
     * The two loadType values for updatePoiList: replace the list, or append to it.
     */
    public static final String REFRESH_DATA_FLAG = "isRefreshData";
    public static final String ADD_DATA_FLAG = "isAddData";
    public static final int DEFAULT_FLAG = 0;
    /**
     * Screen position of the pin, captured once in onSuccess. Camera-idle handling and sending
     * turn it back into a map coordinate.
     */
    public float screenX, screenY;
    /**
     * This stays null until the first fix, and onCameraIdle does nothing while it is null.
     */
    public PointF screenPoint;
    public Marker marker;
    public ImageView iconView;
    public TTMapView mapView;
    public MapLibreMap map;
    public TextView sendLocationBtn;
    public LocationPoiInfo.DataEntity selectedPoi;
    public RecyclerView poiRecyclerView;
    public LocationPoiAdapter mAdapter;
    public LocationEngine locationEngine;
    /**
     * While isInitialMove is true, camera-idle events trigger no nearby lookup. isRefreshing
     * decides whether updatePoiList marks and selects the first entry.
     */
    public boolean isInitialMove, isRefreshing;
    /**
     * This limits each initial move to one scheduled reset of isInitialMove. Only onActivityResult
     * sets it back to 0.
     */
    public int waitCount;
    /**
     * Holds the pending delayed lookup, which runs on the Timer's own thread rather than the main
     * thread.
     */
    public Timer timerTask;
    public final long TIME_OUT = 0;
    /**
     * This is cleared whenever the camera is moved to a chosen POI.
     */
    public boolean autoCenter = true;
    /**
     * Last device fix, passed to the search screen as "latlng". It is null until onSuccess runs.
     */
    public LatLng currentlatlng;


    /**
     * Only from here on is map set, and setLocationTracking and onSuccess rely on it. The
     * permission request starts the chain that leads to the first fix.
     */
    private void onMapReady(@NonNull final MapLibreMap maplibreMap) {
        this.map = maplibreMap;
        maplibreMap.getUiSettings().setRotateGesturesEnabled(false);
        maplibreMap.getUiSettings().setTiltGesturesEnabled(false);
        mapView.enableLocation();
        mapView.setLocationComponentEnabled(true);
        requestLocationPermission(true);
    }

    public static Intent getIntent(Context context, String param_flag) {
        return new Intent(context, SendLocationActivity.class).putExtra(PARAM_FLAG, param_flag);
    }

    /**
     * 顶栏高度与列表底部 padding 随系统栏 insets 调整。
     */
    public final void applyTopInsets(@NonNull View toolbar) {
        // Toolbar height becomes the top-bar dimension plus the top inset. The list keeps its
        // layout bottom padding plus the bottom inset.
        int appBarBaseInset = getResources()
                .getDimensionPixelSize(R.dimen.app_topbar_height);
        SystemBarInsetsUtils.applyHeightInsets(toolbar, appBarBaseInset);
        int recyclerBaseBottom = poiRecyclerView == null ? 0 : poiRecyclerView.getPaddingBottom();
        SystemBarInsetsUtils.applyBottomPaddingInsets(poiRecyclerView, recyclerBaseBottom);
    }

    @RequiresPermission(allOf = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    public final void setLocationTracking(boolean isTracking) {
        if (isTracking) {
            locationEngine.removeLocationUpdates(this);
            LocationEngineRequest.Builder requestBuilder = new LocationEngineRequest.Builder(5000L);
            locationEngine.requestLocationUpdates(requestBuilder.build(), this, null);
            map.getLocationComponent().setLocationComponentEnabled(true);
        } else {
            locationEngine.removeLocationUpdates(this);
            map.getLocationComponent().setLocationComponentEnabled(false);
        }
    }

    @Override
    public void onSnapshotReady(Bitmap bitmap) {
        java.io.File file = new java.io.File(getCacheDir(), "location_" + System.currentTimeMillis() + ".jpg");
        String uri = ImageUtils.saveBitmapToFile(bitmap, file, Bitmap.CompressFormat.JPEG) ? file.getAbsolutePath() : null;
        if (uri != null) {
            selectedPoi.setSource(uri);
            selectedPoi.setWidth(String.valueOf(bitmap.getWidth()));
            selectedPoi.setHeight(String.valueOf(bitmap.getHeight()));
            selectedPoi.setFlag(getIntent().getStringExtra(PARAM_FLAG));
            EventBus.getDefault().post(selectedPoi);
            finish();
        } else {
            sendLocationBtn.setEnabled(true);
        }
    }

    @RequiresPermission(allOf = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    @UiThread
    public final void requestLocationPermission(boolean isRequest) {
        if (isRequest) {
            // Tracking starts only through the granted callback. The interceptor takes part in how
            // the request is handled.
            ZPermission.create(this)
                    .setInterceptor(new LocationPermissionInterceptor())
                    .setPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                    .setGrantedCallback(this::onPermissionGranted)
                    .execute();
        } else {
            setLocationTracking(false);
        }
    }

    public final void onPermissionGranted(List permissions) {
        setLocationTracking(true);
    }

    /**
     * Pairs startActivityForResult for the search screen with its result in onActivityResult.
     */
    final static int SEARCH_CODE = 1122;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (SEARCH_CODE == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                // Without a map the result is ignored. isInitialMove with waitCount 0 stops the
                // coming camera animation from firing a nearby lookup that would replace the list.
                // isRefreshing makes the one-item list's entry checked and selected.
                if (map != null) {
                    selectedPoi = (LocationPoiInfo.DataEntity) data.getSerializableExtra("mEntity");
                    LocationPoiInfo locationPoiInfo = (LocationPoiInfo) data.getSerializableExtra("locationPoiInfo");
                    isInitialMove = true;
                    isRefreshing = true;
                    waitCount = 0;
                    updatePoiList(locationPoiInfo, REFRESH_DATA_FLAG);
                    double latdde = selectedPoi.getLocation().getLat();
                    double longtde = selectedPoi.getLocation().getLng();
                    LatLng latlng = new LatLng(latdde, longtde);
                    CameraPosition position = new CameraPosition.Builder().target(latlng).zoom(map.getCameraPosition().zoom).build();
                    map.animateCamera(CameraUpdateFactory.newCameraPosition(position), 300);
                    autoCenter = false;
                    // An empty-keyword search around the chosen place, tagged addData, appends
                    // neighbours without changing the selection.
                    NetServerApi.getInstance().searchPoi(latdde, longtde, "SendLocationActivity.addData", "");
                }
            }
        }

    }

    @RequiresPermission(allOf = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_send_location:
                try {
                    // With an empty list, send does nothing. Disabling the button blocks a second
                    // send until the snapshot fails or the screen finishes.
                    if (mAdapter != null && mAdapter.getItemCount() > 0) {
                        view.setEnabled(false);
                        // When nothing was chosen, the first listed POI is used. updatePoiList has
                        // normally selected it already.
                        if (selectedPoi == null) {
                            selectedPoi = mAdapter.getPoiAt(0);
                        }
                        sendSelectedLocation();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case R.id.location_icon:
                if (map != null) {
                    // Requesting again restarts tracking, and the next fix re-centres the map and
                    // reloads POIs.
                    requestLocationPermission(true);
                }
                break;
            case R.id.ll_search_bar:
                Log.i("TAG", "onClick: search location");
                Intent intent = new Intent(this, SearchLocationPoiActivity.class);
                // currentlatlng may still be null here, and the search screen then searches around
                // 0,0.
                intent.putExtra("latlng", currentlatlng);
                startActivityForResult(intent, SEARCH_CODE);
                break;
        }
    }

    public final void sendSelectedLocation() {
        // A marker goes on the map point under the centre icon. map.snapshot is posted 250 ms later so
        // the marker can be drawn first.
        PointF pointF = new PointF(screenX, screenY);
        LatLng latLng = map.getProjection().fromScreenLocation(pointF);
        MarkerOptions markerOptions = new MarkerOptions().position(latLng);
        if (markerOptions != null) {
            map.addMarker(markerOptions);
        }
        iconView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The result comes back to onSnapshotReady, since this activity is the callback.
                map.snapshot(SendLocationActivity.this);
            }
        }, 250);
    }

    @RequiresPermission(allOf = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemBarInsetsUtils.makeWindowEdgeToEdge(this);

        setContentView(R.layout.activity_send_location);
        mapView = (TTMapView) findViewById(R.id.mapview);
        iconView = (ImageView) findViewById(R.id.icon);


        poiRecyclerView = (RecyclerView) findViewById(R.id.poiList);
        poiRecyclerView.setClipToPadding(false);
        sendLocationBtn = (TextView) findViewById(R.id.tv_send_location);

        RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.rl_send_location_nav);
        LinearLayout searchBtn = (LinearLayout) findViewById(R.id.ll_search_bar);

        RelativeLayout mapViewlayout = (RelativeLayout) findViewById(R.id.mapview_layout);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.location_icon).setOnClickListener(this);
        sendLocationBtn.setOnClickListener(this);
        searchBtn.setOnClickListener(this);
        EventBus.getDefault().register(this);
        if (StatusBarUtils.setStatusBarLightMode(this, true)) {
            StatusBarUtils.setStatusBarColor(this, Color.WHITE, 0);
        } else {
            StatusBarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), 70);
        }
        // This runs after poiRecyclerView is assigned because it reads the list's padding.
        applyTopInsets(titleLayout);
        mapView.onCreate(savedInstanceState);
        // Created before the map is ready because setLocationTracking, started from onMapReady,
        // uses it.
        locationEngine = new LocationEngineProxy<>(new AndroidLocationEngineImpl(this));
        mapView.setMapLoadingListener(new TTMapView.MapLoadingListener() {
            @Override
            public void onLoadingStarted() {

            }

            @Override
            public void onLoadingFinished(boolean isSuccess) {

            }
        });
        mapView.setMapReadyListener(this::onMapReady);// 初始化地图
        mapView.setMapRegionChangedListener(new TTMapView.MapRegionChangedListener() {
            @Override
            public void onCameraIdle() {
                // Nothing happens before the first fix, while screenPoint is null.
                if (map != null && screenPoint != null) {
                    PointF pointF = new PointF(screenX, screenY);
                    LatLng latLng = map.getProjection().fromScreenLocation(pointF);

                    if (isInitialMove) {
                        // After a search result, the first idle clears isInitialMove 1000 ms
                        // later. Idles inside that window are ignored.
                        if (waitCount == 0) {
                            iconView.postDelayed(() -> finishInitialMove(), 1000);
                            waitCount += 1;
                        }
                    } else {
                        double latdde = latLng.getLatitude();
                        double longtde = latLng.getLongitude();
                        // Debounce: two drags that end 500 ms apart cancel the first timer, so
                        // only one lookup runs, 1000 ms after the second stop.
                        if (timerTask != null) {
                            timerTask.cancel();
                        }
                        timerTask = new Timer();
                        timerTask.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // The setData tag makes the reply replace the list.
                                NetServerApi.getInstance().getNearbyPoi(latdde, longtde, "SendLocationActivity.setData");

                            }
                        }, 1000);
                    }
                }
            }

            @Override
            public void onUserGesture(boolean isUser) {

            }

            @Override
            public void onZoomChanged(double v, double v1) {

            }

            @Override
            public void onMoved() {

            }

            public final void finishInitialMove() {
                isInitialMove = false;
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        // The map view's pause and stop run before super, while start and resume run after super.
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        mapView.onStop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationEngine != null) {
            locationEngine.removeLocationUpdates(this);
        }
        // Balances the registration in onCreate.
        EventBus.getDefault().unregister(this);
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setPoiListAdapter(LocationPoiInfo info) {
        // setData replies replace the list and select the first entry. addData replies append and
        // keep the current selection. Other tags, such as the search screen's, are ignored.
        if (info.getType().equals("SendLocationActivity.setData")) {
            isRefreshing = true;
            updatePoiList(info, REFRESH_DATA_FLAG);
        } else if (info.getType().equals("SendLocationActivity.addData")) {
            isRefreshing = false;
            updatePoiList(info, ADD_DATA_FLAG);
        }
    }

    public final void updatePoiList(LocationPoiInfo info, String loadType) {
        try {
            // Empty data leaves selectedPoi as it was.
            if (isRefreshing) {
                if (info.getData().size() > 0) {
                    info.getData().get(0).setCheck(true);
                    selectedPoi = info.getData().get(0);
                }
            }
            // On the first call, info becomes the initial content whatever loadType is.
            if (mAdapter == null) {
                mAdapter = new LocationPoiAdapter(this, info);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
                poiRecyclerView.setLayoutManager(linearLayoutManager);
                poiRecyclerView.setAdapter(mAdapter);
                mAdapter.setItemClickListener(new LocationPoiAdapter.OnRecyclerViewItemClickListener() {
                    @Override
                    public void onItemClick(LocationPoiInfo.DataEntity entity, int position) {
                        try {
                            // Tapping an entry selects it and recentres the camera at the current
                            // zoom. With isInitialMove false, the idle that follows schedules a
                            // nearby lookup that replaces the list.
                            selectedPoi = entity;
                            double latitude = entity.getLocation().getLat();
                            double longitude = entity.getLocation().getLng();
                            LatLng latlng = new LatLng(latitude, longitude);
                            CameraPosition cameraPosition = new CameraPosition.Builder().target(latlng).zoom(map.getCameraPosition().zoom).build();
                            map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 300);
                            autoCenter = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                if (loadType.equals(REFRESH_DATA_FLAG)) {
                    mAdapter.setPoiInfo(info);
                } else if (loadType.equals(ADD_DATA_FLAG)) {
                    mAdapter.appendPoiInfo(info);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onSuccess(LocationEngineResult result) {
        // The camera jumps with no animation so the projection at once gives the fix's screen
        // point at zoom 16. That point becomes the pin position. Updates are removed after this
        // first fix so later fixes do not pull the map back.
        if (result != null) {
            Location lastLocation = result.getLastLocation();
            if (lastLocation != null) {
                currentlatlng = new LatLng(lastLocation);
                map.setCameraPosition(new CameraPosition.Builder()
                        .target(currentlatlng)
                        .zoom(16)
                        .build());
                screenPoint = map.getProjection().toScreenLocation(currentlatlng);
                screenX = screenPoint.x;
                screenY = screenPoint.y;
                iconView.setVisibility(View.VISIBLE);
                locationEngine.removeLocationUpdates(this);
                double latdde = currentlatlng.getLatitude();
                double longtde = currentlatlng.getLongitude();
                // An empty keyword tagged setData loads the POIs around the fix into a fresh list.
                NetServerApi.getInstance().searchPoi(latdde, longtde, "SendLocationActivity.setData", "");
            }
        }
    }

    @Override
    public void onFailure(@NonNull Exception exception) {

    }

    /**
     * Linear interpolation between two coordinates. With a start latitude of 10, an end of 20 and
     * fraction 0.25, the latitude is 10 + 10 × 0.25 = 12.5. The same result object is overwritten
     * and returned on every call.
     */
    public static class LatLngEvaluator implements TypeEvaluator<LatLng> {

        public final LatLng result = new LatLng();

        @Override
        public LatLng evaluate(float fraction, LatLng startValue, LatLng endValue) {
            result.setLatitude(startValue.getLatitude() + (endValue.getLatitude() - startValue.getLatitude()) * fraction);
            result.setLongitude(startValue.getLongitude() + (endValue.getLongitude() - startValue.getLongitude()) * fraction);
            return result;
        }
    }
}
