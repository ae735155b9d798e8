/*
 * Mutable holder for one share target: a display order, a description, a name, an icon given as a
 * resource id and as a file, and a Umeng SHARE_MEDIA platform. The fields are public and also have
 * plain getters and setters, so callers can set them either way, and no value is checked.
 */
package com.dralabex.map.share;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;

public class SharePluginInfo {

    public int order;
    public String description;
    /**
     * Until set, the int fields stay 0 and the object fields stay null.
     */
    public int iconRes;
    public File iconFile;
    public SHARE_MEDIA platform;
    public String name;

    public int getOrder() {
        return order;
    }

    public String getDescription() {
        return description;
    }

    public int getIconRes() {
        return iconRes;
    }

    public File getIconFile() {
        return iconFile;
    }

    public SHARE_MEDIA getPlatform() {
        return platform;
    }

    public String getName() {
        return name;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setIconFile(File iconFile) {
        this.iconFile = iconFile;
    }

    public void setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
    }

    public void setName(String name) {
        this.name = name;
    }
}
