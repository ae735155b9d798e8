/*
 * Sets out a map facade for callers on the UI thread: camera moves, screen and coordinate
 * conversion, queries for rendered features, pin markers, layer visibility toggles and listener
 * registration. MapCommonInterfaceImp implements it on top of one MapLibreMap and its current
 * style. Pins are keyed by their exact coordinates, so a pin can only be removed with the same lat
 * and lng it was added with.
 */
package com.dralabex.sdk;

import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import java.util.List;

import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.geometry.VisibleRegion;
import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.android.style.layers.Layer;
import org.maplibre.geojson.Feature;

@UiThread
public interface MapCommonInterface {
    void addCameraIdleListener(MapLibreMap.OnCameraIdleListener listener);
    /**
     * The implementation always returns true.
     */
    boolean addCameraMoveListener(MapLibreMap.OnCameraMoveListener listener);
    void addCameraMoveStartListener(MapLibreMap.OnCameraMoveStartedListener listener);
    void addCustomInfoWindowAdapter(MapLibreMap.InfoWindowAdapter infoWindowAdapter);
    void addOnMapClickListener(MapLibreMap.OnMapClickListener listener);
    void addOnMapLongClickListener(MapLibreMap.OnMapLongClickListener listener);
    void addOnMarkerClickListener(MapLibreMap.OnMarkerClickListener listener);

    /**
     * One pin is made per distinct lat/lng pair, and calling again with the same pair reuses that
     * pin.
     */
    void addPinMarker(double lat, double lng);
    void clearPinMarker();

    void flyTo(double lat, double lng);
    void flyTo(List<LatLng> positions, int left, int top, int right, int bottom);
    void flyTo(double lat, double lng, double zoom);

    /**
     * Offsets are screen pixels. The target ends up shown that far from the screen centre, in the
     * opposite direction.
     */
    void flyWithOffset(double latitude, double longitude, double zoom, float offsetX, float offsetY, MapLibreMap.CancelableCallback cancelableCallback);

    LatLng fromScreenPoint(PointF screenPoint);

    List<Layer> getAllLayers();

    CameraPosition getCameraPosition();

    /**
     * Returns {latitude, longitude} of the camera target.
     */
    double[] getCurrentMapCenterPosition();

    VisibleRegion getCurrentVisibleRegion();

    /**
     * Only layers from styleLayerList whose id starts with layerIdPrefix are queried.
     */
    List<Feature> getFeaturesAtPointSpeLayer(List<Layer> styleLayerList, LatLng latLng, String layerIdPrefix);

    List<Feature> getFeaturesAtPosition(List<Layer> styleLayerList, LatLng latLng);

    List<Feature> getFeaturesAtPosition(LatLng latLng);

    /**
     * Returns null, not an empty list, when no style layer matches a label prefix.
     */
    List<Feature> getFeaturesInBox(RectF searchRect);

    MapLibreMap getMapCtrl();

    String getStyleType();

    /**
     * The camera zoom is truncated to an int, so 12.7 becomes 12.
     */
    int getZoom();

    boolean isScreenCenterInChinaMainland();

    void removeCameraMoveListener(MapLibreMap.OnCameraMoveListener listener);
    void removePinMarker(double  lat, double lng);
    void resetNorth();
    void resetTilt();
    /**
     * A duration of zero or less jumps straight to the position without animating.
     */
    void setCameraPosition(CameraPosition position, int duration);

    void setInfoWindowClickListener(MapLibreMap.OnInfoWindowClickListener listener);
    PointF toScreenPoint(LatLng latLng);

    /**
     * 切换业务图层(推荐线路、交通及禁行区图层)
     *
     * @param show
     */
    void toggleBusinessLayer(boolean show);
    /**
     * Shows or hides the forbidden-area layers listed in MapCommonConstants.forbiddenLayerIds.
     */
    void toggleForbiddenArea(boolean show);
    /**
     * 切换官方推荐线路
     *
     * @param show
     */
    void toggleOfficialRoute(boolean show);
    void toggleRecommendLine(boolean show);
    void toggleRotateGesture(boolean enabled);
    void toggleTiltGesture(boolean enabled);
    void toggleTraffic(boolean show);

    /**
     * 功能描述：更新收藏点图标
     *
     * @param features
     */
    void updateCollectStarIcon(List<Feature> features);
    /**
     * Steps one whole level up from the truncated current zoom.
     */
    void zoomIn();

    void zoomOut();

    /**
     * The callback may be null.
     */
    void zoomTo(double zoom, @Nullable MapLibreMap.CancelableCallback callback);
}
