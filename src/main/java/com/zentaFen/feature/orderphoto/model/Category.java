/*
 * Serializable Gson model of one photo category, holding its text, its uploaded and total label
 * counts, its actions and the order id. Each mapped field also accepts a shorter alternate JSON
 * key, such as "module" for categoryId.
 */
package com.zentaFen.feature.orderphoto.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Category implements Serializable {

    @SerializedName(value = "categoryId", alternate = "module")
    public String categoryId;

    @SerializedName(value = "categoryName", alternate = "name")
    public String categoryName;

    @SerializedName(value = "categoryDesc", alternate = "desc")
    public String categoryDesc;

    /**
     * The counts stay strings, and the entry adapter prints them unchanged.
     */
    @SerializedName(value = "labelCountUploaded", alternate = "num")
    public String labelCountUploaded;

    @SerializedName(value = "labelCountTotal", alternate = "total")
    public String labelCountTotal;

    @SerializedName(value = "actions", alternate = "actionList")
    public List<Action> actions;

    /**
     * 订单id
     */
    public String orderId;
}
