package com.zentaFen.feature.homenative.search.bean;

import java.io.Serializable;

/**
 * One past search: the text shown and, when it came from a result, where it leads.
 */
public class SearchHistoryItemBean implements Serializable {
    public String content;
    public UrlBean url;
}
