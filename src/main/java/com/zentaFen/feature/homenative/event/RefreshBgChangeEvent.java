/*
 * Carries a ZZCConfigInfo as a sticky event, so subscribers that register later still receive the
 * latest config.
 */
package com.zentaFen.feature.homenative.event;

import com.zentaFen.model.ZZCConfigInfo;

import org.greenrobot.eventbus.EventBus;

public class RefreshBgChangeEvent {

    public ZZCConfigInfo config;

    public RefreshBgChangeEvent(ZZCConfigInfo config){
        this.config = config;
    }

    public static void post(ZZCConfigInfo config){
        // Drops any earlier sticky event of this class before storing the new one.
        EventBus.getDefault().removeStickyEvent(RefreshBgChangeEvent.class);
        RefreshBgChangeEvent event = new RefreshBgChangeEvent(config);
        EventBus.getDefault().postSticky(event);
    }
}
