/* Stand-in for the Sensors Analytics SDK (com.sensorsdata.analytics.android, a customised build that is not served): written from the app's callers. Events are built and queued here and posted as a batch through the configured HttpPostHooker. */
package com.sensorsdata.analytics.android.sdk.session;

import android.app.Application;

public class SessionMonitor {
    public static final SessionMonitor INSTANCE = new SessionMonitor();
    public Application application;

    public static SessionMonitor getInstance() {
        return INSTANCE;
    }

    public void bindApplication(Application application) {
        this.application = application;
    }
}
