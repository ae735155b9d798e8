package com.zentaFen.feature.homenative.search.event;

import org.greenrobot.eventbus.EventBus;

/**
 * Tells the search page that its search state (history or the stored search page) changed.
 */
public class SearchChangeEvent {

    public static void post() {
        EventBus.getDefault().post(new SearchChangeEvent());
    }
}
