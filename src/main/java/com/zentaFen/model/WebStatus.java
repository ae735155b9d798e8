/*
 * Records the load state of a Cordova web view together with its Activity. create limits the state
 * to three strings, returning an instance only when the status is one of them. The is* methods
 * compare the current status by value and return false for null.
 */
package com.zentaFen.model;

import android.app.Activity;
import android.text.TextUtils;

import org.apache.cordova.CordovaWebView;

public class WebStatus {

    private Activity activity; //所在的 Activity
    private String status; //页面状态
    private CordovaWebView cordovaWebView;

    public static final String WEB_STATUS_LOADING = "loading"; //正加载
    public static final String WEB_STATUS_INTERACTIVE = "interactive"; //加载了部分
    public static final String WEB_STATUS_COMPLETE = "complete"; //加载完毕

    private WebStatus(Activity activity, CordovaWebView cordovaWebView, String status) {
        this.activity = activity;
        this.cordovaWebView = cordovaWebView;
        this.status = status;
    }

    /**
     * Returns null for any other status, including null or a different case such as "Complete", so
     * callers must null-check.
     */
    public static WebStatus create(Activity activity, CordovaWebView cordovaWebView, String status) {
        WebStatus web_status = new WebStatus(activity, cordovaWebView, status);
        if (web_status.isLoading() || web_status.isInteractive() || web_status.isComplete()) return web_status;
        return null;
    }

    public Activity getActivity() {
        return activity;
    }

    public CordovaWebView getCordovaWebView() {
        return cordovaWebView;
    }

    public String getStatus() {
        return status;
    }

    public boolean isComplete() {
        return TextUtils.equals(WEB_STATUS_COMPLETE, status);
    }

    public boolean isInteractive() {
        return TextUtils.equals(WEB_STATUS_INTERACTIVE, status);
    }

    public boolean isLoading() {
        return TextUtils.equals(WEB_STATUS_LOADING, status);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setCordovaWebView(CordovaWebView cordovaWebView) {
        this.cordovaWebView = cordovaWebView;
    }

    /**
     * Accepts any string, so afterwards all three is* checks can return false, even for an object
     * that create accepted.
     */
    public void setStatus(String status) {
        this.status = status;
    }

}
