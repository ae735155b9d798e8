/* Stand-in for the Sensors Analytics SDK (com.sensorsdata.analytics.android, a customised build that is not served): written from the app's callers. Events are built and queued here and posted as a batch through the configured HttpPostHooker. */
package com.sensorsdata.analytics.android.sdk.eventbuilder;

public class SAClickEventBuilder extends SAViewEventBuilder<SAClickEventBuilder> {
    public SAClickEventBuilder() {
        super("click");
    }
}
