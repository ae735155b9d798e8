package com.zentaFen.feature.share;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 分享
 */
public class ShareBean implements Serializable {
    public List<ShareActionItem> actionItems; // 自定义按钮
    public String content;
    public String drivingClubUrl;
    /**
     * Gson fills this from either the "img" or the "photo" key.
     */
    @SerializedName(value = "img", alternate = {"photo"})
    public String img; // 分享图片(url)
    public String path;
    /**
     * Accepts "platforms", "sharePlatforms" or "sharePlatform" as the JSON key.
     */
    @SerializedName(value = "platforms", alternate = {"sharePlatforms", "sharePlatform"})
    public List<String> platforms; // 分享平台(可选参数): 微信好友 wxsession;微信朋友圈 wxtimeline;微博 sina;微信小程序 miniProgram;报错 report;删除 delete;反馈建议 suggestion;短信 message;拷贝 copy;更多 more;驾照翻译认证件 drivingClub;facebook
    public int num;
    public String title;
    public String userName;
    /**
     * Gson fills this from either "url" or "shareUrl".
     */
    @SerializedName(value = "url", alternate = {"shareUrl"})
    public String url; // 分享地址
}
