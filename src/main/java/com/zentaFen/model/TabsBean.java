/*
 * Holds a versioned tab bar configuration with separate tab lists for the default, TW and HK
 * variants. isAvailable decides whether the configuration is usable, and each Tab decides its own
 * badge visibility from two flags.
 */
package com.zentaFen.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class TabsBean implements Serializable {

    public String version;
    public Data data;

    public static class Data implements Serializable {

        public String barBackgroundColor;

        public List<Tab> tabs;
        public List<Tab> tabsTW;
        public List<Tab> tabsHK;

    }

    /**
     * True only when version is non-empty, data is present and tabs holds at least one entry.
     * tabsTW and tabsHK are not checked, so a configuration with only those lists is rejected.
     */
    public boolean isAvailable() {
        if (TextUtils.isEmpty(version)) {
            return false;
        }

        if (data == null) {
            return false;
        }

        if (data.tabs == null) {
            return false;
        }
        return data.tabs.size() > 0;
    }

    public static class Tab implements Serializable {

        public String highlightIcon;
        public String title;
        public String traditionalTitle;
        public String icon;
        public String selectedIcon;
        public String largeIcon;
        public String largeSelectedIcon;
        public String url;
        public String name;
        public String urlOpen;
        public int type;
        public boolean needShow;
        public String version;
        public String badgeBackgroundColor;
        public String badgeTextColor;
        public String badgeText;
        public String badgeIcon;
        public String barTintColor;
        public boolean is_click_hidden; //是否点击后隐藏气泡
        public boolean isClicked; //是否点击过的标签

        public boolean hideOnClicked() {
            return is_click_hidden;
        }

        /**
         * Hidden only when the tab hides on click and has been clicked: (true, true) gives false,
         * and every other pair gives true.
         */
        public boolean showBadge() {
            return !hideOnClicked() || !isClicked;
        }

        /**
         * Uses url as the page tag, so two tabs with the same url share a tag.
         */
        public String getPageTag() {
            return url;
        }

    }

}
