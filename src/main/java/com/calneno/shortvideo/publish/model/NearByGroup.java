/*
 * Gson model for a nearby location response: the group key leads to data that holds a list of
 * NearByInfo places and one CityInfo, and any level is null when its key is absent.
 */
package com.calneno.shortvideo.publish.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.calneno.shortvideo.play.model.CityInfo;

import java.util.List;

public class NearByGroup {

    @Expose
    @SerializedName("middleware_group__TuTu_Location_Nearby1")
    public NearByIndex nearByIndex;

    public static class NearByIndex {
        public NearBySecondData data;
    }

    public static class NearBySecondData {
        public List<NearByInfo> list;
        public CityInfo city_info;
    }


}
