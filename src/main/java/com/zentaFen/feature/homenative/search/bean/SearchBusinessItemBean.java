package com.zentaFen.feature.homenative.search.bean;

/**
 * One recommended business tile.
 */
public class SearchBusinessItemBean {
    public String title;
    public String subTitle;
    public String backgroundUrl;
    public String iconUrl;
    public UrlBean url;
}
