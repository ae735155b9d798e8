package com.dralabex.map.webview;

import com.dralabex.module.common.utils.PageControlHelper;

/**
 * Holds the page helper of the screen currently hosting the map module's pages.
 */
public class WebViewUtils {
    private static PageControlHelper helper;

    public static PageControlHelper getHelper() {
        return helper;
    }

    public static void setHelper(PageControlHelper pageControlHelper) {
        helper = pageControlHelper;
    }
}
