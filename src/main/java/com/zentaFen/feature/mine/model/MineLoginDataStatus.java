/*
 * Status block held by MineLoginDataPoiOrderItem: a numeric type, tag text and tag icon, a text
 * line, a button label, an icon and a link.
 */
package com.zentaFen.feature.mine.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MineLoginDataStatus implements Serializable {

    public int type;

    @SerializedName("tag_text")
    public String tagText;

    @SerializedName("tag_icon")
    public String tagIcon;

    public String text;

    @SerializedName("btn_text")
    public String btnText;

    public String icon;

    public String link;
}
