/*
 * Event carrying an order id; post wraps the given id, unchecked, in a new instance and sends it
 * on the default EventBus.
 */
package com.zentaFen.feature.home.event;

import org.greenrobot.eventbus.EventBus;

public class HomeOrderIdChangeEvent {
    public String orderId;

    public HomeOrderIdChangeEvent(String orderId) {
        this.orderId = orderId;
    }

    public static void post(String orderId) {
        HomeOrderIdChangeEvent event = new HomeOrderIdChangeEvent(orderId);
        EventBus.getDefault().post(event);
    }
}
