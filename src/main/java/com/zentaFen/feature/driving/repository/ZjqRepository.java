/*
 * Holds the community tab list. The first time getTabItems is called with nothing set, it builds a
 * default list of three tabs (discover, group, Q&A) with names from the app's string resources.
 * After that it returns the stored list until setTabItems replaces it.
 */
package com.zentaFen.feature.driving.repository;

import com.zentaFen.R;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.driving.repository.bean.ZjqTabInfo;

import java.util.Arrays;
import java.util.List;

public class ZjqRepository {

    public List<ZjqTabInfo.TabInfoItem> tabItems;

    public List<ZjqTabInfo.TabInfoItem> getTabItems() {
        if (tabItems == null) {

            ZjqTabInfo.TabInfoItem chat = new ZjqTabInfo.TabInfoItem();
            chat.name = ZZCApplication.getInstance().getString(R.string.app_chat_explore);
            chat.url = "/main/discover";
            chat.tabId = ZjqTabInfo.CHAT_DISCOVER_TAB_ID;

            ZjqTabInfo.TabInfoItem group = new ZjqTabInfo.TabInfoItem();
            group.name = ZZCApplication.getInstance().getString(R.string.app_chat_group);
            group.url = "/main/group";
            group.tabId = ZjqTabInfo.CHAT_GROUP_TAB_ID;
            // Only the group tab is marked active with 1. The other two defaults keep the int
            // default of 0.
            group.active = 1;

            ZjqTabInfo.TabInfoItem wenda = new ZjqTabInfo.TabInfoItem();
            wenda.name = ZZCApplication.getInstance().getString(R.string.app_chat_qa);
            wenda.url = "/main/wenda";
            wenda.tabId = ZjqTabInfo.CHAT_QUEST_TAB_ID;


            // Arrays.asList returns a fixed-size list, so adding or removing items from it throws
            // UnsupportedOperationException.
            tabItems = Arrays.asList(
                    chat,
                    group,
                    wenda);
        }
        return tabItems;
    }

    public void setTabItems(List<ZjqTabInfo.TabInfoItem> tabItems) {
        // The given list is stored as-is. Passing null makes the next getTabItems call rebuild the
        // defaults.
        this.tabItems = tabItems;
    }
}
