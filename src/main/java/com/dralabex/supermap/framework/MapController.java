/*
 * Holds one process-wide controller that tracks the active MapLibre map, its extension interface
 * and its listener list, with a stack of each so a nested map can take over and later hand back to
 * the one beneath it. init must run first: it creates and pushes the listener list that onMapReady
 * and the camera callbacks iterate. onMapReady then pushes the map and interface and registers the
 * controller for the map's camera events. Those events go to every listener, along with whether
 * the move came from a user gesture. onMapDestroy pops a level only while more than one remains,
 * restoring the previous map.
 */
package com.dralabex.supermap.framework;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;

import com.dralabex.map.location.Location;
import com.dralabex.module.common.file.AssetsUtil;
import com.dralabex.module.common.widget.UIUtil;
import com.dralabex.sdk.MapCommonInterfaceImp;

import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

import org.maplibre.android.camera.CameraUpdate;
import org.maplibre.android.camera.CameraUpdateFactory;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.geometry.LatLngBounds;
import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.android.style.layers.Layer;
import org.maplibre.android.style.layers.PropertyFactory;
import org.maplibre.geojson.MultiPolygon;
import org.maplibre.geojson.Point;
import org.maplibre.turf.TurfJoins;

public class MapController implements
        MapLibreMap.OnCameraMoveStartedListener,
        MapLibreMap.OnCameraMoveListener,
        MapLibreMap.OnCameraIdleListener,
        MapLibreMap.OnCameraMoveCanceledListener {
    /**
     * Single shared instance; get() and the static map() both read it, so all callers share one
     * set of stacks.
     */
    private static final MapController instance = new MapController();
    private MapLibreMap map;
    private Location location;

    /**
     * The three stacks move in step: init pushes a listener list, onMapReady pushes the map and
     * interface, and onMapDestroy pops all three together.
     */
    private Stack<MapLibreMap> mapboxMapStack = new Stack<>();
    private Stack<MapExtInterface> mapExtInterfaceStack = new Stack<>();
    private Stack<List<MapListener>> mapListenersStack = new Stack<>();

    /**
     * These mirror the top entries of their stacks, set on push in init and onMapReady and reset
     * by peek in onMapDestroy.
     */
    private MapExtInterface mapIf;
    private List<MapListener> listeners;

    private String dataDir;
    private boolean isTestEnv;
    /**
     * Parsed from an asset on the first isInsideMainland call and reused afterwards.
     */
    private MultiPolygon mainlandPoly;

    /**
     * Set by each onCameraMoveStarted and reused by the move and idle events that follow, so they
     * report the cause of the most recent start.
     */
    private boolean _byUser = false;

    /**
     * Static accessors let the anonymous callbacks below reach this instance's map and offset
     * helper.
     */
    public static MapLibreMap mapOf(MapController controller) {
        return controller.map;
    }

    public static LatLng deltaLatLngOf(MapController controller, LatLng from, LatLng to) {
        return controller.deltaLatLng(from, to);
    }

    // Shifts the current camera target by the offset from "from" to "to", in the opposite direction
    private LatLng deltaLatLng(LatLng from, LatLng to) {
        // Works in plain degrees as a linear shift. Example: from (10, 20) and to (11, 19.5) give
        // dlat 1 and dlng -0.5, so a camera at (30, 40) becomes (29, 40.5) and "from" lands where
        // "to" was on screen.
        double dlat = to.getLatitude() - from.getLatitude();
        double dlng = to.getLongitude() - from.getLongitude();
        LatLng center = map.getCameraPosition().target;
        LatLng newPos = new LatLng(center.getLatitude() - dlat, center.getLongitude() - dlng);
        return newPos;
    }

    public static MapController get() {
        return instance;
    }

    public static MapExtInterface map() {
        return instance.mapIf;
    }

    public void addMapListener(MapListener mapListener) {
        // Null is ignored. init must have run, since it creates the list; the listener joins the
        // current level only.
        if (mapListener != null)
            listeners.add(mapListener);
    }

    public String getDataDir() {
        return dataDir;
    }

    public LatLngBounds getLatLngBounds(RectF rect) {
        return LatLngUtils.getLatLngBounds(rect, map);
    }

    public LatLng getLatLngByOffset(Context context, LatLng latLng, float dx, float dy) {
        // Projects to screen pixels, adds the dp offsets converted to pixels, then projects back.
        // With dx 0 and dy 50 the result is the coordinate 50 dp below latLng on screen, since
        // screen y grows downward.
        PointF fixedScreenPos = get().mbx().getProjection().toScreenLocation(latLng);
        fixedScreenPos.x += UIUtil.dip2px(context, dx);
        fixedScreenPos.y += UIUtil.dip2px(context, dy);
        return get().mbx().getProjection().fromScreenLocation(fixedScreenPos);
    }

    public Location getLocation() {
        return location;
    }

    public CameraUpdate getPointOffsetCamera(Context context, LatLng latLng, float horizontalOffsetDP, float verticalOffsetDP) {
        LatLng pos = getLatLngByOffset(context, latLng, horizontalOffsetDP, verticalOffsetDP);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(pos);
        return cameraUpdate;
    }

    public double getZoom() {
        return map.getCameraPosition().zoom;
    }

    public void init(Context context, String datadir, boolean isTestEnv) {
        // Leaves the map unset; onMapReady must be called separately once a map exists.
        this.init(context, datadir, isTestEnv, null);
    }

    public boolean isAMapStyleEnabled() {
        // True only when the layer exists in the current style and its visibility reads "visible";
        // a missing layer counts as disabled.
        Layer amapLayer = map.getStyle().getLayer("amap_raster_layer");
        boolean isAmap = amapLayer != null && amapLayer.getVisibility().value.equals("visible");
        return isAmap;
    }

    public boolean isInsideMainland(LatLng latLng) {
        if (mainlandPoly == null) {
            String content = AssetsUtil.readAsset("China_Mainland.geojson");
            mainlandPoly = MultiPolygon.fromJson(content);
        }
        // Turf takes longitude first, so the LatLng is reordered into a Point.
        return TurfJoins.inside(Point.fromLngLat(latLng.getLongitude(), latLng.getLatitude()), mainlandPoly);
    }

    /**
     * MapChannelCall checks this to decide whether to run a channel call.
     */
    public boolean isMapCreated() {
        return map != null;
    }

    public boolean isSatelliteStyleEnabled() {
        Layer layer = map.getStyle().getLayer("satellite_poi_layer");
        boolean isStyleSatelliteRaster = layer != null && layer.getVisibility().value.equals("visible");
        return isStyleSatelliteRaster;
    }

    public boolean isTestEnv() {
        return isTestEnv;
    }

    public MapLibreMap mbx() {
        return map;
    }

    public void moveLatLngToLatLng(LatLng from, LatLng to) {
        // Animates so that the geographic point "from" appears where "to" currently is on screen.
        map.animateCamera(CameraUpdateFactory.newLatLng(deltaLatLng(from, to)));
    }

    public void moveTo(Context context,
                       double zoom,
                       final boolean animate,
                       final LatLng latLng,
                       final float horizontalOffsetDip,
                       final float verticalOffsetDip) {
        // A zoom of zero or less keeps the current zoom and only recenters. Otherwise the zoom is
        // applied first and the offset is worked out in the callback, because converting dp to a
        // coordinate depends on the new zoom.
        if (zoom > 0) {
            map.moveCamera(
                    CameraUpdateFactory.zoomTo(zoom),
                    new MapLibreMap.CancelableCallback() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onFinish() {
                            CameraUpdate cameraUpdate = getPointOffsetCamera(context, latLng, horizontalOffsetDip, verticalOffsetDip);
                            if (animate) {
                                mapOf(MapController.this).animateCamera(cameraUpdate);
                            } else {
                                mapOf(MapController.this).moveCamera(cameraUpdate);
                            }
                        }
                    }
            );
        } else {
            CameraUpdate cameraUpdate = getPointOffsetCamera(context, latLng, horizontalOffsetDip, verticalOffsetDip);
            if (animate) {
                map.animateCamera(cameraUpdate);
            } else {
                map.moveCamera(cameraUpdate);
            }
        }

    }

    @Override
    public void onCameraIdle() {
        // Only the top-level list is notified, so an outer level's listeners get no events while a
        // nested map is active.
        for (MapListener listener : listeners) {
            listener.onCameraIdle(_byUser);
        }
    }

    @Override
    public void onCameraMove() {
        for (MapListener listener : listeners) {
            listener.onCameraMove(_byUser);
        }
    }

    @Override
    public void onCameraMoveCanceled() {
        for (MapListener listener : listeners) {
            listener.onCameraMoveCanceled();
        }
    }

    @Override
    public void onCameraMoveStarted(int reason) {
        // Only a gesture counts as user-driven; any other reason sets the flag false.
        _byUser = (reason == REASON_API_GESTURE);
        for (MapListener listener : listeners) {
            listener.onCameraMoveStarted(_byUser);
        }
    }

    public void onMapDestroy() {
        // The bottom level is never popped, so destroying the last map leaves map, mapIf and
        // listeners as they are.
        if (mapboxMapStack.size() > 1 && mapExtInterfaceStack.size() > 1 && mapListenersStack.size() > 1) {
            MapLibreMap oldMap = mapboxMapStack.pop();
            MapExtInterface oldMapExt = mapExtInterfaceStack.pop();
            mapListenersStack.pop();
            mapIf = mapExtInterfaceStack.peek();
            map = mapboxMapStack.peek();
            this.listeners = mapListenersStack.peek();
            // The popped map stops reporting to this controller; the restored map keeps the
            // registrations it got in its own onMapReady.
            oldMap.removeOnCameraMoveStartedListener(this);
            oldMap.removeOnCameraMoveListener(this);
            oldMap.removeOnCameraIdleListener(this);
            oldMap.removeOnCameraMoveCancelListener(this);
        }
    }

    public void onMapReady(Context context, MapLibreMap mapboxMap) {
        // No listener list is pushed here; the list in use is the one pushed by the latest init.
        mapIf = new MapExtInterface(context, mapboxMap);
        map = mapboxMap;
        mapExtInterfaceStack.push(mapIf);
        mapboxMapStack.push(mapboxMap);

        // Layers missing from the current style come back null and are skipped below; those found
        // are set fully opaque.
        Layer[] filterLayers = {map.getStyle().getLayer("poi-attraction-ttplay"),
                    map.getStyle().getLayer("poi-company-ttlogo"),
                    map.getStyle().getLayer("poi-attraction-landmark")
        };
        for (Layer layer : filterLayers) {
            if (layer != null) {
                layer.setProperties(PropertyFactory.iconOpacity(1.0f));
            }
        }

        mapboxMap.addOnCameraMoveStartedListener(this);
        mapboxMap.addOnCameraMoveListener(this);
        mapboxMap.addOnCameraIdleListener(this);
        mapboxMap.addOnCameraMoveCancelListener(this);

        // Listeners returning true from onMapCreated are removed
        List<MapListener> removedList = new LinkedList<>();
        // Removal is gathered in a separate list because removing from listeners while iterating
        // it would throw ConcurrentModificationException.
        for (MapListener listener : listeners) {
            if (listener.onMapCreated()) {
                removedList.add(listener);
            }
        }
        listeners.removeAll(removedList);
    }

    public void restrictMapArea(double north, double east, double south, double west) {
        // LatLngBounds.from takes north, east, south, west in this order; this limits where the
        // camera target may go, not what is visible.
        map.setLatLngBoundsForCameraTarget(LatLngBounds.from(north, east, south, west));
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setMaxZoom(double maxZoom) {
        map.setMaxZoomPreference(maxZoom);
    }

    public void setMinZoom(double minZoom) {
        map.setMinZoomPreference(minZoom);
    }

    public void zoomAndMoveLatLngToScreenPos(LatLng fromLatLng,
                                             final PointF point,
                                             double zoom) {
        // A negative zoom, or one equal to the current zoom, skips zooming and shifts at once.
        // Otherwise the zoom animates over 100 ms, and the shift follows so that fromLatLng lands
        // at point.
        if (zoom < 0 || zoom == map.getCameraPosition().zoom) {
            LatLng endLatLng = map.getProjection().fromScreenLocation(point);
            moveLatLngToLatLng(fromLatLng, endLatLng);
            return;
        }

        map.animateCamera(
                CameraUpdateFactory.zoomTo(zoom),
                100,
                new MapLibreMap.CancelableCallback() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onFinish() {
                        // The screen point is projected only after the zoom finishes, so it maps
                        // at the new scale.
                        LatLng endLatLng = mapOf(MapController.this).getProjection().fromScreenLocation(point);
                        CameraUpdate delta = CameraUpdateFactory.newLatLng(deltaLatLngOf(MapController.this, fromLatLng, endLatLng));
                        mapOf(MapController.this).moveCamera(delta);
                    }
                }
        );
    }

    public void zoomIn() {
        CameraUpdate update = CameraUpdateFactory.zoomIn();
        map.animateCamera(update);
    }

    public void zoomOut() {
        CameraUpdate update = CameraUpdateFactory.zoomOut();
        map.animateCamera(update);
    }

    /**
     * After the update finishes, zoom is raised to minZoom if it fell below it; a minZoom of zero
     * or less turns the floor off. Example: bounds that fit at zoom 9 with minZoom 12 end at 12.
     * On cancel nothing runs, so the floor is skipped.
     */
    public void zoomToBounds(final double minZoom, CameraUpdate cameraUpdate, boolean animate) {
        if (animate) {
            map.animateCamera(
                cameraUpdate,
                new MapLibreMap.CancelableCallback() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onFinish() {
                        if (minZoom > 0 && mapOf(MapController.this).getCameraPosition().zoom < minZoom) {
                            mapOf(MapController.this).moveCamera(CameraUpdateFactory.zoomTo(minZoom));
                        }
                    }
                }
            );
        } else {
            map.moveCamera(
                cameraUpdate,
                new MapLibreMap.CancelableCallback() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onFinish() {
                        if (minZoom > 0 && mapOf(MapController.this).getCameraPosition().zoom < minZoom) {
                            mapOf(MapController.this).moveCamera(CameraUpdateFactory.zoomTo(minZoom));
                        }
                    }
                }
            );
        }
    }

    /**
     * Each call pushes a fresh empty listener list, so listeners added afterwards belong to the
     * new level. Passing a map runs onMapReady straight away.
     */
    public void init(Context context, String datadir, boolean isTestEnv, MapLibreMap map) {
        this.dataDir = datadir;
        this.isTestEnv = isTestEnv;
        listeners = new LinkedList<>();
        mapListenersStack.push(listeners);

        if (map != null)
            onMapReady(context, map);
    }

    public static class MapExtInterface extends MapCommonInterfaceImp {
        public MapExtInterface(Context context, MapLibreMap map) {
            super(context, map);
        }

        /**
         * Reads the map through the shared controller rather than the one given to the
         * constructor; with no map it reports false.
         */
        @Override
        public boolean isScreenCenterInChinaMainland() {
            MapLibreMap map = mapOf(MapController.get());
            return map != null && MapController.get().isInsideMainland(map.getCameraPosition().target);
        }
    }

    /**
     * Base class with no-op handlers; subclasses override only what they need, and returning true
     * from onMapCreated unregisters the listener after the next onMapReady.
     */
    public static class MapListener {
        public void onCameraIdle(boolean byUser) {

        }

        public void onCameraMove(boolean byUser) {

        }

        public void onCameraMoveCanceled() {

        }

        public void onCameraMoveStarted(boolean byUser) {

        }

        public boolean onMapCreated() {
            return false;
        }
    }
}
