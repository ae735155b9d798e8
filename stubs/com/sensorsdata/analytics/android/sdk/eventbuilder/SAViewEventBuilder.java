/* Stand-in for the Sensors Analytics SDK (com.sensorsdata.analytics.android, a customised build that is not served): written from the app's callers. Events are built and queued here and posted as a batch through the configured HttpPostHooker. */
package com.sensorsdata.analytics.android.sdk.eventbuilder;

import android.view.View;

import org.json.JSONObject;

/** An event about a view (a click, a show); the view's id goes into the properties. */
public class SAViewEventBuilder<T extends SAViewEventBuilder<T>> extends SAEventBuilder<T> {

    public SAViewEventBuilder(String eventName) {
        super(eventName);
    }

    public JSONObject track(View view) {
        if (view != null && view.getId() != View.NO_ID) {
            try {
                put("$element_id", view.getResources().getResourceEntryName(view.getId()));
            } catch (Exception ignored) {
            }
        }
        return track();
    }
}
