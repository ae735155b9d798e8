/*
 * Holds chat channels, each with its recent messages, member users and channel details, plus a
 * list-level URL. banners pairs channels into two-slot entries for display. Because banners is
 * transient, both Java serialization and Gson's default handling skip it. It is therefore never
 * read from JSON and must be built in code after parsing.
 */
package com.zentaFen.feature.circle.bean;

import java.io.Serializable;
import java.util.List;

public class FollowChatBean implements Serializable {

    public List<ChatBean> list;
    public String url;
    public transient List<ChatBanner> banners;


    public static class ChatBanner implements Serializable {
        public ChatBean one;
        public ChatBean two;
    }

    public static class ChatBean implements Serializable {
        public String channel_id;
        public String postfix;
        public String channel_url;
        public String channel_number;
        public String channel_name;

        public List<String> messages;
        public List<ChatUserBean> users;
    }

    /**
     * DLabelHeadBean.DChannelBean also reuses this type for its users list.
     */
    public static class ChatUserBean implements Serializable {
        public String nickname;
        public String avatar;
        public String user_id;
        public String url;
    }
}
