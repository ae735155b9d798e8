/*
 * Landmark item with an id and coordinates from the base class, the names cn and en, a notice, the
 * side it was picked for, and the style image name used as its map icon.
 */
package com.zentaFen.feature.landmark.model;

import android.text.TextUtils;

public class LandmarkChooseDataLandmarkInfo extends LandmarkLatLng {

    public String clickFrom;
    public String cn;
    public String en;
    public String notice;

    /**
     * Defaults to the same name as NAIL_VIEW_ICON, so landmarks with no icon set draw with the
     * nail that registerNailIcons adds.
     */
    private String mLandmarkMarkerIconDrawableResId = "landmark_choose_map_nail_view";

    public LandmarkChooseDataLandmarkInfo(String id) {
        super(id);
    }

    public LandmarkChooseDataLandmarkInfo(String id, String cn, String en, String lat, String lng) {
        super(id);
        this.cn = cn;
        this.en = en;
        this.lat = lat;
        this.lng = lng;
    }

    public LandmarkChooseDataLandmarkInfo(String lat, String lng) {
        super(lat, lng);
    }

    public LandmarkChooseDataLandmarkInfo(double lat, double lng) {
        super(lat, lng);
    }

    public String getCn() {
        return cn;
    }

    public String getEn() {
        return en;
    }

    public String getMarkerIconName() {
        return mLandmarkMarkerIconDrawableResId;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    /**
     * Null or empty resets to the default nail name; any other value must be an image name in the
     * map style, or an http URL that addSymbol can load.
     */
    public void setMarkerIconName(String drawableResId) {
        if (TextUtils.isEmpty(drawableResId)) {
            // 默认的大头钉
            mLandmarkMarkerIconDrawableResId = "landmark_choose_map_nail_view";
        } else {
            mLandmarkMarkerIconDrawableResId = drawableResId;
        }
    }
}
