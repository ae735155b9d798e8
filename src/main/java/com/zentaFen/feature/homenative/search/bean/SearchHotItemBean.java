package com.zentaFen.feature.homenative.search.bean;

/**
 * One hot keyword with an optional icon and background colour (#AARRGGBB or #RRGGBB).
 */
public class SearchHotItemBean {
    public String content;
    public String iconUrl;
    public String backgroundColorAHEX;
    public UrlBean url;
}
