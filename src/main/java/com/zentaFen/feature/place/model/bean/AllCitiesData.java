/*
 * Gson-mapped holder whose city_all JSON array becomes a list of RegionGroup, each a lettered
 * group of regions.
 */
package com.zentaFen.feature.place.model.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AllCitiesData implements Serializable {

    @SerializedName("city_all") public List<RegionGroup> regionGroups;

}
