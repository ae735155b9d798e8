/*
 * Carries start and end times as longs; post sends one on the default EventBus, reaching only
 * subscribers registered at that moment.
 */
package com.zentaFen.feature.homenative.event;

import org.greenrobot.eventbus.EventBus;

public class FMCalendarChangeEvent {
    public long startTime;
    public long endTime;

    public FMCalendarChangeEvent(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public static void post(long startTime, long endTime) {
        FMCalendarChangeEvent event = new FMCalendarChangeEvent(startTime, endTime);
        EventBus.getDefault().post(event);
    }
}
