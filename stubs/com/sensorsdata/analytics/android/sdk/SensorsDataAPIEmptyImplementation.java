/* Stand-in for the Sensors Analytics SDK (com.sensorsdata.analytics.android, a customised build that is not served): written from the app's callers. Events are built and queued here and posted as a batch through the configured HttpPostHooker. */
package com.sensorsdata.analytics.android.sdk;

import android.content.Context;

import org.json.JSONObject;

/** The client before start: it records nothing. */
public class SensorsDataAPIEmptyImplementation extends SensorsDataAPI {
    public SensorsDataAPIEmptyImplementation(Context context) {
        super(context);
    }

    @Override
    public synchronized JSONObject track(String eventName, JSONObject properties) {
        return new JSONObject();
    }

    @Override
    public synchronized void flush() {
    }
}
