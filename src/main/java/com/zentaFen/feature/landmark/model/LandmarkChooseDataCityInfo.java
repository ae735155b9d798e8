/*
 * Serializable city info from the response's info field; isSameRegion compares region and cityCn
 * with the selected region, and isLocal defaults to true.
 */
package com.zentaFen.feature.landmark.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * {@link LandmarkChooseData#cityInfo}
 */
public class LandmarkChooseDataCityInfo implements Serializable {

    public String region;

    public String lat;

    public String lng;

    @SerializedName("region_cn")
    public String regionCn;

    @SerializedName("city_cn")
    public String cityCn;

    public boolean isLocal = true;

}
