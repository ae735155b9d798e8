/*
 * Carries an on/off flag; post wraps it and sends it non-sticky on the default EventBus, so
 * subscribers that register later miss it.
 */
package com.zentaFen.feature.homenative.event;

import org.greenrobot.eventbus.EventBus;

public class RecommendSwitchChangeEvent {
    public boolean enabled;

    public RecommendSwitchChangeEvent(boolean enabled){
        this.enabled = enabled;
    }

    public static void post(boolean enabled){
        RecommendSwitchChangeEvent event = new RecommendSwitchChangeEvent(enabled);
        EventBus.getDefault().post(event);
    }
}
