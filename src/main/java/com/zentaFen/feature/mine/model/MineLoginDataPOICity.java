/*
 * City part of the POI data; without @SerializedName, Gson matches JSON keys spelled exactly like
 * these camelCase fields.
 */
package com.zentaFen.feature.mine.model;

import java.io.Serializable;
import java.util.List;

public class MineLoginDataPOICity implements Serializable {

    public String currentCity;

    public String currentCityId;

    public String guess;

    public List<MineLoginDataCityItem> cityList;
}
