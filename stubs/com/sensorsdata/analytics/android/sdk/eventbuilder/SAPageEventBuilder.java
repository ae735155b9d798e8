/* Stand-in for the Sensors Analytics SDK (com.sensorsdata.analytics.android, a customised build that is not served): written from the app's callers. Events are built and queued here and posted as a batch through the configured HttpPostHooker. */
package com.sensorsdata.analytics.android.sdk.eventbuilder;

import android.app.Activity;

import org.json.JSONObject;

/** A page view; the page's class names the screen unless url() was set. */
public class SAPageEventBuilder extends SAEventBuilder<SAPageEventBuilder> {
    public boolean updateUtm = true;

    public SAPageEventBuilder() {
        super("$AppViewScreen");
    }

    public SAPageEventBuilder enableUpdateUtm(boolean update) {
        this.updateUtm = update;
        return this;
    }

    public boolean mergeUtm = true;

    public SAPageEventBuilder enableMergeUtm(boolean merge) {
        this.mergeUtm = merge;
        return this;
    }

    public JSONObject track(Activity activity) {
        if (activity != null && !properties.has("$screen_name")) {
            put("$screen_name", activity.getClass().getCanonicalName());
        }
        return track();
    }
}
