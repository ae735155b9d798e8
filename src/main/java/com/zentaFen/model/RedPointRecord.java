/*
 * Carries one red-dot record and keeps a per-uniqueId list of recorded message ids. The static
 * pair reads and appends to a comma-terminated string stored through SPUtils. That string sits
 * under a key built from a fixed prefix plus the uniqueId. The instance fields only carry a single
 * record and are not touched by the static methods.
 */
package com.zentaFen.model;

import com.calneno.common.util.SPUtils;

import java.io.Serializable;

public class RedPointRecord implements Serializable {

    private String msgId; // 服务器唯一标识
    private String uniqueId; // 客户端唯一标识
    private long clickTime; // 点击时间

    /**
     * Prefix only; the uniqueId is appended directly, so each uniqueId gets its own stored list.
     */
    private static final String REDPOINT_RECORD_LAST_MSGIDS = "redpoint_record_last_msgids";

    public static final String CHAT_TABS_SELECT = "ChatTabsSelect";
    public static final String CHAT_GROUP = "chatGroup";
    public static final String CHAT_DISCOVER = "chatDiscover";
    public static final String CHAT_QUEST = "chatQuest";
    /**
     * The values from CHAT_TAB_DOT through ACCOUNT_TAB_DOT equal the JSON field names of the
     * marker beans in RedPointInfo.MessageBean.
     */
    public static final String CHAT_TAB_DOT = "chatTabDot";
    public static final String CHAT_GROUP_BUBBLE = "chatGroupBubble";
    public static final String CHAT_GROUP_DOT = "chatGroupDot";
    public static final String ACCOUNT_TAB_DOT = "accountTabDot";

    /**
     * Returns the raw stored string, empty when nothing was saved, with each id followed by a
     * comma.
     */
    public static String getLastMsgIds(String uniqueId) {
        return SPUtils.getString(REDPOINT_RECORD_LAST_MSGIDS + uniqueId, "");
    }

    /**
     * Appends msgIds plus a trailing comma only when the stored string does not already contain
     * it. For example, stored "a1," with msgIds "a2" becomes "a1,a2,", while saving "a1" again
     * writes nothing.
     */
    public static void saveLastMsgIds(String uniqueId, String msgIds) {
        String lastMsgIds = SPUtils.getString(REDPOINT_RECORD_LAST_MSGIDS + uniqueId, "");
        StringBuilder newMsgIdsBuilder = new StringBuilder();
        if (!lastMsgIds.contains(msgIds)) {
            newMsgIdsBuilder.append(lastMsgIds).append(msgIds).append(",");
            SPUtils.putString(REDPOINT_RECORD_LAST_MSGIDS + uniqueId, newMsgIdsBuilder.toString());
        }
    }

    public long getClickTime() {
        return clickTime;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setClickTime(long clickTime) {
        this.clickTime = clickTime;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

}
