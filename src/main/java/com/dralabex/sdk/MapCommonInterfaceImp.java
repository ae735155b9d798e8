/*
 * Implements the map facade by handing each call to one MapLibreMap and its current Style. Layer
 * toggles pass id lists from MapCommonConstants to setLayersVisible. Feature queries first collect
 * the ids of matching style layers, then call queryRenderedFeatures at a screen point or inside a
 * box. Each pin gets its own source and symbol layer, keyed by coordinates, and all pins share one
 * image that Glide loads on first use. Most methods read getStyle() with no null check, so they
 * need a loaded style. collectPointController is not set by this class and must be set before
 * updateCollectStarIcon is called.
 */
package com.dralabex.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.camera.CameraUpdate;
import org.maplibre.android.camera.CameraUpdateFactory;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.geometry.LatLngBounds;
import org.maplibre.android.geometry.VisibleRegion;
import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.android.maps.Style;
import org.maplibre.android.style.layers.Layer;
import org.maplibre.android.style.layers.PropertyFactory;
import org.maplibre.android.style.layers.SymbolLayer;
import org.maplibre.android.style.sources.GeoJsonSource;
import org.maplibre.geojson.Feature;
import org.maplibre.geojson.Point;

public class MapCommonInterfaceImp implements MapCommonInterface {
    protected final MapLibreMap mMapCtrl;
    protected final Context context;
    private static final String TAG = "MapCommonInterfaceImp";
    //数据源ID
    private static final String poiMarkerSourceId="poi-marker-source";
    //图层ID前缀，拼接的时候加poi点的坐标
    private static final String poiMarkerLayerIdPrefix="poi-marker-layer";
    /**
     * Every pin layer draws this same image, so it is added to the style only once.
     */
    private static final String poiMarkerImageId = "poi-marker-image";
    protected CollectPointController collectPointController;

    public MapCommonInterfaceImp(Context context, MapLibreMap mMapCtrl) {
        this.context = context;
        this.mMapCtrl = mMapCtrl;
    }

    /**
     * 显示,隐藏图层(显示或隐藏)
     * @param targetContainIds
     * @param isVisible
     */
    public final void setLayersVisible(List<String> targetContainIds, boolean isVisible){
        // Does nothing when the style has not loaded yet.
        if (mMapCtrl.getStyle() != null){
            List<Layer> allLayers = mMapCtrl.getStyle().getLayers();
            for (int i = 0, len = allLayers.size(); i < len; i++){
                // Matches whole ids only. For example, with the list {"traffic-road"}, a layer
                // "traffic-road" is changed but "traffic-road-night" is not.
                if (targetContainIds.contains(allLayers.get(i).getId())){
                    allLayers.get(i).setProperties(PropertyFactory.visibility(isVisible ? "visible" : "none"));
                }
            }
        }
    }



    @Override
    public void addCameraIdleListener(MapLibreMap.OnCameraIdleListener listener) {
        mMapCtrl.addOnCameraIdleListener(listener);
    }

    @Override
    public boolean addCameraMoveListener(MapLibreMap.OnCameraMoveListener listener) {
        mMapCtrl.addOnCameraMoveListener(listener);

        // Always reports success; the listener is added without any check.
        return true;
    }

    @Override
    public void addCameraMoveStartListener(MapLibreMap.OnCameraMoveStartedListener listener) {
        mMapCtrl.addOnCameraMoveStartedListener(listener);
    }

    @Override
    public void addCustomInfoWindowAdapter(MapLibreMap.InfoWindowAdapter infoWindowAdapter) {
        // setInfoWindowAdapter replaces any adapter set before, so only the latest one is active.
        mMapCtrl.setInfoWindowAdapter(infoWindowAdapter);
    }

    @Override
    public void addOnMapClickListener(MapLibreMap.OnMapClickListener listener) {
        mMapCtrl.addOnMapClickListener(listener);
    }

    @Override
    public void addOnMapLongClickListener(MapLibreMap.OnMapLongClickListener listener) {
        mMapCtrl.addOnMapLongClickListener(listener);
    }

    @Override
    public void addOnMarkerClickListener(MapLibreMap.OnMarkerClickListener listener) {
        // setOnMarkerClickListener keeps a single listener, so each call replaces the one before.
        mMapCtrl.setOnMarkerClickListener(listener);
    }

    @Override
    public void addPinMarker(double lat, double lng) {
        // GeoJSON points take longitude first.
        Point point = Point.fromLngLat(lng, lat);
        Style style = mMapCtrl.getStyle();
        // The bitmap arrives asynchronously, so a pin layer added on this call can show without an
        // icon until onResourceReady adds the image to this style object.
        if (style.getImage(poiMarkerImageId) == null){
            Glide.with(context).asBitmap()
                    .load(R.drawable.icon_marker_selected)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            style.addImage(poiMarkerImageId, resource);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
        }
        // Each pin layer has its own source, keyed by the same coordinates as the layer. It is
        // created with the first point, and a repeated call passes in the point again.
        String sourceId = poiMarkerSourceId + "-" + lat + "-" + lng;
        // The source is created the first time, and later calls with the same point overwrite its
        // data.
        GeoJsonSource source = (GeoJsonSource)style.getSource(sourceId);
        if (source == null){
            source = new GeoJsonSource(sourceId, point);
            style.addSource(source);
        }else{
            source.setGeoJson(point);
        }
        // Built by concatenating doubles, e.g. lat 39.9 and lng 116.4 give
        // "poi-marker-layer-39.9-116.4". removePinMarker must build the identical string, so the
        // coordinates must match exactly.
        String layerId = poiMarkerLayerIdPrefix + "-" + lat + "-" + lng;
        //如果需要只展示一个的话, 可以把其它的先remove掉
        if (style.getLayer(layerId) == null){
            // The image is referenced by id, so the layer can exist before the Glide load
            // finishes.
            SymbolLayer symbolLayer = new SymbolLayer(layerId, sourceId);
            symbolLayer.withProperties(
                    PropertyFactory.iconImage(poiMarkerImageId),
                    PropertyFactory.iconAllowOverlap(true),
                    PropertyFactory.iconIgnorePlacement(true));
            // addLayer puts the pin above every layer that already exists.
            style.addLayer(symbolLayer);
        }
    }

    @Override
    public void clearPinMarker() {
        Style style = mMapCtrl.getStyle();
        List<Layer> layers = style.getLayers();
        if (layers != null){
            for (Layer layer : layers){
                String layerName = layer.getId();
                // Prefix match removes every pin layer. Their per-pin sources stay in the style,
                // and addPinMarker reuses them when the same coordinates come back.
                if (layerName != null && layerName.startsWith(poiMarkerLayerIdPrefix)){
                    style.removeLayer(layerName);
                }
            }
        }
    }

    @Override
    public void flyTo(double lat, double lng) {
        if (mMapCtrl != null) {
            LatLng latLng = new LatLng(lat, lng);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(latLng);
            mMapCtrl.animateCamera(cameraUpdate);
        }
    }

    @Override
    public void flyWithOffset(double latitude, double longitude, double zoom, final float offsetX, final float offsetY, final MapLibreMap.CancelableCallback callback) {
        // With no offset and a positive zoom, a single animated move to the target at that zoom is
        // enough. A zoom of zero or less falls through to the offset path below.
        if (offsetX == 0 && offsetY == 0){
            if (zoom > 0){
                mMapCtrl.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), zoom), callback);
                return;
            }
        }
        // The exact camera zoom is compared, so only an equal zoom skips the zoom step and
        // runs the offset move alone.
        if (zoom < 0 || Double.compare(zoom, mMapCtrl.getCameraPosition().zoom) == 0) {
            // Projects the target to pixels, shifts it, and projects back. With offsetX 100, the
            // new centre lies 100 px right of the target, so the target shows 100 px left of
            // centre.
            PointF pointF = mMapCtrl.getProjection().toScreenLocation(new LatLng(latitude, longitude));
            pointF.x += offsetX;
            pointF.y += offsetY;
            LatLng centerLatLng = mMapCtrl.getProjection().fromScreenLocation(pointF);
            mMapCtrl.animateCamera(CameraUpdateFactory.newLatLng(centerLatLng), callback);
        } else {
            // The zoom is applied first, and the offset is worked out only in onFinish, because
            // the ground distance of a pixel depends on zoom. The callback hears only a cancel or
            // the final animated move.
            mMapCtrl.moveCamera(CameraUpdateFactory.zoomTo(zoom), new MapLibreMap.CancelableCallback() {
                @Override
                public void onCancel() {
                    if (callback != null) {
                        callback.onCancel();
                    }
                }

                @Override
                public void onFinish() {
                    PointF pointF = mMapCtrl.getProjection().toScreenLocation(new LatLng(latitude, longitude));
                    pointF.x += offsetX;
                    pointF.y += offsetY;
                    LatLng centerLatLng = mMapCtrl.getProjection().fromScreenLocation(pointF);
                    mMapCtrl.animateCamera(CameraUpdateFactory.newLatLng(centerLatLng), callback);
                }
            });
        }
    }

    @Override
    public LatLng fromScreenPoint(PointF screenPoint) {
        return mMapCtrl.getProjection().fromScreenLocation(screenPoint);
    }

    @Override
    public List<Layer> getAllLayers() {
        return mMapCtrl.getStyle().getLayers();
    }

    @Override
    public CameraPosition getCameraPosition() {
        return mMapCtrl.getCameraPosition();
    }

    @Override
    public double[] getCurrentMapCenterPosition() {
        // Reads the current camera target; the returned array is freshly built each time.
        final LatLng target = getCameraPosition().target;
        final double[] latLng = new double[]{target.getLatitude(), target.getLongitude()};
        return latLng;
    }

    @Override
    public VisibleRegion getCurrentVisibleRegion() {
        return mMapCtrl.getProjection().getVisibleRegion();
    }

    @Override
    public List<Feature> getFeaturesAtPointSpeLayer(List<Layer> styleLayerList, LatLng latLng, String layerIdPrefix) {
        // Projects once, then keeps only the layers from the caller's list that match the prefix.
        PointF pointF = mMapCtrl.getProjection().toScreenLocation(latLng);
        final ArrayList layerNamesFilters = new ArrayList();
        for (Layer layer : styleLayerList) {
            if (layer.getId().startsWith(layerIdPrefix)) {
                layerNamesFilters.add(layer.getId());
            }
        }
        if (layerNamesFilters.size() > 0) {
            return mMapCtrl.queryRenderedFeatures(pointF, (String[]) layerNamesFilters.toArray(new String[layerNamesFilters.size()]));
        } else {
            // When nothing matches, an empty immutable list is returned and no query is made.
            return Collections.emptyList();
        }
    }

    @Override
    public List<Feature> getFeaturesAtPosition(LatLng latLng) {
        // Queries the label-prefix layers of the current style at the given position.
        return getFeaturesAtPosition(mMapCtrl.getStyle().getLayers(), latLng);
    }

    @Override
    public List<Feature> getFeaturesInBox(RectF searchRect) {
        List<Layer> styleLayerList = mMapCtrl.getStyle().getLayers();
        final ArrayList layerNamesFilters = new ArrayList();
        // Layer ids are gathered in prefix order: all layers matching "poi-" first, then those
        // matching the next prefix, and so on.
        for (String layerIdPrefix : MapCommonConstants.poiLabelLayerPrefixes) {
            for (Layer layer : styleLayerList) {
                if (layer.getId().startsWith(layerIdPrefix)) {
                    layerNamesFilters.add(layer.getId());
                }
            }
        }
        if (!layerNamesFilters.isEmpty()) {
            return mMapCtrl.queryRenderedFeatures(searchRect, (String[]) layerNamesFilters.toArray(new String[layerNamesFilters.size()]));
        }
        // Callers must handle null here; the point query returns an empty list instead.
        return null;
    }

    @Override
    public MapLibreMap getMapCtrl() {
        return mMapCtrl;
    }

    /**
     * Reports which base map is showing, based on the visibility of two named layers.
     */
    @Override
    public String getStyleType() {
        // Satellite is checked before the raster layer, so when both are visible the result is
        // "googleSatellite". When neither is visible, it falls back to "dralabexDefault".
        Layer layer = mMapCtrl.getStyle().getLayer("satellite-layer");
        if (layer != null) {
            // A layer's visibility value is the string "visible" or "none".
            if (TextUtils.equals((CharSequence) layer.getVisibility().getValue(), "visible")) {
                return "googleSatellite";
            }
        }
        Layer googleLayer = mMapCtrl.getStyle().getLayer("google-raster-layer");
        if (googleLayer != null) {
            if (TextUtils.equals((CharSequence) googleLayer.getVisibility().getValue(), "visible")) {
                return "googleRaster";
            }
        }
        return "dralabexDefault";
    }

    @Override
    public int getZoom() {
        if (mMapCtrl != null){
            // The cast truncates toward zero, so 12.7 becomes 12.
            return (int) mMapCtrl.getCameraPosition().zoom;
        }

        return 0;
    }

    @Override
    public boolean isScreenCenterInChinaMainland() {
        // Returns true whatever the camera position is.
        return true;
    }

    @Override
    public void removeCameraMoveListener(MapLibreMap.OnCameraMoveListener listener) {
        mMapCtrl.removeOnCameraMoveListener(listener);
    }

    @Override
    public void removePinMarker(double lat, double lng) {
        Style style = mMapCtrl.getStyle();

        // Uses the same key format as addPinMarker. Only the layer is removed; its source stays,
        // ready for reuse.
        String layerId = poiMarkerLayerIdPrefix + "-" + lat + "-" + lng;
        if (style.getLayer(layerId) != null){
            style.removeLayer(layerId);
        }
    }

    @Override
    public void resetNorth() {
        mMapCtrl.resetNorth();
    }

    @Override
    public void resetTilt() {
        // Copies the whole current camera with only tilt set to 0, and applies it at once without
        // animation.
        CameraPosition cameraPosition = new CameraPosition.Builder(mMapCtrl.getCameraPosition()).tilt(0).build();
        mMapCtrl.setCameraPosition(cameraPosition);
    }

    @Override
    public void setCameraPosition(CameraPosition position, int duration) {
        if (duration > 0){
            // easeCamera takes the duration in milliseconds.
            mMapCtrl.easeCamera(CameraUpdateFactory.newCameraPosition(position), duration);
        }else{
            mMapCtrl.moveCamera(CameraUpdateFactory.newCameraPosition(position));
        }
    }

    @Override
    public void setInfoWindowClickListener(MapLibreMap.OnInfoWindowClickListener listener) {
        mMapCtrl.setOnInfoWindowClickListener(listener);
    }


    @Override
    public PointF toScreenPoint(LatLng latLng) {
        return mMapCtrl.getProjection().toScreenLocation(latLng);
    }

    @Override
    public void toggleBusinessLayer(boolean show) {
        // Each call hides or shows its own list. Official route layers are not part of this group.
        toggleRecommendLine(show);
        toggleTraffic(show);
        toggleForbiddenArea(show);
    }

    @Override
    public void toggleForbiddenArea(boolean show){
        setLayersVisible(MapCommonConstants.forbiddenLayerIds, show);
    }

    @Override
    public void toggleOfficialRoute(boolean isVisible){
        setLayersVisible(MapCommonConstants.officialRouteLayerIds, isVisible);
    }

    @Override
    public void toggleRecommendLine(boolean show){
        setLayersVisible(MapCommonConstants.recommendLayerIds, show);
    }

    @Override
    public void toggleRotateGesture(boolean enabled) {
        mMapCtrl.getUiSettings().setRotateGesturesEnabled(enabled);
    }

    @Override
    public void toggleTiltGesture(boolean enabled) {
        mMapCtrl.getUiSettings().setTiltGesturesEnabled(enabled);
    }

    @Override
    public void toggleTraffic(boolean show){
        setLayersVisible(MapCommonConstants.trafficLayerIds, show);
    }


    @Override
    public void updateCollectStarIcon(List<Feature> features) {
        // Passes the features through to CollectPointController.setFeatures, which ignores null.
        collectPointController.setFeatures(features);
    }

    @Override
    public void zoomIn() {
        if (mMapCtrl != null){
            // Steps from the truncated zoom, so 12.7 animates to 13 here and to 11 in zoomOut.
            mMapCtrl.animateCamera(CameraUpdateFactory.zoomTo(getZoom() + 1));
        }
    }

    @Override
    public void zoomOut() {
        if (mMapCtrl != null){
            mMapCtrl.animateCamera(CameraUpdateFactory.zoomTo(getZoom() - 1));
        }
    }

    @Override
    public void zoomTo(double zoom, MapLibreMap.CancelableCallback callback) {
        if (mMapCtrl != null){
            mMapCtrl.animateCamera(CameraUpdateFactory.zoomTo(zoom), callback);
        }
    }

    @Override
    public void flyTo(List<LatLng> positions, int left, int top, int right, int bottom) {
        // The bounds cover every given position. The four paddings are screen pixels kept clear
        // around those bounds.
        LatLngBounds bounds = new LatLngBounds.Builder().includes(positions).build();
        if (mMapCtrl != null) {
            mMapCtrl.animateCamera(
                    CameraUpdateFactory.newLatLngBounds(
                            bounds,
                            left,
                            top,
                            right,
                            bottom
                    )
            );
        }
    }

    @Override
    public List<Feature> getFeaturesAtPosition(List<Layer> styleLayerList, LatLng latLng) {
        final ArrayList layerNamesFilters = new ArrayList();
        Set<String> layerIds = new HashSet<>();
        // Every style layer is tested against each prefix, and each match adds its id to the
        // filter list.
        for (String filterN : MapCommonConstants.poiLabelLayerPrefixes) {
            for (Layer layer : styleLayerList) {
                layerIds.add(layer.getId());
                if (layer.getId().startsWith(filterN)) {
                    layerNamesFilters.add(layer.getId());
                }
            }
        }

        if (!layerNamesFilters.isEmpty()) {
            PointF pointF = mMapCtrl.getProjection().toScreenLocation(latLng);

            List<Feature> features = mMapCtrl.queryRenderedFeatures(pointF, (String[]) layerNamesFilters.toArray(new String[]{}));

            return features;
        } else {
            // Returns a new empty mutable list when no layer matches.
            return new LinkedList<>();
        }
    }

    @Override
    public void flyTo(double lat, double lng, double zoom) {
        if (mMapCtrl != null) {
            LatLng latLng = new LatLng(lat, lng);
            // Animates to the target and the zoom together in one camera update.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, zoom);
            mMapCtrl.animateCamera(cameraUpdate);
        }
    }

}
