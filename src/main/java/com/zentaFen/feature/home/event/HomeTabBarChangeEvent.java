package com.zentaFen.feature.home.event;

import org.greenrobot.eventbus.EventBus;

/**
 * 去首页，底部指定选中哪个
 */
public class HomeTabBarChangeEvent {
    /**
     * 底部的名字
     */
    public String tabName;

    public HomeTabBarChangeEvent(String tabName) {
        this.tabName = tabName;
    }

    /**
     * Builds a fresh event from tabName and hands it to EventBus.getDefault().q; tabName is not checked, so
     * null or an unknown name goes out as is.
     */
    public static void post(String tabName) {
        HomeTabBarChangeEvent event = new HomeTabBarChangeEvent(tabName);
        EventBus.getDefault().post(event);
    }
}
