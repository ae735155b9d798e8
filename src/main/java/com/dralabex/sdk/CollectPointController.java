/*
 * Draws a set of favourite-point features as icons on a MapLibre map. The constructor registers
 * the icon bitmap, a symbol layer placed beneath a caller-given layer, and an empty GeoJSON
 * source, all on the map's current style. setFeatures then swaps in the whole feature collection
 * at once. The style must already be loaded when the object is built, and setFeatures works only
 * after construction has finished.
 */
package com.dralabex.sdk;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import java.util.List;

import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.android.style.layers.PropertyFactory;
import org.maplibre.android.style.layers.SymbolLayer;
import org.maplibre.android.style.sources.GeoJsonSource;
import org.maplibre.geojson.Feature;
import org.maplibre.geojson.FeatureCollection;

public class CollectPointController {
    //收藏点图标标识
    public static final String collectStartImageId="COLLECT_START_INDENTIFY";
    //收藏点数据源标识
    public static final String starSourceId="COLLECT_STAR_SOURCE_ID";
    //收藏点的纬度参数标识
    public static final String starLatKey="COLLECT_STAR_LAT";
    //收藏点的经度参数标识
    public static final String starLngKey="COLLECT_STAT_LNG";

    public MapLibreMap mapCtrl;
    public Context context;
    //收藏点图标
    public BitmapDrawable collectIcon;
    //收藏点渲染层
    public SymbolLayer collectLayer;
    //收藏点数据源
    public GeoJsonSource collectSource;

    //日志标识
    public static final String logTag="CollectPointController";
    //收藏点底部图层名
    public String belowLayerId;

    public CollectPointController(Context context, MapLibreMap mapCtrl, String layerId) {
        this.context = context;
        this.mapCtrl = mapCtrl;
        this.belowLayerId = layerId;
        // Layers are built inside the constructor, so mapCtrl.getStyle() must already return a
        // loaded style at this point.
        initCollectLayers();
    }

    /**
     * 功能描述:初始化收藏点图层
     */
    public final void initCollectLayers() {
        collectIcon = (BitmapDrawable) context.getResources().getDrawable(R.drawable.icon_map_collect_point);
        mapCtrl.getStyle().addImage(collectStartImageId, collectIcon.getBitmap());
        // The layer points at the source only by its id, so it can be added before the source
        // itself is added.
        collectLayer = new SymbolLayer(MapCommonConstants.collectStartLayerId, starSourceId);
        // Allowing overlap and ignoring placement keeps every icon drawn even where it collides
        // with other symbols, without hiding those symbols.
        collectLayer.withProperties(
                PropertyFactory.iconImage(collectStartImageId),
                PropertyFactory.iconAllowOverlap(true),
                PropertyFactory.iconIgnorePlacement(true));
        //设置收藏点图标的图层显示位置
        mapCtrl.getStyle().addLayerBelow(collectLayer, belowLayerId);
        collectSource = new GeoJsonSource(starSourceId);
        mapCtrl.getStyle().addSource(collectSource);

    }


    /**
     * 功能描述:设置收藏点的features
     *
     * @param features
     */
    public void setFeatures(List<Feature> features) {
        // A null list leaves the icons already shown, while an empty list clears them.
        if (null == features) {
            return;
        }
        collectSource.setGeoJson(FeatureCollection.fromFeatures(features));
    }
}
