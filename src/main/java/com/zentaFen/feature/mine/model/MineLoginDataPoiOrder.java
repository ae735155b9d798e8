/*
 * POI order group: a title and its POI entries, read from the order_title and poi_list keys.
 */
package com.zentaFen.feature.mine.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MineLoginDataPoiOrder implements Serializable {

    @SerializedName("order_title")
    public String orderTitle;

    @SerializedName("poi_list")
    public List<MineLoginDataPoiOrderItem> poiList;
}
