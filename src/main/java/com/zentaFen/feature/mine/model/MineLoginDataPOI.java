/*
 * Gson model for a POI recommendation payload: current city and its id, a guess string, the city
 * list, category tabs, and lists of goods and articles. Snake-case JSON keys map onto camel-case
 * fields, while guess keeps its own name.
 */
package com.zentaFen.feature.mine.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MineLoginDataPOI implements Serializable {

    @SerializedName("current_city")
    public String currentCity;

    @SerializedName("current_city_id")
    public String currentCityId;

    public String guess;

    @SerializedName("city_list")
    public List<MineLoginDataCityItem> cityList;

    @SerializedName("recommendation_tabs")
    public List<MineLoginDataPOITabItem> recommendationTabs;

    @SerializedName("good_list")
    public List<MineLoginDataGoodItem> goodList;

    @SerializedName("article_list")
    public List<MineLoginDataArticleItem> articleList;
}
