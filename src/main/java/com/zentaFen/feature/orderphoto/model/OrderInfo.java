/*
 * Response part holding the order list from "orderList" and a bottom document from "orderPhoto".
 */
package com.zentaFen.feature.orderphoto.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class OrderInfo implements Serializable {

    @SerializedName("orderList")
    public List<Order> orders;

    @SerializedName("orderPhoto")
    public BottomDoc bottomDoc;
}
