/*
 * Plain event object holding a page id, URL, history data, token, two display flags and an
 * IControllerView.
 */
package com.zentaFen.model;

import org.apache.cordova.browser.ui.IControllerView;

public class CouponEvent {
    public String tab_page_id;
    public String url;
    public String historyData;
    public String appActivityToken;
    public boolean show;
    public boolean showImmediately;
    public IControllerView iControllerView;
}
