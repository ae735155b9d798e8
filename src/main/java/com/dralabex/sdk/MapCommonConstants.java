/*
 * Holds the layer ids, keys and zoom values shared by the map helpers. The exact-id lists feed
 * visibility toggles, which match a style layer only when its id is equal to an entry.
 * poiLabelLayerPrefixes is instead matched with startsWith by the feature queries.
 */
package com.dralabex.sdk;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MapCommonConstants {
    public static final String realTimeTrafficSwitchKey = "REAL_TIME_TRAFFIC_SWITCH";

    public static final int maxZoomLevel=16;
    public static final int zoomLevels[]={0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18};

    public static final String roadLabelLargeLayerId = "road-label-large";

    public static final String searchTopRankLayerId = "SEARCH_TOP_RANK_LAYER_ID";
    public static final String searchBottomRankLayerId = "SEARCH_BOTTOM_RANK_LAYER_ID";
    /**
     * CollectPointController uses this as the id of its favourite-point symbol layer.
     */
    public static final String collectStartLayerId="COLLECT_START_LAYER_ID";
    public static final String annotationSourceId="com.mapbox.annotations.points";
    public static final String poiLayerPrefix = "poi";
    public static final int minClusterZoom = 9;

    //需要显示隐藏的图层标识
    public static final List<String> forbiddenLayerIds = new ArrayList<String>() {{
        add("landuse-forbiddance");//禁飞区
        add("poi-forbiddance");
    }};

    /**
     * :需要搜索文字的图层名前缀
     */
    public static LinkedList<String> poiLabelLayerPrefixes = new LinkedList<String>() {{
        // These are prefixes, not full ids: every style layer whose id starts with one is queried.
        // The list is not final and stays mutable, so entries added at runtime widen those
        // queries.
        add("poi-");
        add("building_label");
        add("landuse_label");
        add("landcover-label");
    }};

    /**
     * Matched by exact id, so a layer named "traffic-road-2" would not be toggled.
     */
    public static final List<String> trafficLayerIds = new ArrayList<String>() {{
        add("traffic-road");
    }};

    /**
     * Toggled by toggleRecommendLine, and also by toggleBusinessLayer.
     */
    public static final List<String> recommendLayerIds = new ArrayList<String>() {{
        add("recommend-route-poi");
        add("recommend-route-normal");
        add("poi-recommend");
        add("poi-recomcity");
        add("recommend-route-air");
        add("recommend-route-sea");
        add("poi-recommend-route-arrows");

    }};

    /**
     * Only toggleOfficialRoute changes these layers; the business-layer toggle leaves them as they
     * are.
     */
    public static final List<String> officialRouteLayerIds = new ArrayList<String>() {{
        add("recommend-route-offical");
        add("poi-recommend-utah");
    }};


}
