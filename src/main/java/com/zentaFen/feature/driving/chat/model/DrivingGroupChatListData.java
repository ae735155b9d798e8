/*
 * Holds the parsed chat-group list response: top-level keys are mapped by @SerializedName onto
 * camelCase fields, GroupListBean fields use their key names as they stand, and groupList supplies
 * the rows of DrivingGroupChatListAdapter.
 */
package com.zentaFen.feature.driving.chat.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class DrivingGroupChatListData implements Serializable {

    private static final long serialVersionUID = 6903197951646083310L;

    @SerializedName("channel_push")
    public ChannelPush channelPush;
    @SerializedName("driver_count")
    public String driverCount;
    @SerializedName("warn")
    public Warning warning;
    @SerializedName("group_list")
    public List<GroupListBean> groupList;

    public static class ChannelPush implements Serializable {
        public String text;
        public String url;
    }

    public static class Warning implements Serializable {
        public String text;
        public String button;
        public boolean isShowing;
    }

    public static class GroupListBean implements Serializable {
        public boolean is_screen;
        public String channel_id;
        public String channel_name;
        public String sub_content;
        public String icon_url;
        public String icon_text;
        public String channel_url;
        /**
         * Unread count kept as a string and shown verbatim; its length, not its value, picks the
         * badge padding in the list adapter.
         */
        public String count;
    }
}
