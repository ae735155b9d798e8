package com.zentaFen.feature.homenative.event;

import org.greenrobot.eventbus.EventBus;

/**
 * Times chosen on the foreign rental calendar while the rental window is showing, with the place
 * name the calendar was opened for.
 */
public class FrcCalendarChangeEvent {
    public long pickUpMillis;
    public long dropOffMillis;
    public String locationName;

    public FrcCalendarChangeEvent(long pickUpMillis, long dropOffMillis, String locationName) {
        this.pickUpMillis = pickUpMillis;
        this.dropOffMillis = dropOffMillis;
        this.locationName = locationName;
    }

    public static void post(long pickUpMillis, long dropOffMillis, String locationName) {
        EventBus.getDefault().post(new FrcCalendarChangeEvent(pickUpMillis, dropOffMillis, locationName));
    }
}
