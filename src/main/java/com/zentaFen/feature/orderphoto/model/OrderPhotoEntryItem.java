/*
 * Category row for the entry list: type "footer" selects the footer row, and iconUrl also reads
 * "icon".
 */
package com.zentaFen.feature.orderphoto.model;

import com.google.gson.annotations.SerializedName;

public class OrderPhotoEntryItem extends Category {

    public String type;

    @SerializedName(value = "iconUrl", alternate = "icon")
    public String iconUrl;
}
