/*
 * Declares the calls between page scripts and native code on top of the monitor interface: value
 * delivery, ready-state changes, and locale, location, network and notch-height queries.
 */
package com.zentaFen.feature.browser;

import org.apache.cordova.IMonitorJsInterface;

/**
 * Web与本地交互的 JavascriptInterface
 */
public interface ZZCJavascriptInterface extends IMonitorJsInterface {

    void onReceiveJavascriptValue(String service, String action, String value);

    void onReadyStateChanged(String url, String readyState);

    String getSystemLanguage();

    String getUserLocation();

    int getNetworkType();

    /** 获取 Web手机是否联网 */
    boolean networkIsAvailable();

    /** 获取手机刘海屏的高度 */
    int getNotchHeight();
}
