/*
 * Plain event object holding a search keyword, its UrlBean and whether the search was picked from
 * history.
 */
package com.zentaFen.feature.home.event;

import com.zentaFen.feature.homenative.search.bean.UrlBean;

public class HomeSearchKeyEvent {
    public String keyword;
    public UrlBean url;
    public boolean fromHistory;

    public HomeSearchKeyEvent(String keyword, UrlBean url, boolean fromHistory) {
        this.keyword = keyword;
        this.url = url;
        this.fromHistory = fromHistory;
    }
}
