/*
 * Lettered list of Regions; Gson reads the letter from the letter, name or title key.
 */
package com.zentaFen.feature.place.model.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RegionGroup implements Serializable {

    @SerializedName("list")
    public List<Region> regions;

    @SerializedName(value = "letter", alternate = {"name", "title"}) public String letter;

    public Area area;

    /**
     * Start at -1 and false unless assigned after parsing, since Gson fills neither from the
     * payload keys shown.
     */
    public int categoryIndex = -1;
    public boolean isLetterIndexCategory = false;

}
