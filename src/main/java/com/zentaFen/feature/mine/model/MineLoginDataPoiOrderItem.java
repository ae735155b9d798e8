/*
 * One POI order entry: link, number, image and name from snake_case keys, plus position,
 * orderTitle and status matched by field name.
 */
package com.zentaFen.feature.mine.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MineLoginDataPoiOrderItem implements Serializable {

    @SerializedName("poi_link")
    public String poiLink;

    @SerializedName("poi_number")
    public String poiNumber;

    @SerializedName("poi_img")
    public String poiImg;

    @SerializedName("poi_name")
    public String poiName;

    /**
     * Stays 0 when the JSON has no position key.
     */
    public int position;

    public String orderTitle;

    public MineLoginDataStatus status;
}
