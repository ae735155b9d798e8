package com.zentaFen.feature.homenative.search.bean;

import java.util.List;

/**
 * Suggestions for keyword, which the server echoes so late answers can be told apart, and the URL
 * of the web search page.
 */
public class SearchAssociateBean {
    public String keyword;
    public String searchUrl;
    public List<SearchAssociateItemBean> list;
}
