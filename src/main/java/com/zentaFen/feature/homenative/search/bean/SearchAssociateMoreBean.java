package com.zentaFen.feature.homenative.search.bean;

/**
 * The trailing "search for keyword" entry under the suggestions.
 */
public class SearchAssociateMoreBean {
    public String keyword;
}
