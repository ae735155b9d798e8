/*
 * Description text with an icon URL read from the "icon" JSON key.
 */
package com.zentaFen.feature.orderphoto.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LegendDesc implements Serializable {

    public String desc;

    @SerializedName("icon")
    public String imgUrl;
}
