/* Stand-in for the Sensors Analytics SDK (com.sensorsdata.analytics.android, a customised build that is not served): written from the app's callers. Events are built and queued here and posted as a batch through the configured HttpPostHooker. */
package com.sensorsdata.analytics.android.sdk.eventbuilder;

/** Starts event builders. */
public class SATracker {

    public static class NamedEventBuilder extends SAViewEventBuilder<NamedEventBuilder> {
        public NamedEventBuilder(String eventName) {
            super(eventName);
        }
    }

    public static SAClickEventBuilder click() {
        return new SAClickEventBuilder();
    }

    public static SAShowEventBuilder show() {
        return new SAShowEventBuilder();
    }

    public static SAPageEventBuilder page() {
        return new SAPageEventBuilder();
    }

    public static NamedEventBuilder view(String eventName) {
        return new NamedEventBuilder(eventName);
    }

    public static NamedEventBuilder builder(String eventName) {
        return new NamedEventBuilder(eventName);
    }
}
