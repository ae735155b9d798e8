/*
 * Stand-in for vivo push (not served): a push service. There is no vivo push service on this
 * device: isSupport is false, turning push on or off answers with a failure state and no
 * registration id is ever assigned.
 */
package com.vivo.push;

import android.content.Context;

public class PushClient {
    /** State for "push service unavailable". */
    private static final int UNAVAILABLE = -1;
    private static PushClient instance;

    private PushClient() {
    }

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient();
        }
        return instance;
    }

    public boolean isSupport() {
        return false;
    }

    public void initialize() {
    }

    public void turnOnPush(IPushActionListener listener) {
        listener.onStateChanged(UNAVAILABLE);
    }

    public void turnOffPush(IPushActionListener listener) {
        listener.onStateChanged(UNAVAILABLE);
    }

    public String getRegId() {
        return null;
    }
}
