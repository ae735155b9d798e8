/*
 * Main page data: title, subtitle and its description, and the categories read from
 * "categoryList".
 */
package com.zentaFen.feature.orderphoto.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class OrderPhotoMainData implements Serializable {

    public String title;

    public String subTitle;

    public String subTitleDesc;

    @SerializedName(value = "categoryList")
    public List<Category> categories;
}
