/*
 * Carries one text string; post wraps it and sends it at once on the default EventBus, not as a
 * sticky event.
 */
package com.zentaFen.feature.homenative.event;

import org.greenrobot.eventbus.EventBus;

public class CustomizedEvent {

    public String text;

    public CustomizedEvent(String text){
        this.text = text;
    }

    public static void post(String text){
        CustomizedEvent event = new CustomizedEvent(text);
        EventBus.getDefault().post(event);
    }
}
