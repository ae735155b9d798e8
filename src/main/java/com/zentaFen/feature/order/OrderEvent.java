/*
 * Key-value order event for the default EventBus; postEvent builds one and posts it only when both
 * key and value are non-empty.
 */
package com.zentaFen.feature.order;

import android.text.TextUtils;

import org.greenrobot.eventbus.EventBus;

public class OrderEvent {
    public String key;
    public String value;

    public static void postEvent(String key, String value) {
        OrderEvent event = new OrderEvent();
        event.key = key;
        event.value = value;
        if (event.isValid()) {
            EventBus.getDefault().post(event);
        }
    }

    public boolean isValid() {
        // TextUtils.isEmpty treats null and "" alike, so a null or empty key or value stops the
        // event from being posted.
        return !TextUtils.isEmpty(key) && !TextUtils.isEmpty(value);
    }
}
