/*
 * Gson model for one order-list entry; the car, hotel and POI orders each map from their own JSON
 * key and stay null when absent.
 */
package com.zentaFen.feature.mine.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MineLoginDataMyOrderItem implements Serializable {

    @SerializedName("car_order")
    public MineLoginDataCarOrder carOrder;

    @SerializedName("hotel_order")
    public MineLoginDataHotelOrder hotelOrder;

    @SerializedName("poi_order")
    public MineLoginDataPoiOrder poiOrder;
}
