/*
 * A JSONObject that collects event properties for UploadTask, so an instance can be passed
 * straight to the tracking calls. The add methods write fixed snake_case keys through the safe put
 * helpers. A key written twice keeps the last value, such as poi_id written by addDetailAndPoi and
 * then by addPoiIds.
 */
package com.dralabex.module.common.statistics;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadBean extends JSONObject {

    public static final String GOTO_COUNTRY = "gotocountry";
    public static final String CLICK_COUNTRY = "clickcountry";

    public static final String POI_ID = "poiid";
    public static final String POI_TYPE_ID = "poitypeid";
    public static final String DETAIL_ID = "detailid";
    public static final String STATUS = "status";

    public static final String SHARE_TYPE = "Sharetype";
    public static final String SHARE_SOURCE = "sharesource";


    public UploadBean() {
        super();
        initDefaults();
    }

    public final void initDefaults() {
    }

    /**
     * A JSONException is printed and swallowed, leaving the object unchanged. With the platform
     * JSONObject, a null value removes any existing mapping for the key instead of storing null.
     */
    public void putStringSafely(String key, String value) {
        try {
            put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void putIntSafely(String key, int value) {
        try {
            put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static final String POI_NAME = "poiname";
    public static final String POI_COUNTRY = "poicountry";

    public static final String DETAIL_TITLE = "detailtitle";
    public static final String DETAIL_FROM = "detailfrom";

    /**
     * The last argument is stored under source_from, not under a detail key.
     */
    public void addDetailAndPoi(int detailId, String detailTitle, int poiId, String poiName, int detailFrom) {
        putIntSafely("detail_id", detailId);
        putStringSafely("detail_title", detailTitle);

        putIntSafely("poi_id", poiId);
        putStringSafely("poi_name", poiName);

        putIntSafely("source_from", detailFrom);
    }

    public void addShareDetail(int sourceFrom, int poiId, String poiName, String poiType, int poiCountry, int detailId, String detailTitle, int shareType) {
        // Writes the key soure_from, spelled as here; anything reading these events must match
        // that spelling exactly.
        putIntSafely("soure_from", sourceFrom);

        putIntSafely("poi_id", poiId);
        putStringSafely("poi_name", poiName);
        putStringSafely("poi_type", poiType);
        putIntSafely("poi_country", poiCountry);

        putIntSafely("detail_id", detailId);
        putStringSafely("detail_title", detailTitle);

        putIntSafely("share_type", shareType);
    }

    public void addSwitchStatus(int status) {
        putIntSafely("switch_status", status);
    }

    public void addClickCountry(int clickCountry) {
        putIntSafely("click_country", clickCountry);
    }

    public void addGotoCountry(int gotoCountry) {
        putIntSafely("goto_country", gotoCountry);
    }

    public void addPoiIds(String poiId, String poiTypeId) {
        // Both ids are stored as strings here, while addDetailAndPoi and addShareDetail store
        // poi_id as an int.
        putStringSafely("poi_id", poiId);
        putStringSafely("poi_type_id", poiTypeId);
    }
}
