/*
 * Serializable bean for the tab bar config. It holds a list of TabInfoItem entries, each with a
 * display name, a tab id, a url, an active flag and an optional TopbarConfig. The string constants
 * are tab ids matched by id lookups.
 */
package com.zentaFen.feature.driving.repository.bean;

import com.zentaFen.feature.customservice.repository.bean.TopbarConfig;

import java.io.Serializable;
import java.util.List;

public class ZjqTabInfo implements Serializable {
    public static final String CHAT_DISCOVER_TAB_ID = "chatDiscover";
    public static final String CHAT_GROUP_TAB_ID = "chatGroup";
    public static final String CHAT_QUEST_TAB_ID = "chatQuest";
    public static final String WENDA_TAB_ID = "wenda";

    public List<TabInfoItem> list;

    public static class TabInfoItem implements Serializable {
        public String name;
        public String tabId;
        public String url;
        /**
         * In the built-in default list, 1 marks the group tab and every other item keeps 0.
         */
        public int active;
        public TopbarConfig entrance;
    }
}
