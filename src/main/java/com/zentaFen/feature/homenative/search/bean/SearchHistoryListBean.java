package com.zentaFen.feature.homenative.search.bean;

import java.util.List;

/**
 * The history section as the page shows it. list holds SearchHistoryItemBean entries followed by
 * one SearchHistoryImageBean; it is a raw list so a list of history items can be assigned to it.
 */
public class SearchHistoryListBean {
    public String title;
    public List list;
}
