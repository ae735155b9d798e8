package com.zentaFen.feature.homenative.search.bean;

import java.util.List;

/**
 * The history section as the server sends it.
 */
public class SearchHistoryBean {
    public String title;
    public List<SearchHistoryItemBean> list;
}
