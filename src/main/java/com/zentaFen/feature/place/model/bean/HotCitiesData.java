/*
 * Gson target for hot-city Regions, with a flag read from hidden_all_btn and text from the all
 * key.
 */
package com.zentaFen.feature.place.model.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class HotCitiesData implements Serializable {

    @SerializedName("hot") public List<Region> regions;
    @SerializedName("hidden_all_btn") public boolean hiddenAllBtn;

    @SerializedName("all") public String lookAllText;

}
