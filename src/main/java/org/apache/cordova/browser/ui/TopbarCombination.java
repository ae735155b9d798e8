package org.apache.cordova.browser.ui;

/**
 * How a web page's top bar shows: visibility 0 hidden, 1 shown, 2 transparent; webViewStart says
 * where the web view starts: 0 under the status bar, 1 below the top bar, 2 at the screen top.
 */
public class TopbarCombination {
    public int visibility;
    public int webViewStart;
}
