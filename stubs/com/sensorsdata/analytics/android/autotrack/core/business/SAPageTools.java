/* Stand-in for the Sensors Analytics SDK (com.sensorsdata.analytics.android, a customised build that is not served): written from the app's callers. Events are built and queued here and posted as a batch through the configured HttpPostHooker. */
package com.sensorsdata.analytics.android.autotrack.core.business;

/** The screen url of a page (its class name), and the last one asked for. */
public class SAPageTools {
    public static String currentScreenUrl;

    public static String getScreenUrl(Object page) {
        if (page == null) {
            return null;
        }
        currentScreenUrl = page.getClass().getCanonicalName();
        return currentScreenUrl;
    }

    public static String getCurrentScreenUrl() {
        return currentScreenUrl;
    }
}
