package com.zentaFen.feature.homenative.search.bean;

import java.util.List;

/**
 * The recommended businesses section.
 */
public class SearchBusinessBean {
    public String title;
    public List<SearchBusinessItemBean> list;
}
