/*
 * Posts a boolean change flag on the default EventBus through the static post helper for any
 * registered subscribers.
 */
package com.zentaFen.feature.mine;

import org.greenrobot.eventbus.EventBus;

public class MineChangeEvent {
    public boolean changed;

    public MineChangeEvent(boolean changed) {
        this.changed = changed;
    }

    public static void post(boolean newOredrStatus) {
        MineChangeEvent mineChangeEvent = new MineChangeEvent(newOredrStatus);
        EventBus.getDefault().post(mineChangeEvent);
    }
}
