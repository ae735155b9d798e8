/*
 * One search result with coordinates from the base class, a keyword, a display value, a vicinity
 * and flags from the response, plus clickFrom, which the view model sets to PickUp or Return when
 * the item is selected.
 */
package com.zentaFen.feature.landmark.model;

import androidx.annotation.Keep;

@Keep
public class LandmarkChooseSearchDataItem extends LandmarkLatLng {
    private String keyword;
    /**
     * The view model writes this single value as both landmark names.
     */
    private String value;
    private String vicinity;
    public String landmark_type;
    public int disable;
    public String disable_text;
    public int isReport;

    public String clickFrom;
    public int position;
    public String region;
    public String city_id;

    public LandmarkChooseSearchDataItem(String id) {
        super(id);
    }

    public LandmarkChooseSearchDataItem(String lat, String lng) {
        super(lat, lng);
    }

    public LandmarkChooseSearchDataItem(double lat, double lng) {
        super(lat, lng);
    }

    public String getKeyword() {
        return keyword;
    }

    public String getValue() {
        return value;
    }

    public String getVicinity() {
        return vicinity;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
