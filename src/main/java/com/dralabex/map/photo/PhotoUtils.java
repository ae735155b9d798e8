package com.dralabex.map.photo;

import com.dralabex.module.common.utils.PageControlHelper;

/**
 * Holds the page helper that the photo pages open and close pages through.
 */
public class PhotoUtils {
    private static PageControlHelper helper;

    public static PageControlHelper getHelper() {
        return helper;
    }

    public static void setHelper(PageControlHelper pageControlHelper) {
        helper = pageControlHelper;
    }
}
