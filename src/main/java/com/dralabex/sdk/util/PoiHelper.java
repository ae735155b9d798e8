package com.dralabex.sdk.util;

import android.content.Context;

import com.dralabex.sdk.PoiCategoryConfig;
import com.dralabex.sdk.PoiInfo;

import org.maplibre.geojson.Feature;
import org.maplibre.geojson.Point;

import java.util.List;

/**
 * Picks the POI a map click hit among the features rendered there.
 */
public class PoiHelper {

    /**
     * The named point feature nearest to the click, as a PoiInfo (its "id", "name", "category" and
     * "address" properties), or null when no point feature with a name is there.
     */
    public static PoiInfo findPoi(Context context, List<Feature> features, double lat, double lng) {
        if (features == null) {
            return null;
        }
        Feature best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Feature feature : features) {
            if (!(feature.geometry() instanceof Point) || !feature.hasNonNullValueForProperty("name")) {
                continue;
            }
            Point point = (Point) feature.geometry();
            double dLat = point.latitude() - lat;
            double dLng = point.longitude() - lng;
            double distance = dLat * dLat + dLng * dLng;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = feature;
            }
        }
        if (best == null) {
            return null;
        }
        Point point = (Point) best.geometry();
        int id = best.hasNonNullValueForProperty("id") ? best.getNumberProperty("id").intValue() : 0;
        String category = best.hasNonNullValueForProperty("category") ? best.getStringProperty("category") : "";
        String address = best.hasNonNullValueForProperty("address") ? best.getStringProperty("address") : "";
        String remark = PoiCategoryConfig.getInstance(context).getCategoryName(category);
        return new PoiInfo(id, best.getStringProperty("name"), category, address, point.latitude(), point.longitude(), remark, best);
    }

    /** The POI's "type" property (1 attraction, 3 hotel, ...), or 0 when it has none. */
    public static int getPoiType(PoiInfo poi) {
        Feature feature = poi.getFeature();
        if (feature != null && feature.hasNonNullValueForProperty("type")) {
            return feature.getNumberProperty("type").intValue();
        }
        return 0;
    }
}
