package com.zentaFen.feature.homenative.search.bean;

import java.util.List;

/**
 * The hot keywords section.
 */
public class SearchHotBean {
    public String title;
    public List<SearchHotItemBean> list;
}
