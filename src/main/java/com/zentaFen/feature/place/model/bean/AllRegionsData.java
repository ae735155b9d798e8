/*
 * Gson target for a region payload: cityData wraps the category list, and each category adds Area
 * naming fields to its lettered region groups and index letters.
 */
package com.zentaFen.feature.place.model.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AllRegionsData implements Serializable {

    @SerializedName("cityData") public RegionData regionData;
    public String version;

    public static class RegionData implements Serializable {
        @SerializedName("citys") public List<RegionCategory> regionCategories;
    }

    public static class RegionCategory extends Area {
        @SerializedName("list") public List<RegionGroup> regionGroups;
        @SerializedName("letter") public List<String> letters;
        /**
         * Has no SerializedName, so Gson only fills it from an isSelected key.
         */
        public boolean isSelected;
    }

}
