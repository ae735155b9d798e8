/*
 * An event with no data. post() sends a new instance on EventBus's default bus, which notifies
 * every subscriber to this type.
 */
package com.zentaFen.feature.circle.event;

import org.greenrobot.eventbus.EventBus;

public class DiscoveryGuideEvent {

    public static void post() {
        DiscoveryGuideEvent event = new DiscoveryGuideEvent();
        EventBus.getDefault().post(event);
    }
}
