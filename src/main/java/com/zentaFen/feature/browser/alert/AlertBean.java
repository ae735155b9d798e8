/*
 * Holds an alert popup's data. AlertWebHandler.showAlert refuses a bean whose hasUrl is false.
 */
package com.zentaFen.feature.browser.alert;

import android.text.TextUtils;

import java.io.Serializable;

public class AlertBean implements Serializable {
    public boolean showPopup;
    public String url;
    public String appActivityToken;
    public long lastPopupTime;
    public String historyData;
    public String iconUrl;

    public boolean hasUrl() {
        return !TextUtils.isEmpty(url);
    }
}
