/*
 * Carries a region and a visibility flag; post sends it sticky, so the newest event replaces the
 * stored one and reaches later sticky subscribers.
 */
package com.zentaFen.feature.homenative.event;

import com.zentaFen.feature.place.model.bean.Region;

import org.greenrobot.eventbus.EventBus;

public class RentCarWindowEvent {
    public Region region;
    public boolean visible;

    public RentCarWindowEvent(Region region, boolean visible) {
        this.region = region;
        this.visible = visible;
    }

    public static void post(Region region, boolean visible) {
        EventBus.getDefault().postSticky(new RentCarWindowEvent(region, visible));
    }
}
