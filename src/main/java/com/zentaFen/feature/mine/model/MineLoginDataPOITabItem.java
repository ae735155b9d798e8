/*
 * One recommendation category tab, with two name strings, a numeric id and a selected value.
 */
package com.zentaFen.feature.mine.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MineLoginDataPOITabItem implements Serializable {

    @SerializedName("cat_name")
    public String catName;

    @SerializedName("cat_name_cn")
    public String catNameCn;

    public int id;

    /**
     * An int rather than a boolean; Gson leaves it 0 when missing.
     */
    public int selected;
}
