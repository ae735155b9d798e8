/*
 * Serializable Gson model of one photo label: its photos and videos, description and legend data,
 * limits kept as strings, and the ids of the category and action it belongs to. fillPhotos turns
 * the photo list into a display list. It makes sure the list starts with an add-button item and,
 * when videos are allowed, also holds a placeholder item, both tagged with this label's ids.
 * getMaxPhotoCount and getMaxVideoCount turn the string limits into numbers.
 */
package com.zentaFen.feature.orderphoto.model;

import com.google.gson.annotations.SerializedName;
import com.calneno.common.util.NumberUtils;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class Label implements Serializable {

    public String labelId;

    public String labelName;

    public String showLabelName;

    /**
     * Reads "photoList" or "pictures"; fillPhotos changes this list in place.
     */
    @SerializedName(value = "photoList", alternate = "pictures")
    public List<UploadPhoto> photos;

    public List<UploadVideo> videos;

    public String labelDescContent;

    public String labelDescTitle;

    public List<LabelLegendImg> labelLegendImgs;

    public String labelLegendTitle;
    // 参考样例
    @SerializedName(value = "sample")
    public LegendSample legendSample;

    public String maxVideoNum;

    public String maxPhotoNum;

    public String categoryId;

    public String actionId;

    public String photoInstructions;

    public String section;

    public String categoryName;

    public String actionName;

    public String actionType;

    public int eventId;

    /**
     * Because it is transient, neither Java serialization nor Gson's default settings keep it.
     */
    public transient String tempNote;

    @Retention(RetentionPolicy.SOURCE)
    public @interface Event {
    }

    public static final int TYPE_PHOTO = 1;

    public static final int TYPE_VIDEO = 2;

    public Label() {
    }

    /**
     * Compares exact strings, so "1", "4" and "6" pass, while null or " 1" fail.
     */
    public static boolean isSupportedType(String actionType) {
        return "1".equals(actionType) || "4".equals(actionType)
                || "6".equals(actionType);
    }

    /**
     * Does nothing when photos is null. A second call adds nothing, because it finds both extra
     * items, unless the video limit has changed in between.
     */
    public void fillPhotos(String orderId) {
        if (photos != null) {
            int maxVideoNum = getMaxVideoCount();
            boolean hasPlaceholder = false;
            boolean hasAdd = false;
            for (UploadPhoto uploadPhoto : photos) {
                if (uploadPhoto.status == UploadPhoto.STATUS_ADD) {
                    hasAdd = true;
                } else if (uploadPhoto.status == UploadPhoto.STATUS_PLACEHOLDER) {
                    hasPlaceholder = true;
                }
            }
            // 将占位item移除。当前无视频
            if (maxVideoNum <= 0 && hasPlaceholder) {
                for (int i = photos.size() - 1; i >= 0; i--) {
                    UploadPhoto photo = photos.get(i);
                    if (photo.status == UploadPhoto.STATUS_PLACEHOLDER) {
                        photos.remove(i);
                        break;
                    }
                }
                hasPlaceholder = false;
            }
            // 有视频时，添加占位item。
            if (maxVideoNum > 0 && !hasPlaceholder) {
                UploadPhoto placeholder = UploadPhoto.createPlaceholder(this);
                placeholder.orderId = orderId;
                placeholder.categoryId = this.categoryId;
                placeholder.actionId = this.actionId;
                placeholder.labelId = this.labelId;
                photos.add(0, placeholder);
            }
            // 添加添加按钮
            if (!hasAdd) {
                UploadPhoto addPhoto = UploadPhoto.createAddButton(this);
                addPhoto.orderId = orderId;
                addPhoto.categoryId = this.categoryId;
                addPhoto.actionId = this.actionId;
                addPhoto.labelId = this.labelId;
                addPhoto.photoInstructions = photoInstructions;
                photos.add(0, addPhoto);
            }
        }
    }

    public int getMaxPhotoCount() {
        int maxCount = NumberUtils.parseInt(this.maxPhotoNum);
        // A parsed value of 0 becomes 9, so "0", or any text NumberUtils.parseInt returns 0 for,
        // gives 9, while "5" gives 5.
        return maxCount == 0 ? 9 : maxCount;
    }

    public int getMaxVideoCount() {
        // fillPhotos treats 0 or less as videos off.
        return NumberUtils.parseInt(maxVideoNum);
    }

    public static class LabelLegendImg implements Serializable {
        public String title;
        public String imageUrl;
    }
}
