/*
 * Hosts a MapLibre map inside a FrameLayout and adds its own map settings, listeners, location
 * display and camera persistence around it. The constructor reads XML attributes and saved
 * preferences into MapLibreMapOptions, creates the inner CustomMapView and, when autoSync is set,
 * starts setupMap. setupMap leads to loadStyle and then onStyleLoaded, which registers camera and
 * click callbacks, styles the compass, builds the LocationAdapter and notifies the ready listener.
 * Camera callbacks update the debug zoom label and forward events to the region listener. After a
 * user gesture, LocationSaver writes the camera or the last pushed location to preferences, and
 * the constructor reads them back on the next start.
 */
package com.dralabex.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;
import androidx.annotation.UiThread;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dralabex.map.location.TTLocation;
import com.dralabex.sdk.util.LocaleHelper;
import com.dralabex.module.common.widget.UIUtil;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.location.LocationComponent;
import org.maplibre.android.location.LocationComponentActivationOptions;
import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.android.maps.MapLibreMapOptions;
import org.maplibre.android.maps.MapView;
import org.maplibre.android.maps.Style;
import org.maplibre.android.maps.widgets.CompassView;

public class TTMapView extends FrameLayout implements MapView.OnWillStartLoadingMapListener, MapView.OnDidFinishLoadingMapListener, MapView.OnDidFailLoadingMapListener, MapLibreMap.OnCameraMoveStartedListener, MapLibreMap.OnCameraMoveListener, MapLibreMap.OnMapClickListener, MapLibreMap.OnCameraIdleListener, MapView.OnDidFinishRenderingFrameListener, LifecycleObserver {

    public static final String TAG = "TTMapView";

    /**
     * MapView subclass that reports raw touch down and up events to touchListeners. The list is an
     * ArrayList, so a listener added twice is called twice.
     */
    public static class CustomMapView extends MapView {

        public List<MapTouchListener> touchListeners = new ArrayList<>();

        public CustomMapView(@NonNull Context context) {
            super(context);
        }

        public CustomMapView(@NonNull Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
        }

        public CustomMapView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        public CustomMapView(@NonNull Context context, @Nullable MapLibreMapOptions options) {
            super(context, options);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // super runs first so MapLibre still handles gestures. This method then returns true
            // for every action, so the view consumes every touch event it receives.
            super.onTouchEvent(event);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                for (MapTouchListener listener : touchListeners) {
                    listener.onTouchDown();
                }
                return true;
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                for (MapTouchListener listener : touchListeners) {
                    listener.onTouchUp();
                }
                return true;
            }
            return true;
        }
    }

    public interface MapTouchListener {
        void onTouchDown();

        void onTouchUp();
    }

    /**
     * Debounced writer of the camera state to preferences. It is created as a field initializer
     * with the no-argument Handler constructor, so it posts to the looper of the thread that
     * constructs the view.
     */
    public class LocationSaver extends Handler implements Runnable {
        public Location lastSavedLocation;

        public void scheduleSave() {
            // Cancels any save still pending before posting a new one. A burst of camera-idle
            // events within 2000 ms therefore results in a single write, 2000 ms after the last
            // event.
            removeCallbacksAndMessages(null);
            postDelayed(this, 2000);
        }

        @Override
        public void run() {
            if (getMap(TTMapView.this) != null) {
                // When following the user, the saved camera is the last pushed location at a fixed
                // zoom of 16 with no tilt or bearing. Otherwise the live camera is saved as it is.
                if (shouldFollowUserLocation(TTMapView.this)) {
                    Location lastLocation = getLastLocation();
                    // Skips the write when no location has been pushed yet or when it equals the
                    // one saved last time. The comparison uses Location.equals.
                    if (lastLocation != null && (lastSavedLocation == null || !lastSavedLocation.equals(lastLocation))) {
                        lastSavedLocation = lastLocation;
                        // Zoom, latitude and longitude are stored as strings because
                        // SharedPreferences has no double type. The constructor parses them back
                        // with Double.parseDouble.
                        DralabexMapBox.getPreferences().edit()
                                .putFloat(KEY_TILT, 0)
                                .putFloat(KEY_BEARING, 0)
                                .putString(KEY_ZOOM, "16.0")
                                .putString(KEY_LAT, lastLocation.getLatitude() + "")
                                .putString(KEY_LNG, lastLocation.getLongitude() + "")
                                .apply();
                    }
                } else {
                    CameraPosition cameraPosition = getMap(TTMapView.this).getCameraPosition();
                    DralabexMapBox.getPreferences().edit()
                            .putFloat(KEY_TILT, (float) cameraPosition.tilt)
                            .putFloat(KEY_BEARING, (float) cameraPosition.bearing)
                            .putString(KEY_ZOOM, cameraPosition.zoom + "")
                            .putString(KEY_LAT, cameraPosition.target.getLatitude() + "")
                            .putString(KEY_LNG, cameraPosition.target.getLongitude() + "")
                            .apply();
                }
            }
        }
    }


    /**
     * Static, so calling enableLocation on one view marks location as granted for every TTMapView
     * created afterwards.
     */
    public static boolean locationGranted = false;
    public FrameLayout flutterOverlayContainer;
    public CustomMapView mapView;
    public MapLibreMap map;
    /**
     * Static and shared by all instances. When it is set with testStyle, loadStyle adds the test/
     * segment to the local style URL.
     */
    public static Settings settings;
    public LocationAdapter locationAdapter;
    public static final String KEY_LAT = "ttmap_my_pos_lat";
    public static final String KEY_LNG = "ttmap_my_pos_lng";
    public static final String KEY_ZOOM = "ttmap_my_pos_zoom";
    public static final String KEY_TILT = "ttmap_my_pos_tilt";
    public static final String KEY_BEARING = "ttmap_my_pos_bearing";
    public static final String KEY_ROTATE = "ttmap_my_pos_rotate";
    public int compassLeftMargin;
    public int compassTopMargin;
    public boolean restoreCameraPosition;
    /**
     * Read from an XML attribute. LocationSaver uses it to choose between saving the pushed user
     * location and saving the current camera.
     */
    public boolean followUserLocationWhenReady;

    @IntDef({MODE_NORMAL, MODE_FOLLOW, MODE_NAVIGATE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface LocationTrackMode {
    }

    public static final int MODE_NORMAL = 0;
    public static final int MODE_FOLLOW = 1;
    public static final int MODE_NAVIGATE = 2;


    public String styleUrlPostfix;
    public MapRegionChangedListener regionChangedListener;
    public boolean onlineOnly;
    public String styleJsonPath;
    public boolean loadExtraIcon;
    /**
     * One saver per view. onDetachedFromWindow cancels its pending post so that no write happens
     * after detach.
     */
    public final LocationSaver locationSaver = new LocationSaver();
    public CompassView compassView;
    public boolean autoSync;
    public MapLoadingListener loadingListener;
    /**
     * True only while the current camera movement began from a gesture, as decided in
     * onCameraMoveStarted. onCameraIdle saves the position only in that case.
     */
    public boolean userMoving;

    public TextView zoomText;
    public ImageView amapLogo;
    public int amapLogoBottomMargin;
    public boolean autoChangeStylePostfix;

    /**
     * Camera seen on the previous onCameraMove. It lets a zoom change be told apart from a pan.
     */
    public CameraPosition lastCameraPosition;


    /**
     * Click handler of the debug zoom label. Each tap advances the MapLibre debug overlay options
     * by one step.
     */
    public final void onZoomTextClick(View v) {
        if (map != null) {
            map.cycleDebugOptions();
        }
    }

    /**
     * In debug mode the label is created on first use, centred vertically at the left edge in a
     * full-size RelativeLayout, and is reused afterwards. A zoom of 12.345 shows as "z: 12.3",
     * followed on a second line by the tile mode label. Debug mode needs map to be set; the
     * callers onStyleLoaded and onCameraMove both run after loadStyle has assigned it.
     */
    public final void updateZoomText() {
        if (MapConfig.isDebugMode()) {
            if (zoomText == null) {
                zoomText = new TextView(getContext());
                zoomText.setOnClickListener(this::onZoomTextClick);
                RelativeLayout container = new RelativeLayout(getContext());
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.leftMargin = UIUtil.dip2px(getContext(), 8);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                container.addView(zoomText, params);
                addView(container, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            }
            if (zoomText.getVisibility() != View.VISIBLE) {
                zoomText.setVisibility(View.VISIBLE);
            }
            String zoomTextStr = "z: " + String.format("%.1f", map.getCameraPosition().zoom);
            zoomTextStr += "\n" + MapConfig.getTileModeLabel();
            zoomText.setText(zoomTextStr);
        } else if (zoomText != null) {
            if (zoomText.getVisibility() != View.GONE) {
                zoomText.setVisibility(View.GONE);
            }
        }
    }

    public MapCommonInterface mapInterface;

    /**
     * Creates the logo lazily, anchored bottom-left, with its bottom margin taken from the
     * amap_logo_bottom_margin attribute in dp. The listener is called on every call, even when
     * visibility did not change.
     */
    private void setAMapLogoVisibility(boolean visible) {
        if (visible) {
            if (amapLogo == null) {
                amapLogo = new ImageView(getContext());
                amapLogo.setImageResource(R.drawable.amap_logo);
                RelativeLayout container = new RelativeLayout(getContext());
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.leftMargin = UIUtil.dip2px(getContext(), 8);
                params.bottomMargin = UIUtil.dip2px(getContext(), amapLogoBottomMargin);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                container.addView(amapLogo, params);
                addView(container, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            }
            amapLogo.setVisibility(VISIBLE);
        } else {
            if (amapLogo != null) {
                amapLogo.setVisibility(GONE);
            }
        }
        if (logoVisibleListener != null) {
            logoVisibleListener.onLogoVisibilityChanged(visible);
        }
    }

    public OnAmapLogoVisibleChangedListener logoVisibleListener;

    /**
     * The logo is shown when zoom is below 9, or when zoom is 9 or more and the screen centre is
     * in mainland China. Zoom 5 shows it anywhere; zoom 12 outside the mainland hides it. With no
     * mapInterface set, it stays hidden.
     */
    public final void updateAmapLogo() {
        boolean amapLogoVisible = false;
        if (mapInterface != null) {
            if (mapInterface.getZoom() >= 9 && mapInterface.isScreenCenterInChinaMainland()
                    || mapInterface.getZoom() < 9)
                amapLogoVisible = true;
        }
        setAMapLogoVisibility(amapLogoVisible);
    }

    public void removeTouchListener(MapTouchListener listener) {
        mapView.touchListeners.remove(listener);
    }

    public void addTouchListener(MapTouchListener listener) {
        mapView.touchListeners.add(listener);
    }

    @Override
    public void onDidFinishRenderingFrame(boolean fully, double decodingTime, double renderingTime) {
        if (renderingFrameListener != null) {
            renderingFrameListener.onDidFinishRenderingFrame(fully, decodingTime, renderingTime);
        }
    }

    public void setClickListener(MapLibreMap.OnMapClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public CompassView getCompassView() {
        return compassView;
    }

    public interface MapLoadingListener {

        void onLoadingStarted();

        void onLoadingFinished(boolean success);
    }

    public interface MapRegionChangedListener {

        void onMoved();

        void onUserGesture(boolean gesture);

        void onZoomChanged(double fromZoom, double toZoom);

        void onCameraIdle();
    }


    public static class Settings {
        public final boolean testStyle;

        public Settings(boolean testStyle) {
            this.testStyle = testStyle;
        }

    }

    public void setOnDidFinishRenderingFrameListener(MapView.OnDidFinishRenderingFrameListener listener) {
        renderingFrameListener = listener;
    }

    public static boolean shouldFollowUserLocation(TTMapView ttMapView) {
        return ttMapView.followUserLocationWhenReady;
    }

    public static MapLibreMap getMap(TTMapView ttMapView) {
        return ttMapView.map;
    }

    public static class LocationAdapter {
        public final LocationComponent locationComponent;
        public Location lastLocation;

        /**
         * Returns null unless the map exists, its style has loaded and permission has been
         * granted. Callers therefore retry later: enableLocation does so now, and onStyleLoaded
         * does so once the style exists.
         */
        public static LocationAdapter create(Context context, MapLibreMap mapLibreMap, boolean granted) {
            if (mapLibreMap != null && mapLibreMap.getStyle() != null && granted) {
                return new LocationAdapter(context, mapLibreMap);
            } else {
                return null;
            }
        }

        @Nullable
        public Location getLastLocation2() {
            return lastLocation;
        }

        /**
         * Activates the component with no location engine and the default engine turned off.
         * Positions appear only when code pushes them through updateLocation.
         */
        public LocationAdapter(Context context, MapLibreMap mapLibreMap) {
            locationComponent = mapLibreMap.getLocationComponent();
            LocationComponentActivationOptions.Builder builder = new LocationComponentActivationOptions.Builder(context, mapLibreMap.getStyle());
            builder.locationEngine(null).useDefaultLocationEngine(false).styleRes(R.style.normal_mapbox_LocationLayer);
            locationComponent.activateLocationComponent(builder.build());
            locationComponent.setLocationEngine(null);
            locationComponent.setLocationComponentEnabled(true);
            locationComponent.setRenderMode(4);
        }

        public void setComponentEnabled(boolean enabled) {
            // Calls MapLibre only when the requested state differs from the current one. Repeated
            // calls with the same value do nothing.
            if (enabled != locationComponent.isLocationComponentEnabled()) {
                locationComponent.setLocationComponentEnabled(enabled);
            }
        }

        /**
         * FOLLOW and NAVIGATE apply the same style and render mode. NORMAL returns to the style
         * and render mode set at activation. Any other value leaves the component unchanged.
         */
        public void setMode(Context context, @LocationTrackMode int mode) {
            switch (mode) {
                case MODE_FOLLOW: {
                    locationComponent.applyStyle(context, R.style.nav_mapbox_LocationLayer);
                    locationComponent.setRenderMode(8);
                    break;
                }
                case MODE_NAVIGATE: {
                    locationComponent.applyStyle(context, R.style.nav_mapbox_LocationLayer);
                    locationComponent.setRenderMode(8);
                    break;
                }
                case MODE_NORMAL: {
                    locationComponent.applyStyle(context, R.style.normal_mapbox_LocationLayer);
                    locationComponent.setRenderMode(4);
                    break;
                }
            }
        }

        public void updateLocation(Location location) {
            try {
                // Wraps any plain Location in a TTLocation. A null location is passed on as it is.
                if (location != null && !(location instanceof TTLocation)) {
                    location = new TTLocation(location);
                }
                locationComponent.forceLocationUpdate(location);
                // Assigned only after forceLocationUpdate returns. If the update throws, the
                // exception is printed and lastLocation keeps its previous value.
                lastLocation = location;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Treats the incoming bearing as radians and rewrites it in degrees before pushing it. For
         * example, 1.5708 becomes about 90.0. The caller's Location object is modified.
         */
        public void applyBearingLocation(Location location) {
            location.setBearing((float) Math.toDegrees(location.getBearing()));
            updateLocation(location);
        }
    }

    public MapView.OnDidFinishRenderingFrameListener renderingFrameListener;
    public MapReadyListener mapReadyListener;

    public interface MapReadyListener {
        void onMapReady(MapLibreMap map);
    }

    /**
     * map is assigned at the start of loadStyle, before the style loads. A listener set after that
     * point is called at once, and it is called again from onStyleLoaded if the style has not
     * loaded yet.
     */
    public void setMapReadyListener(MapReadyListener listener) {
        mapReadyListener = listener;
        if (map != null) {
            mapReadyListener.onMapReady(map);
        }
    }


    public void setLocationMode(@LocationTrackMode int mode) {
        if (locationAdapter != null) {
            locationAdapter.setMode(getContext(), mode);
        }
    }

    /**
     * Marks permission as granted for all instances. If the style has not loaded yet, create
     * returns null and the adapter is built later in onStyleLoaded.
     */
    @RequiresPermission(anyOf = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"})
    public void enableLocation() {
        locationGranted = true;
        if (locationAdapter == null) {
            locationAdapter = LocationAdapter.create(getContext(), map, locationGranted);
        }
    }

    public void setMapLoadingListener(MapLoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    public interface OnAmapLogoVisibleChangedListener {
        void onLogoVisibilityChanged(boolean visible);
    }

    public void setMapRegionChangedListener(MapRegionChangedListener listener) {
        this.regionChangedListener = listener;
    }

    public void setOnAmapLogoVisibleChangedListener(OnAmapLogoVisibleChangedListener listener) {
        this.logoVisibleListener = listener;
    }

    public void setMapInterface(MapCommonInterface mapInterface) {
        this.mapInterface = mapInterface;
    }

    public TTMapView(@NonNull Context context) {
        this(context, null);
    }

    public TTMapView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TTMapView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes must all be read before recycle. The compass and logo margins are later
        // converted through UIUtil.dip2px.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TTMapView);
        // Defaults apply when an attribute is absent: compass margins of 11 and 60 dp, zoom limits
        // of 1 to 19, and autoSync and loadExtraIcon both on.
        boolean mapTop = a.getBoolean(R.styleable.TTMapView_map_top, false);
        boolean compassEnable = a.getBoolean(R.styleable.TTMapView_compass_enable, true);
        compassLeftMargin = a.getInt(R.styleable.TTMapView_compass_left_margin, 11);
        compassTopMargin = a.getInt(R.styleable.TTMapView_compass_top_margin, 60);
        restoreCameraPosition = a.getBoolean(R.styleable.TTMapView_restore_camera_position, false);
        followUserLocationWhenReady = a.getBoolean(R.styleable.TTMapView_follow_user_location_when_ready, false);
        styleUrlPostfix = a.getString(R.styleable.TTMapView_style_url_postfix);
        int minZoom = a.getInt(R.styleable.TTMapView_min_zoom, 1);
        int maxZoom = a.getInt(R.styleable.TTMapView_max_zoom, 19);
        onlineOnly = a.getBoolean(R.styleable.TTMapView_only_online, false);
        styleJsonPath = a.getString(R.styleable.TTMapView_style_json_path);
        loadExtraIcon = a.getBoolean(R.styleable.TTMapView_load_extra_icon, true);
        autoSync = a.getBoolean(R.styleable.TTMapView_auto_sync, true);
        amapLogoBottomMargin = a.getInt(R.styleable.TTMapView_amap_logo_bottom_margin, 10);
        autoChangeStylePostfix = a.getBoolean(R.styleable.TTMapView_auto_change_style_postfix, false);
        a.recycle();
        MapLibreMapOptions options = new MapLibreMapOptions();
        // Tilt and rotate gestures are both controlled by the single KEY_ROTATE preference, which
        // is off by default. MapLibre's own logo and attribution are disabled.
        options.textureMode(false)
                .foregroundLoadColor(getResources().getColor(R.color.map_foregroundload_color))
                .debugActive(false)
                .minZoomPreference(minZoom)
                .maxZoomPreference(maxZoom)
                .tiltGesturesEnabled(DralabexMapBox.getPreferences().getBoolean(KEY_ROTATE, false))
                .rotateGesturesEnabled(DralabexMapBox.getPreferences().getBoolean(KEY_ROTATE, false))
                .logoEnabled(false)
                .compassEnabled(compassEnable)
                .attributionEnabled(false)
                .renderSurfaceOnTop(mapTop);
        // Restores the camera saved by LocationSaver. When nothing has been saved, it falls back
        // to zoom 3 and fixed default coordinates.
        if (restoreCameraPosition) {
            float tilt = DralabexMapBox.getPreferences().getFloat(KEY_TILT, 0);
            float bearing = DralabexMapBox.getPreferences().getFloat(KEY_BEARING, 0);
            double zoom = Double.parseDouble(DralabexMapBox.getPreferences().getString(KEY_ZOOM, "3"));
            double lat = Double.parseDouble(DralabexMapBox.getPreferences().getString(KEY_LAT, "22.3144481"));
            double lng = Double.parseDouble(DralabexMapBox.getPreferences().getString(KEY_LNG, "114.1831872"));
            options.camera(new CameraPosition.Builder()
                    .tilt(tilt)
                    .bearing(bearing)
                    .zoom(zoom)
                    .target(new LatLng(lat, lng))
                    .build());
        }
        mapView = new CustomMapView(getContext(), options);
        mapView.addOnWillStartLoadingMapListener(this);
        mapView.addOnDidFinishLoadingMapListener(this);
        mapView.addOnDidFailLoadingMapListener(this);
        mapView.addOnDidFinishRenderingFrameListener(this);
        // With autoSync off, the map and style do not load until the host calls setupMap itself.
        if (autoSync) {
            setupMap(context);
        }
        addView(mapView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Added after mapView, so the overlay container is drawn above the map and covers the same
        // area.
        flutterOverlayContainer = new FrameLayout(context);
        addView(flutterOverlayContainer, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public CustomMapView getMapView() {
        return mapView;
    }

    public MapLibreMap.OnMapClickListener clickListener;

    @Override
    public boolean onMapClick(@NonNull LatLng point) {
        if (clickListener != null) {
            // Returns the delegate's result. false leaves the click unconsumed, so other MapLibre
            // click listeners still receive it.
            return clickListener.onMapClick(point);
        }
        return false;
    }

    /**
     * Chooses the style source by priority: an explicit JSON path first, then the bundled asset
     * for the current locale when onlineOnly is set, otherwise a fixed local HTTP style URL.
     */
    public final void loadStyle(Context context, MapLibreMap mapLibreMap) {
        this.map = mapLibreMap;
        String stylePath;
        Log.d(TAG, "stylePath" + "  " + styleJsonPath);
        if (!TextUtils.isEmpty(styleJsonPath)) {
            stylePath = styleJsonPath;
            if (autoChangeStylePostfix) {
                String mapType = PreferenceManager.getDefaultSharedPreferences(context).getString("map_style_type", "amap");
                switch (mapType) {
                    case "tdt":
                        stylePath = stylePath.replace(".json", "_tdt.json");
                        break;
                }
            }
        } else if (onlineOnly) {
            if (LocaleHelper.isChinese(context)) {
                stylePath = "asset://mapbox_style_zh.json";
            } else {
                stylePath = "asset://mapbox_style_en.json";
            }
        } else {
            String url;
            if (settings != null && settings.testStyle) {
                url = "http://127.0.0.1:8102/style/" + "test/";
            } else {
                url = "http://127.0.0.1:8102/style/";
            }
            // The postfix is appended without a separator, so it must carry its own path segment
            // if one is needed.
            if (!TextUtils.isEmpty(styleUrlPostfix)) {
                url += styleUrlPostfix;
            }
            stylePath = url;
        }
        Log.d(TAG, "stylePath" + " url " + stylePath);
        // onStyleLoaded runs only after the style has finished loading. Everything that needs a
        // Style waits for this callback.
        mapLibreMap.setStyle(stylePath, style -> onStyleLoaded(mapLibreMap, context, style));
    }

    public final void onStyleLoaded(MapLibreMap mapLibreMap, Context context, Style style) {
        // Retries creating the adapter. An enableLocation call made before the style existed got
        // null from create.
        if (locationAdapter == null) {
            locationAdapter = LocationAdapter.create(getContext(), map, locationGranted);
        }
        // The view registers as its own camera and click listener only once a style has loaded.
        map.addOnMapClickListener(TTMapView.this);
        map.addOnCameraMoveStartedListener(TTMapView.this);
        map.addOnCameraMoveListener(TTMapView.this);
        map.addOnCameraIdleListener(TTMapView.this);
        {
            mapLibreMap.getUiSettings().setCompassGravity(Gravity.TOP | Gravity.LEFT);
            mapLibreMap.getUiSettings().setCompassMargins(UIUtil.dip2px(context, compassLeftMargin), UIUtil.dip2px(context, compassTopMargin), 0, 0);
            mapLibreMap.getUiSettings().setCompassImage(context.getResources().getDrawable(R.drawable.ttmap_compass_icon));
            // Finds the CompassView among mapView's children by type and forces it to 33 dp
            // square. The search stops at the first match.
            for (int i = 0; i < mapView.getChildCount(); i++) {
                View childAt = mapView.getChildAt(i);
                if (childAt instanceof CompassView) {
                    compassView = (CompassView) childAt;
                    ViewGroup.LayoutParams p = compassView.getLayoutParams();
                    p.height = p.width = UIUtil.dip2px(33);
                    break;
                }
            }
        }
        if (mapReadyListener != null) {
            mapReadyListener.onMapReady(map);
        }
        if (loadExtraIcon) {
            loadExtraIcons();
        }
        // Fills in or hides the debug label as soon as the map is ready, before any camera move.
        updateZoomText();
    }


    public final void loadExtraIcons() {
        try {
            Context context = mapView.getContext();
            // Lists every file in the asset folder. Each is decoded as a bitmap by Glide and
            // registered in the style under its name without the extension, so "bus.webp" becomes
            // image "bus".
            String[] files = context.getAssets().list("ttplay-icon-webp");
            for (String file : Objects.requireNonNull(files)) {
                Glide.with(context).asBitmap().load(Uri.parse("file:///android_asset/ttplay-icon-webp/" + file)).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // Glide delivers results asynchronously, so the view may have detached or
                        // the style may be gone by then. In either case the bitmap is dropped.
                        if (isAttachedToWindow() && getMap(TTMapView.this) != null && getMap(TTMapView.this).getStyle() != null) {
                            getMap(TTMapView.this).getStyle().addImage(file.substring(0, file.lastIndexOf('.')), resource);
                        }
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "loadExtraIconsAsync ex:", e);
        }

    }

    /**
     * Not a lifecycle observer method, so the host has to forward onCreate, onLowMemory and
     * onSaveInstanceState itself.
     */
    @UiThread
    public void onCreate(@Nullable Bundle savedInstanceState) {
        mapView.onCreate(savedInstanceState);
    }

    @Override
    public void onWillStartLoadingMap() {
        if (loadingListener != null) {
            loadingListener.onLoadingStarted();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removes the listener before adding it so that a detach and re-attach does not register
        // it twice. It is added only once the style exists, the same state in which onStyleLoaded
        // registers it.
        if (map != null && map.getStyle() != null) {
            map.removeOnMapClickListener(this);
            map.addOnMapClickListener(this);
        }
    }


    @Override
    public void onCameraIdle() {
        if (regionChangedListener != null) {
            regionChangedListener.onCameraIdle();
        }
        // Saves the camera only after a movement that started from a gesture, and only for views
        // that restore their position.
        if (userMoving) {
            if (restoreCameraPosition) {
                locationSaver.scheduleSave();
            }
        }
    }

    @Override
    public void onCameraMove() {
        CameraPosition position = map.getCameraPosition();
        if (regionChangedListener != null) {
            regionChangedListener.onMoved();
            // Reports a zoom change only when zoom actually differs. A move from 10.0 to 10.5
            // calls onZoomChanged(10.0, 10.5), a pure pan calls only onMoved, and the first move
            // reports 1 as the starting zoom.
            if (lastCameraPosition == null || lastCameraPosition.zoom != position.zoom) {
                regionChangedListener.onZoomChanged(lastCameraPosition == null ? 1 : lastCameraPosition.zoom, position.zoom);
            }
        }
        // Updated even when no listener is set, so that a listener added later sees correct zoom
        // changes.
        lastCameraPosition = position;
        updateZoomText();
    }

    @Override
    public void onCameraMoveStarted(int reason) {
        // Any reason other than a gesture, such as an animation started by code, clears the flag.
        // The following idle then does not save the camera.
        userMoving = reason == MapLibreMap.OnCameraMoveStartedListener.REASON_API_GESTURE;
        if (regionChangedListener != null) {
            regionChangedListener.onUserGesture(userMoving);
        }
    }

    /**
     * The lifecycle annotations let the view be registered as an observer so that MapLibre's
     * lifecycle follows the host.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        mapView.onDestroy();
    }

    @Override
    public void onDetachedFromWindow() {
        if (map != null) {
            map.removeOnMapClickListener(this);
        }
        // Drops a pending camera save so that the handler does not run after the view has left the
        // window.
        locationSaver.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        mapView.onPause();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        mapView.onResume();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    @SuppressLint("MissingPermission")
    public void onStart() {
        mapView.onStart();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        mapView.onStop();
    }

    @Override
    public void onDidFinishLoadingMap() {
        if (loadingListener != null) {
            loadingListener.onLoadingFinished(true);
        }
    }

    @UiThread
    public void onLowMemory() {
        mapView.onLowMemory();
    }


    @UiThread
    public void onSaveInstanceState(@NonNull Bundle outState) {
        mapView.onSaveInstanceState(outState);
    }


    /**
     * Loading is asynchronous: getMapAsync hands the map to loadStyle, and loadStyle later
     * triggers onStyleLoaded.
     */
    public void setupMap(Context context) {
        mapView.getMapAsync(map -> loadStyle(context, map));
    }

    @Override
    public void onDidFailLoadingMap(String errorMessage) {
        Log.e(TAG, "fail loading map:" + errorMessage);
        if (loadingListener != null) {
            loadingListener.onLoadingFinished(false);
        }
    }

    @Nullable
    public Location getLastLocation() {
        if (locationAdapter != null) {
            return locationAdapter.getLastLocation2();
        } else {
            return null;
        }
    }

    public FrameLayout getFlutterOverlayContainer() {
        return flutterOverlayContainer;
    }

    /**
     * The wrapping here repeats the one in updateLocation. Without an adapter, because permission
     * is missing or the style has not loaded, the location is discarded.
     */
    public void pushLocation(Location location) {
        if (location != null && !(location instanceof TTLocation)) {
            location = new TTLocation(location);
        }
        if (locationAdapter != null) {
            locationAdapter.updateLocation(location);
        }
    }

    /**
     * Without an adapter the call does nothing and the bearing is left unconverted.
     */
    public void pushBearingLocation(Location location) {
        if (locationAdapter != null) {
            locationAdapter.applyBearingLocation(location);
        }
    }

    public void setLocationComponentEnabled(boolean enabled) {
        if (locationAdapter != null) {
            locationAdapter.setComponentEnabled(enabled);
        }
    }

    /**
     * Debug flag and tile mode kept in the map preferences.
     */
    public static class MapConfig {
        public static final String DEBUG_KEY = "MapConfig_KEY_MAP_DEBUG";
        public static final String TILE_MODE_KEY = "MapConfig_KEY_TILE_MODE";
        public static final int TILE_MODE_AUTO = 0;
        public static final int TILE_MODE_OFFLINE = 1;
        public static final int TILE_MODE_ONLINE = 2;

        /**
         * Each accessor reads the preferences again on every call, so changes take effect on the
         * next zoom label update without a restart.
         */
        public static boolean isDebugMode() {
            return DralabexMapBox.getPreferences().getBoolean(DEBUG_KEY, false);
        }

        public static void setDebugMode(boolean enable) {
            DralabexMapBox.getPreferences().edit().putBoolean(DEBUG_KEY, enable).apply();
        }

        public static int getTileMode() {
            return DralabexMapBox.getPreferences().getInt(TILE_MODE_KEY, TILE_MODE_AUTO);
        }

        public static void cycleTileMode() {
            // Steps through the three modes in order, wrapping around: auto (0) becomes offline
            // (1), offline becomes online (2), and online becomes auto again.
            DralabexMapBox.getPreferences().edit().putInt(TILE_MODE_KEY, (getTileMode() + 1) % 3).apply();
        }

        /**
         * Returns a fixed label for each of the three modes, and an empty string for any other
         * stored value.
         */
        public static String getTileModeLabel() {
            switch (getTileMode()) {
                case TILE_MODE_AUTO:
                    return "在线+离线";
                case TILE_MODE_ONLINE:
                    return "强制在线";
                case TILE_MODE_OFFLINE:
                    return "强制离线";
            }
            return "";
        }
    }

}
