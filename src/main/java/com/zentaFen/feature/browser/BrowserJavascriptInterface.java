/*
 * Actions a page can trigger through the JavaScript bridge, carried out by a delegate.
 */
package com.zentaFen.feature.browser;

public interface BrowserJavascriptInterface {

    void saveOrderPicture();

    void LogOff();

    void showMessageDialog(String title, String message);

    void setMBrowserTitle(String title);
}
