/*
 * Base holder for a CordovaWebView; transient keeps the view out of Gson output and Java
 * serialization of subclasses.
 */
package com.zentaFen.model;

import org.apache.cordova.CordovaWebView;

public class CordovaEvent {
    protected transient CordovaWebView mCordovaWebView;

    public CordovaWebView getCordovaWebView() {
        return mCordovaWebView;
    }

    public void setCordovaWebView(CordovaWebView cordovaWebView) {
        mCordovaWebView = cordovaWebView;
    }
}
