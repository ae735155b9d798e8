/*
 * Holds the tab list for a discovery screen. Each tab has an id, a title and an optional location,
 * read from JSON keys such as label_id and label_title.
 */
package com.zentaFen.feature.circle.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zentaFen.feature.location.LocationResultData;

import java.io.Serializable;
import java.util.List;

public class DTabsBean implements Serializable {

    public List<TabItemBean> list;


    public static class TabItemBean implements Serializable {
        @Expose
        @SerializedName("label_id")
        public String tabId;

        @Expose
        @SerializedName("label_title")
        public String tabTitle;

        @Expose
        @SerializedName("is_user")
        private String isCustom;//是否自定义的tab页

        @Expose
        @SerializedName("is_hot")
        private String isHot;

        public LocationResultData location;

        /**
         * Both flags arrive as strings. Only exactly "1" counts as set, so null, "0" and "true"
         * all read as false.
         */
        public boolean isCustomTab() {
            return "1".equals(isCustom);
        }

        public boolean isHotTab() {
            return "1".equals(isHot);
        }
    }

}
