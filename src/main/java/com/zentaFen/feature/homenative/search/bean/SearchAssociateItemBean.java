package com.zentaFen.feature.homenative.search.bean;

/**
 * One suggestion for the typed keyword.
 */
public class SearchAssociateItemBean {
    public String content;
    public String subContent;
    public UrlBean url;
}
