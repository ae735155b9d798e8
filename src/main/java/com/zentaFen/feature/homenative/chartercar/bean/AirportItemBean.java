/*
 * Serializable airport entry with city and landmark ids and names.
 */
package com.zentaFen.feature.homenative.chartercar.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AirportItemBean implements Serializable {

    public String cityId;
    public String landmarkId;
    /**
     * Gson fills cityName from the JSON key "cityCn".
     */
    @SerializedName("cityCn")
    public String cityName;

    public String landmarkName;
}
