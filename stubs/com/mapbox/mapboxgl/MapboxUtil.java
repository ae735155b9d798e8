// Stand-in for MapboxUtil of the Flutter map plugin (not served): adds sources and layers that Dart
// describes in a method call to the map style.
package com.mapbox.mapboxgl;

import io.flutter.plugin.common.MethodCall;

import org.maplibre.android.maps.Style;
import org.maplibre.android.style.layers.CircleLayer;
import org.maplibre.android.style.layers.FillLayer;
import org.maplibre.android.style.layers.Layer;
import org.maplibre.android.style.layers.LineLayer;
import org.maplibre.android.style.layers.SymbolLayer;
import org.maplibre.android.style.sources.GeoJsonSource;

public class MapboxUtil {

    /** Adds a GeoJSON source: arguments "sourceId" and "geojson" (a GeoJSON string). */
    public static void addGeoJsonSource(MethodCall call, Style style) {
        if (style == null) {
            return;
        }
        String sourceId = call.argument("sourceId");
        String geojson = call.argument("geojson");
        GeoJsonSource source = (GeoJsonSource) style.getSource(sourceId);
        if (source != null) {
            source.setGeoJson(geojson);
        } else {
            style.addSource(new GeoJsonSource(sourceId, geojson));
        }
    }

    /**
     * Adds a layer over a source: arguments "layerId", "sourceId", "type" (line, fill, circle or
     * symbol) and an optional "belowLayerId".
     */
    public static void addStyleLayer(MethodCall call, Style style) {
        if (style == null) {
            return;
        }
        String layerId = call.argument("layerId");
        String sourceId = call.argument("sourceId");
        String type = call.argument("type");
        String belowLayerId = call.argument("belowLayerId");
        Layer layer;
        if ("line".equals(type)) {
            layer = new LineLayer(layerId, sourceId);
        } else if ("fill".equals(type)) {
            layer = new FillLayer(layerId, sourceId);
        } else if ("circle".equals(type)) {
            layer = new CircleLayer(layerId, sourceId);
        } else {
            layer = new SymbolLayer(layerId, sourceId);
        }
        if (style.getLayer(layerId) != null) {
            style.removeLayer(layerId);
        }
        if (belowLayerId != null && style.getLayer(belowLayerId) != null) {
            style.addLayerBelow(layer, belowLayerId);
        } else {
            style.addLayer(layer);
        }
    }
}
