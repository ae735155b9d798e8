/*
 * Shows one location on a map with a pin and an address label. The LocationData extra is read in
 * onBeforSetContentView, and without it onCreate leaves at once. onCreate forwards lifecycle to
 * the map view and sets two listeners: the ready listener stores the MapLibreMap, and the loading
 * listener switches between a loading overlay, the map and a network error view. When loading
 * succeeds, the UI settings are applied, the camera moves to the location, and a marker is added
 * and selected so its label opens. Then the map is revealed. Most methods that use mapLibreMap
 * return early while it is null.
 */
package com.zentaFen.feature.location;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dralabex.sdk.TTMapView;
import com.zentaFen.R;
import com.zentaFen.common.base.BaseAppActivity;
import com.zentaFen.util.AppUtils;
import com.calneno.common.util.NetworkUtils;

import org.maplibre.android.annotations.Icon;
import org.maplibre.android.annotations.IconFactory;
import org.maplibre.android.annotations.Marker;
import org.maplibre.android.annotations.MarkerOptions;
import org.maplibre.android.camera.CameraUpdateFactory;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.android.maps.UiSettings;

/**
 * 查看用车位置
 *
 */
public class ShowLocationActivity extends BaseAppActivity implements TTMapView.MapLoadingListener {

    private static final String PARAM_DATA = "param_data";

    /**
     * Null when the extra is absent; onCreate then closes the screen before any view is set up.
     */
    public LocationData locationData;
    public TTMapView mapView;
    public ViewGroup loadingLayout;
    public View netErrorView;
    /**
     * Set only through setMapInstance from the map ready listener, so it is null until that
     * listener fires.
     */
    public MapLibreMap mapLibreMap;

    public static Intent createIntent(Context context, @NonNull LocationData data) {
        Intent intent = new Intent(context, ShowLocationActivity.class);
        intent.putExtra(PARAM_DATA, data);
        return intent;
    }

    /**
     * Acts only when there is no network, by showing the error view; with a network, the map
     * view's own loading callbacks decide what is shown.
     */
    private void checkNetworkAndLoad() {
        boolean isNetAvailable = NetworkUtils.isNetworkAvailable();
        if (!isNetAvailable) {
            showNetworkError();
        }
    }

    private void showNetworkError() {
        if (netErrorView == null) {
            // The stub is inflated once and the result cached, because a ViewStub that has already
            // replaced itself in the layout cannot be inflated again.
            netErrorView = ((ViewStub) findViewById(R.id.netErrorLayout)).inflate();
        }
        netErrorView.setVisibility(View.VISIBLE);
        // The retry button is hidden, so this error view offers no way to reload.
        findViewById(R.id.tv_retry).setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        mapView.setVisibility(View.GONE);
    }

    private void showMapView() {
        mapView.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        if (netErrorView != null) {
            netErrorView.setVisibility(View.GONE);
        }
    }

    private void showLoadingView() {
        loadingLayout.setVisibility(View.VISIBLE);
        // The map view stays visible under the loading overlay; showMapView later hides only the
        // overlay.
        mapView.setVisibility(View.VISIBLE);
        if (netErrorView != null) {
            netErrorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadingFinished(boolean mapIsReady) {
        // On success the order matters: settings first, then moveCameraTo, which also installs the
        // label adapter and adds the marker, and the map is shown last. On failure the network
        // error view replaces everything.
        if (mapIsReady) {
            configureMapUiSettings();
            moveCameraTo(locationData.latitude, locationData.longitude);
            showMapView();
        } else {
            showNetworkError();
        }
    }

    @Override
    public void onLoadingStarted() {
        showLoadingView();
    }

    /**
     * Places the pin at locationData's coordinates and selects it, which opens the info window
     * built by createMarkerInfoView when an address exists.
     */
    public final void addLocationMarker() {
        if (mapLibreMap == null) {
            return;
        }
        Icon buyMarkerNail = IconFactory.getInstance(this)
                .fromResource(R.drawable.landmark_choose_map_nail_select);
        MarkerOptions markerOptions = new MarkerOptions().icon(buyMarkerNail)
                .position(new LatLng(locationData.latitude, locationData.longitude));
        Marker buyMarker = mapLibreMap.addMarker(markerOptions);
        showMarker(buyMarker);
    }

    public final View createMarkerLabelView(String markerName, Marker marker) {
        // Returns null, so no label view, when the address is empty, the marker is missing or the
        // map is not ready.
        if (TextUtils.isEmpty(markerName) || marker == null || mapLibreMap == null) {
            return null; // Empty view, no message no marker
        }

        ViewGroup markerLabelView = (ViewGroup) View.inflate(this,
                R.layout.activity_landmark_choose_map_marker_label, null);
        ((TextView) markerLabelView.findViewById(R.id.tv_label_name))
                .setText(markerName);
        // The close icon deselects the marker, which closes this label but keeps the pin.
        markerLabelView.findViewById(R.id.iv_label_close)
                .setOnClickListener((view) -> onMarkerLabelClosed(marker, view));

        return markerLabelView;
    }

    public final void moveCameraTo(double latitude, double longitude) {
        if (mapLibreMap == null) {
            return;
        }
        LatLng latLng = new LatLng(latitude, longitude);
        mapLibreMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        // The label adapter is installed only for a non-empty address and before the marker is
        // added, so the selection in addLocationMarker already uses it. With an empty address the
        // pin is still added and selected.
        if (!TextUtils.isEmpty(locationData.address)) {
            mapLibreMap.setInfoWindowAdapter(this::createMarkerInfoView);
        }
        addLocationMarker();
    }

    public final void configureMapUiSettings() {
        if (mapLibreMap != null) {
            UiSettings uiSettings = mapLibreMap.getUiSettings();
            if (uiSettings != null) {
                // Hides attribution, compass and logo, and allows panning but not rotation or
                // tilt; zoom settings are left unchanged.
                uiSettings.setAttributionEnabled(false);
                uiSettings.setCompassEnabled(false);
                uiSettings.setLogoEnabled(false);
                uiSettings.setRotateGesturesEnabled(false);
                uiSettings.setScrollGesturesEnabled(true);
                uiSettings.setTiltGesturesEnabled(false);
            }
        }
    }

    public final void onMarkerLabelClosed(Marker marker, View view) {
        mapLibreMap.deselectMarker(marker);
    }

    public final View createMarkerInfoView(Marker marker) {
        // The label text is always the location's address, whichever marker is passed.
        String markerName = locationData.address;
        return createMarkerLabelView(markerName, marker);
    }

    public final void setMapInstance(MapLibreMap mapLibreMap) {
        this.mapLibreMap = mapLibreMap;
    }

    public final void showMarker(Marker marker) {
        if (mapLibreMap == null || marker == null) {
            return;
        }
        mapLibreMap.selectMarker(marker);
    }

    @Override
    public void onBeforSetContentView() {
        super.onBeforSetContentView();
        Intent intent = getIntent();
        if (intent.hasExtra(PARAM_DATA)) {
            locationData = (LocationData) intent.getSerializableExtra(PARAM_DATA);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Only the back icon is handled here; other clicks, including the top bar's right button
        // registered in onCreate, reach only the base class.
        if (view.getId() == R.id.iv_back) {
            onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Leaving before setContentView means mapView is never assigned, which is why each
        // lifecycle forward below checks it for null.
        if (locationData == null) {
            onBackPressed();
            return;
        }
        setContentView(R.layout.activity_show_location);
        AppUtils.setupStatusBar(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_topbar_right).setOnClickListener(this);
        loadingLayout = (ViewGroup) findViewById(R.id.loadingLayout);
        mapView = findViewById(R.id.mv_map);
        // The map view needs the saved state here and the lifecycle calls forwarded below.
        mapView.onCreate(savedInstanceState);
        mapView.setMapLoadingListener(this);
        mapView.setMapReadyListener(this::setMapInstance);
        checkNetworkAndLoad();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null)
            mapView.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null)
            mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mapView != null)
            mapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null)
            mapView.onResume();
    }

    @Override
    public void onPause() {
        // Pause, stop and destroy reach the map view before super, mirroring start and resume,
        // which run after super.
        if (mapView != null)
            mapView.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        if (mapView != null)
            mapView.onStop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (mapView != null)
            mapView.onDestroy();
        super.onDestroy();
    }
}
