/*
 * Holds header data for a discovery label page: a label name, tourists text, strategy entries,
 * banners and an optional chat channel. Gson @SerializedName maps JSON keys such as label_name,
 * ad_id and bg_img to differently named fields. hasValidContent decides whether the header has
 * anything to show. The banner list never counts toward that decision.
 */
package com.zentaFen.feature.circle.bean;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class DLabelHeadBean implements Serializable {

    @Expose
    @SerializedName("label_name")
    public String countryName;
    public String tourists;

    public List<DStrategyBean> typesetting;
    public List<DBannerBean> banner;
    //可以为空
    public DChannelBean channel;


    public static class DBannerBean implements Serializable {
        @Expose
        public String title;
        public String describe;
        @Expose
        @SerializedName("ad_id")
        public String bannerId;

        @Expose
        @SerializedName("bg_img")
        public String imgUrl;
        public String url;
    }

    public static class DStrategyBean implements Serializable {
        public String title;
        public String describe;
        public String id;
        public String url;
        public String type;

        public boolean isStrategy() {
            // TextUtils.equals accepts null, so a missing type is simply not a strategy.
            return TextUtils.equals(type, "strategy");
        }
    }

    public static class DChannelBean implements Serializable {
        @Expose
        @SerializedName("channel_id")
        public String channelId;
        @Expose
        @SerializedName("channel_name")
        public String channelName;
        @Expose
        @SerializedName("channel_number")
        public String channelNum;
        @Expose
        @SerializedName("channel_url")
        public String channelUrl;

        public List<String> messages;
        public String postfix;
        public List<FollowChatBean.ChatUserBean> users;
    }


    public boolean hasValidContent() {

        // True when both name and tourists text are non-empty, or when any channel is present
        // whatever the text. For example, a name with empty tourists text and no channel falls
        // through to the next check.
        if (((!TextUtils.isEmpty(countryName)) && !TextUtils.isEmpty(tourists)) || channel != null) {
            return true;
        }

        // Otherwise, a non-empty typesetting list is enough, and banners alone give false.
        if (typesetting != null && typesetting.size() > 0) {
            return true;
        }

        return false;
    }

}
