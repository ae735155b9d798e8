package com.zentaFen.feature.topbar;

import android.text.TextUtils;

import com.zentaFen.feature.share.ShareInfo;

/**
 * Right-menu entry keyed by type; position is its sort order.
 */
public class TopbarRightMenuInfo extends ShareInfo {
    private String title;
    private String content;
    private int position;//排序

    public static final String HOME = "home";//首页

    public static final String SHARE = "share";//分享

    public static final String SYSTEM_MESSAGE = "systemMessage";//系统消息

    public static final String MY_ORDER = "myOrder";//我的订单

    public static final String CONTACT_CS = "contactCS"; //联系客服

    public static final String SERVICE_CODE = "serviceCode";//服务码

    public static final String DEL = "del";//删除

    public static final String FEEDBACK = "feedback"; //意见反馈

    public String from;

    public TopbarRightMenuInfo() {
    }

    public String getContent() {
        return content;
    }

    public int getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Equality uses the key (type, then id, then icon), so two entries with the same key count as
     * duplicates in sets and list lookups.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TopbarRightMenuInfo that = (TopbarRightMenuInfo) o;
        return TextUtils.equals(getKey(), that.getKey());
    }

    /**
     * Falls back from type to id to icon. Returns null when all three are unset.
     */
    public String getKey() {
        String key = getType();
        if (TextUtils.isEmpty(key)) {
            key = id;
            if (TextUtils.isEmpty(key)) {
                key = icon;
            }
        }
        return key;
    }

    public String getType() {
        return type;
    }

    /**
     * Hashes the same key that equals compares. An entry with an empty key hashes to 0.
     */
    @Override
    public int hashCode() {
        String key = getKey();
        if (!TextUtils.isEmpty(key)) {
            return key.hashCode() * 6 + 6;
        } else {
            return 0;
        }
    }

    public void setType(String type) {
        this.type = type;
    }

    public TopbarRightMenuInfo(String type) {
        this.type = type;
    }
}
