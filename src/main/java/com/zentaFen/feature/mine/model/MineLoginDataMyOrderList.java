/*
 * Order list model with owner id, title, refresh value, entries and tabs; only userId reads from a
 * differently spelled key, userid.
 */
package com.zentaFen.feature.mine.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MineLoginDataMyOrderList implements Serializable {

    @SerializedName("userid")
    public String userId;

    public String title;

    public String isRefresh;

    /**
     * Declared without an element type, so Gson builds the entries from its own generic maps,
     * lists, strings and numbers.
     */
    public List list;

    public List<MineLoginDataTab> tab;

}
