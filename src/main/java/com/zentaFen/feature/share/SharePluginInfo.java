/*
 * Share target entry that adds platform keys, a status code, a Umeng SHARE_MEDIA type and a local
 * icon resource to the basic action item.
 */
package com.zentaFen.feature.share;

import androidx.annotation.IntDef;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SharePluginInfo extends ShareActionItem {

    /**
     * Platform keys matched against the strings in share platform lists such as the one from
     * ShareInfo.getSharePlatforms.
     */
    public static final String PLATFORM_WX_SESSION = "wxsession"; // 微信好友
    public static final String PLATFORM_WX_TIMELINE = "wxtimeline"; // 微信朋友圈
    public static final String PLATFORM_SINA = "sina"; // 微博
    public static final String PLATFORM_MINI_PROGRAM = "miniProgram"; // 微信小程序
    public static final String PLATFORM_COPY = "copy"; // 拷贝
    public static final String PLATFORM_DRIVING_CLUB = "drivingClub"; // 驾照翻译认证件
    public static final String PLATFORM_REPORT = "report"; // 举报
    public static final String PLATFORM_SUGGESTION = "suggestion"; // 反馈建议
    public static final String PLATFORM_DELETE = "delete"; // 删除
    public static final String PLATFORM_FACEBOOK = "facebook"; // facebook
    public static final String PLATFORM_MESSAGE = "message"; // 短信
    public static final String PLATFORM_MORE = "more"; // 更多


    /**
     * The ShareStatus annotation is only checked at source level by tools, so setShareStatus
     * accepts any int at runtime.
     */
    @ShareStatus
    private int shareStatus; // 分享状态
    private SHARE_MEDIA share_media; // 分享平台
    /**
     * Local icon resource; zero means none, and SharePluginAdapter then sets no local icon.
     */
    public int drawableId;

    public int getShareStatus() {
        return shareStatus;
    }

    public SHARE_MEDIA getShareMedia() {
        return share_media;
    }

    public void setShareStatus(int status) {
        this.shareStatus = status;
    }

    public void setShareMedia(SHARE_MEDIA shareMedia) {
        this.share_media = shareMedia;
    }

    public static final int STATUS_DEFAULT = 0;
    public static final int STATUS_CODE_1001 = 1001;
    public static final int STATUS_CODE_1002 = 1002;
    public static final int STATUS_CODE_1003 = 1003;

    /**
     * Allowed values for shareStatus; SOURCE retention means the annotation is not kept in
     * compiled classes.
     */
    @IntDef({STATUS_DEFAULT, STATUS_CODE_1001, STATUS_CODE_1002, STATUS_CODE_1003})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ShareStatus {
    }

}
