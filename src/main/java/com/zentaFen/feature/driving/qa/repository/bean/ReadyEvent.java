/*
 * Event sent over the default EventBus to ask for either a first load or refresh, or a load of the
 * next page.
 */
package com.zentaFen.feature.driving.qa.repository.bean;

import java.io.Serializable;

import org.greenrobot.eventbus.EventBus;

public class ReadyEvent implements Serializable {
    public static final int ACTION_REFRESH = 0x01;//首次加载，刷新
    public static final int ACTION_LOAD_MORE = 0x02;//加载更多

    public int action;

    /**
     * Only the two known codes are copied; any other value leaves action at 0, and the event is
     * still posted.
     */
    public static void post(int action) {
        final ReadyEvent readyEvent = new ReadyEvent();
        if (action == ACTION_REFRESH) {
            readyEvent.action = ACTION_REFRESH;
        } else if (action == ACTION_LOAD_MORE) {
            readyEvent.action = ACTION_LOAD_MORE;
        }
        EventBus.getDefault().post(readyEvent);
    }
}
