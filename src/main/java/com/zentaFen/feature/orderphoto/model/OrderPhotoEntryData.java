/*
 * Entry page data: tip text from "tips", the category rows from "categoryList" that feed
 * OrderPhotoEntryAdapter, and the order from "orderInfo".
 */
package com.zentaFen.feature.orderphoto.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class OrderPhotoEntryData implements Serializable {

    @SerializedName(value = "tips")
    public BottomDoc bottomDoc;

    @SerializedName(value = "categoryList")
    public List<OrderPhotoEntryItem> orderPhotoEntryItems;

    @SerializedName(value = "orderInfo")
    public Order order;

    public OrderPhotoEntryData() {
    }
}
