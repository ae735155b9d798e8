/*
 * Carries a subscribed flag; callers construct and post it themselves.
 */
package com.zentaFen.feature.homenative.event;

public class SubscribeEvent {
    public boolean subscribed;

    public SubscribeEvent(boolean subscribed) {
        this.subscribed = subscribed;
    }
}
