/*
 * Share payload parsed with Gson and extended from TopbarMenuInfo, where most getters fill in a
 * default when a value is empty. Bitmaps and a local image path sit in transient fields, so Gson
 * skips them by default and they must be set in code. Some defaults are written back into the
 * field on first read (driving club URL, path, platform list), while others are returned without
 * being stored (content, icon, title).
 */
package com.zentaFen.feature.share;

import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.zentaFen.feature.language.LanguageUtils;
import com.zentaFen.feature.topbar.TopbarMenuInfo;
import com.zentaFen.network.NetConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享
 */
public class ShareInfo extends TopbarMenuInfo {
    public transient Bitmap bitmap; // 分享图片(bitmap)
    public transient Bitmap thumbBitmap; // 分享缩略图(bitmap)
    public transient String imageFilePath;

    private String drivingClubUrl;
    private String path;
    private String shareContent;
    private String shareIcon;
    /**
     * Gson reads either sharePlatforms or sharePlatform from JSON and writes sharePlatforms.
     */
    @SerializedName(value = "sharePlatforms", alternate = "sharePlatform")
    private List<String> sharePlatforms; // 分享平台(可选参数): 微信好友 wxsession;微信朋友圈 wxtimeline;微博 sina;微信小程序 miniProgram;报错 report;删除 delete;反馈建议 suggestion;短信 message;拷贝 copy;更多 more;驾照翻译认证件 drivingClub;facebook
    private String shareTitle;
    /**
     * Gson accepts either shareURL or shareUrl when parsing this field.
     */
    @SerializedName(value = "shareURL", alternate = "shareUrl")
    private String shareURL; // 分享地址
    private String userName;

    /**
     * Public and not transient, so Gson maps it by its field name.
     */
    public List<ShareActionItem> actionItems; // 自定义按钮

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Bitmap getThumbBitmap() {
        return thumbBitmap;
    }

    public String getImageFilePath() {
        return imageFilePath;
    }

    public String getDrivingClubUrl() {
        // An empty value is replaced once by the base URL plus a fixed share path and kept, so
        // later calls skip the rebuild.
        if (TextUtils.isEmpty(drivingClubUrl))
            drivingClubUrl = NetConfig.getBaseUrl() + "/v2/?m=share";
        return drivingClubUrl;
    }

    public String getPath() {
        // Null becomes an empty string stored in the field; an empty value set by the caller is
        // left as it is.
        if (path == null)
            path = "";
        return path;
    }

    public String getShareContent() {
        if (TextUtils.isEmpty(shareContent))
            return DEFAULT_CONTENT;
        return shareContent;
    }

    public String getShareIcon() {
        if (TextUtils.isEmpty(shareIcon))
            return DEFAULT_ICON_URL;
        return shareIcon;
    }

    public @NonNull
    List<String> getSharePlatforms() {
        if (sharePlatforms == null) {
            sharePlatforms = new ArrayList<>();
        } else if (!sharePlatforms.isEmpty())
            return sharePlatforms;
        if (LanguageUtils.isSimplifiedChinese()) {
            sharePlatforms.add(SharePluginInfo.PLATFORM_WX_SESSION);
            sharePlatforms.add(SharePluginInfo.PLATFORM_WX_TIMELINE);
            sharePlatforms.add(SharePluginInfo.PLATFORM_SINA);
            sharePlatforms.add(SharePluginInfo.PLATFORM_DRIVING_CLUB);
            sharePlatforms.add(SharePluginInfo.PLATFORM_COPY);
        } else {
            sharePlatforms.add(SharePluginInfo.PLATFORM_MESSAGE);
            sharePlatforms.add(SharePluginInfo.PLATFORM_WX_SESSION);
            sharePlatforms.add(SharePluginInfo.PLATFORM_WX_TIMELINE);
            sharePlatforms.add(SharePluginInfo.PLATFORM_COPY);
            sharePlatforms.add(SharePluginInfo.PLATFORM_MORE);
        }
        return sharePlatforms;
    }

    public String getShareTitle() {
        if (TextUtils.isEmpty(shareTitle))
            return DEFAULT_TITLE;
        return shareTitle;
    }

    public String getShareUrl() {
        // Falls back to the base URL only when both the icon and the URL are empty; with an icon
        // set, shareURL is returned as it stands, even when empty or null.
        if (TextUtils.isEmpty(shareIcon) && TextUtils.isEmpty(shareURL))
            return NetConfig.getBaseUrl();
        return shareURL;
    }

    public String getUserName() {
        return userName;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setThumbBitmap(Bitmap thumbBitmap) {
        this.thumbBitmap = thumbBitmap;
    }

    public void setImageFilePath(String imageFilePath) {
        this.imageFilePath = imageFilePath;
    }

    public void setDrivingClubUrl(String drivingClubUrl) {
        this.drivingClubUrl = drivingClubUrl;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public void setShareIcon(String shareIcon) {
        this.shareIcon = shareIcon;
    }

    public void setSharePlatforms(List<String> sharePlatforms) {
        this.sharePlatforms = sharePlatforms;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public void setShareURL(String shareURL) {
        this.shareURL = shareURL;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Fallbacks returned by getShareIcon, getShareTitle and getShareContent.
     */
    public static final String DEFAULT_ICON_URL = "http://img.carhire.example/upload/201601/20160108113518651.jpg";
    public static final String DEFAULT_TITLE = "这次出国租辆车玩 - 示例应用";
    public static final String DEFAULT_CONTENT = "中国驾照可在200个国家租车自驾，下载APP送国际驾照翻译认证件";

}
