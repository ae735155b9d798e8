/*
 * Gson model of a landmark search response: the city name, matching items under list, and regions
 * in other cities under other_city_list.
 */
package com.zentaFen.feature.landmark.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.zentaFen.feature.place.model.bean.Region;

import java.io.Serializable;
import java.util.List;

@Keep
public class LandmarkChooseSearchData implements Serializable {
	private static final long serialVersionUID = 6166767751826517944L;

    @SerializedName("city_name")
    public String cityName;
	@SerializedName("list")
    public List<LandmarkChooseSearchDataItem> searchList;
    @SerializedName("other_city_list")
    public List<Region> otherCityList;
}
