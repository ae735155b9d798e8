/*
 * Gson model of a topbar configuration: the left and right menu lists, read from left_menus and
 * right_menus.
 */
package com.zentaFen.feature.topbar;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TopbarConfig implements Serializable {

    @SerializedName("left_menus")
    public List<TopbarMenuInfo> leftMenus;

    @SerializedName("right_menus")
    public List<TopbarMenuInfo> rightMenus;
}
