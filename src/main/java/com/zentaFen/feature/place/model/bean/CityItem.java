/*
 * Flat city record from the server whose toRegion copies its fields into a new Region marked as a
 * city.
 */
package com.zentaFen.feature.place.model.bean;

import java.io.Serializable;

public class CityItem implements Serializable {

    public String hot;
    public String landmark_id;
    public String city_en;
    public String region_cn;
    public String city_id;
    public String city_cn;
    public String region_id;
    public String region_en;
    public String letter;
    public String landmark_cn;
    public String landmark_en;
    public String timezone;
    public String continent;
    public int easy;

    public Region toRegion() {
        Region region = new Region();
        region.city_id = city_id;
        region.city_cn = city_cn;
        region.city_en = city_en;
        region.region_id = region_id;
        region.region_cn = region_cn;
        region.region_en = region_en;
        region.letter = letter;
        region.landmark_id = landmark_id;
        region.landmark_cn = landmark_cn;
        region.landmark_en = landmark_en;
        region.timezone = timezone;
        // City
        region.landmark_type = "city";
        // easy is an int here; only the value 1 maps to true, e.g. 0 or 2 give false.
        region.easy = 1 == easy;
        // Region's state
        region.state_cn = continent;
        // continent fills both the Chinese and English state names.
        region.state_en = continent;

        // Because landmark_type is city, this clears the landmark id, names and timezone-free
        // location fields just copied, so the Region describes the city alone.
        region.resetLandmark();
        return region;
    }
}
