package com.zentaFen.feature.homenative.search.bean;

/**
 * The search page's default content: history, recommended businesses, hot keywords, and the URL
 * of the web search page.
 */
public class HomeSearchBean {
    public SearchHistoryBean history;
    public SearchBusinessBean business;
    public SearchHotBean hotWord;
    public String searchUrl;
}
