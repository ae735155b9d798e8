/*
 * Wraps a single Region read from the city_local key.
 */
package com.zentaFen.feature.place.model.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RegionLocation implements Serializable {

    @SerializedName("city_local")
    public Region region;

}
