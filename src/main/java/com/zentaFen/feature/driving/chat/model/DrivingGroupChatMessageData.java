/*
 * Carries the parsed message response: an AdminInfoBean with a url and an unread flag, and the
 * message list that DrivingGroupChatMessageAdapter renders one row per entry. Fields are private
 * with camelCase accessors over snake_case field names.
 */
package com.zentaFen.feature.driving.chat.model;

import java.io.Serializable;
import java.util.List;

public class DrivingGroupChatMessageData implements Serializable {

    private static final long serialVersionUID = 8651453806284614220L;

    /**
     * Java serialization records field names, not accessor names, so renaming admin_info or
     * message_list leaves the renamed field at its default when older serialized instances are
     * read.
     */
    private AdminInfoBean admin_info;
    private List<MessageListBean> message_list;

    public AdminInfoBean getAdminInfo() {
        return admin_info;
    }

    public void setAdminInfo(AdminInfoBean admin_info) {
        this.admin_info = admin_info;
    }

    public List<MessageListBean> getMessageList() {
        return message_list;
    }

    public void setMessageList(List<MessageListBean> message_list) {
        this.message_list = message_list;
    }

    public static class AdminInfoBean implements Serializable {

        private String url;
        private boolean has_unread;

        private static final long serialVersionUID = 8411518250667215418L;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public boolean isHasUnread() {
            return has_unread;
        }

        public void setHasUnread(boolean has_unread) {
            this.has_unread = has_unread;
        }
    }


    /**
     * One chat row: avatar, name and chat are what the message adapter displays, while url, userid
     * and trip are carried but not read by that adapter.
     */
    public static class MessageListBean implements Serializable {

        private String avatar;
        private String name;
        private String url;
        /**
         * The only numeric field here; getUserId and setUserId read and write it as an int.
         */
        private int userid;
        private String chat;
        private String trip;

        private static final long serialVersionUID = -7502829810322300344L;

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getUserId() {
            return userid;
        }

        public void setUserId(int userid) {
            this.userid = userid;
        }

        public String getChat() {
            return chat;
        }

        public void setChat(String chat) {
            this.chat = chat;
        }

        public String getTrip() {
            return trip;
        }

        public void setTrip(String trip) {
            this.trip = trip;
        }
    }
}
