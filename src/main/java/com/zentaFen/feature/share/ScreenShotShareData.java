/*
 * Holds the caption, image, logo and referer strings for sharing a screenshot, plus the captured
 * bitmap; plain getters and setters read and replace each value.
 */
package com.zentaFen.feature.share;

import android.graphics.Bitmap;

import java.io.Serializable;

public class ScreenShotShareData implements Serializable {

    /**
     * Preset caption kept until setContent replaces it, so a fresh instance never returns null
     * here.
     */
    private String content = "识别二维码，出国自驾，轻松租车";
    private String image;
    private String logo;
    private String referer;
    /**
     * Transient, so Java serialization skips the bitmap and it comes back null after
     * deserialization.
     */
    public transient Bitmap bitmap;

    public String getContent() {
        return content;
    }

    public String getImage() {
        return image;
    }

    public String getLogo() {
        return logo;
    }

    public String getReferer() {
        return referer;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
