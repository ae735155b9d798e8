package com.zentaFen.feature.mine.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 我的页面头部------会员信息
 */
@Keep
public class MineLoginDataMember implements Serializable {
    public String userId;
    public String nickName;
    public String avatar;
    public String avatarLinkUrl;
    public String profileUrl;
    public String gradeUrl;
    public String gradeLevelStr;
    public String gradeLevelImgUrl;
    public List<LevelRight> levelRightsList;
    public boolean isBindWechat;
    public boolean isFollowWechat;
    public WechatBubble wechatBubble;

    /** 会员权益 */
    @Keep
    public static class LevelRight implements Serializable {
        public String item;
        public String itemLink;
    }

    /** 绑定/关注公众号提示气泡 */
    @Keep
    public static class WechatBubble implements Serializable {
        public String title;
        public String subTitle;
        public String followWechatUrl;
    }
}
