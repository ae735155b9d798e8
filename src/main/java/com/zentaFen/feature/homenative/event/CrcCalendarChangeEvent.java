package com.zentaFen.feature.homenative.event;

import org.greenrobot.eventbus.EventBus;

/**
 * Times chosen on the domestic rental calendar. source tells the receivers which screen opened the
 * calendar, so only that one applies the new times.
 */
public class CrcCalendarChangeEvent {
    public long pickUpMillis;
    public long dropOffMillis;
    public String source;

    public CrcCalendarChangeEvent(long pickUpMillis, long dropOffMillis, String source) {
        this.pickUpMillis = pickUpMillis;
        this.dropOffMillis = dropOffMillis;
        this.source = source;
    }

    public static void post(long pickUpMillis, long dropOffMillis, String source) {
        EventBus.getDefault().post(new CrcCalendarChangeEvent(pickUpMillis, dropOffMillis, source));
    }
}
