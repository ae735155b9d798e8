/*
 * Holds one video in an order's upload list. Gson maps it from several alternate JSON keys, and it
 * also carries local state such as the path, the progress and a lazily cached name. Two videos are
 * equal when they share a non-empty id, or otherwise when category, action, label and a non-empty
 * import time all match. hashCode stays coarse so that it agrees with both rules.
 */
package com.zentaFen.feature.orderphoto.model;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.google.gson.annotations.SerializedName;
import com.zentaFen.R;
import com.calneno.common.util.DateUtils;
import com.calneno.common.util.Utils;
import com.calneno.order.photo.database.OrderPhotoUploadTaskState;

import java.io.File;
import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class UploadVideo implements Serializable {

    /**
     * Sentinel status that matches no upload task state, so statusText returns an empty string for
     * it and statusColor returns the grey resource color.
     */
    public static final int DEFAULT_STATUS = -100;

    @Retention(RetentionPolicy.SOURCE)
    public @interface Status {}

    /** 视频ID */
    public String id;
    /** 视频名称 */
    public String name;
    /** 拍摄时间 */
    @SerializedName(alternate = "timeShot", value = "takeTime")
    public String timeShot;
    /** 视频时长 */
    public long duration;
    /** 上传时间 */
    @SerializedName(alternate = "timeUpload", value = "uploadTime")
    public String timeUpload;
    /** 视频链接 */
    @SerializedName(alternate = "url", value = "videoUrl")
    public String videoUrl;
    /** 上传结束时间 */
    public long uploadTimeEnd;
    /** 订单ID */
    @SerializedName(alternate = "orderId", value = "orderID")
    public String orderId;
    /** 动作ID */
    @SerializedName(alternate = "actionId", value = "action")
    public String actionId;
    /** 标签ID */
    @SerializedName(alternate = "labelId", value = "item")
    public String labelId;

    /** 导入时间 */
    @SerializedName(alternate = "timeImport", value = "importTime")
    public String timeImport;
    /** 拍摄地址 */
    @SerializedName(alternate = "address", value = "takeAddress")
    public String address;
    /** 拍摄纬度 */
    @SerializedName(alternate = "latitude", value = "takeLatitude")
    public String latitude;
    /** 拍摄经度 */
    @SerializedName(alternate = "longitude", value = "takeLongitude")
    public String longitude;
    /** 上传状态 */
    public int status;
    /** 上传的Video缩略图 */
    public String videoPicUrl;
    /** 上传进度 */
    public int progress;

    @SerializedName(alternate = "categoryId", value = "module")
    public String categoryId;

    /** 本地路径 */
    public String path;

    public String thumbnailPath; // 缩略图路径

    /**
     * Transient, so Gson and Java serialization both skip it. getName fills it the first time and
     * reuses it while name stays empty.
     */
    public transient String cachedName;

    /** token 是否有效 */
    @SerializedName("isValid")
    public boolean isValidToken;
    public String token;

    public long uploadTimeStart; // 上传开始时间

    public UploadVideo(int status) {
        this.status = status;
    }

    // 默认状态 -100，不对应任何上传状态，不展示状态文字
    public UploadVideo() {
        this.status = DEFAULT_STATUS;
    }

    /**
     * Cancel, pause and fail all show the same failed text. Any other status, DEFAULT_STATUS
     * included, gives an empty string.
     */
    public static String statusText(int status) {
        switch (status) {
            case OrderPhotoUploadTaskState.STATE_WAITING:
                return Utils.getContext().getString(R.string.order_photo_upload_status_waitting);
            case OrderPhotoUploadTaskState.STATE_CANCEL:
            case OrderPhotoUploadTaskState.STATE_PAUSE:
            case OrderPhotoUploadTaskState.STATE_FAIL:
                return Utils.getContext().getString(R.string.order_photo_upload_status_upload_failed);
            case OrderPhotoUploadTaskState.STATE_UPLOADING:
                return Utils.getContext().getString(R.string.order_photo_upload_status_uploading);
            case OrderPhotoUploadTaskState.STATE_SUCCESS:
                return Utils.getContext().getString(R.string.order_photo_upload_status_uploaded);
        }
        return "";
    }

    /**
     * Uploading and success share one fixed ARGB value, and cancel, pause and fail share another.
     * Anything else falls back to the textColor_99 resource.
     */
    @ColorInt
    public static int statusColor(int status) {
        switch (status) {
            case OrderPhotoUploadTaskState.STATE_UPLOADING:
            case OrderPhotoUploadTaskState.STATE_SUCCESS:
                return -14499994;
            case OrderPhotoUploadTaskState.STATE_CANCEL:
            case OrderPhotoUploadTaskState.STATE_PAUSE:
            case OrderPhotoUploadTaskState.STATE_FAIL:
                return -43948;
        }
        return ContextCompat.getColor(Utils.getContext(), R.color.textColor_99);
    }

    /**
     * A null or non-numeric import time makes parseLong throw, so the current time is returned
     * instead. For example, "1500" gives 1500, but "abc" gives now.
     */
    public long getImportTimeMillis() {
        try {
            return Long.parseLong(this.timeImport);
        } catch (Exception e) {
            return DateUtils.currentTimeMillis();
        }
    }

    /**
     * A successful upload always reports 100, whatever progress value is stored.
     */
    public int getProgressPercent() {
        return this.status == OrderPhotoUploadTaskState.STATE_SUCCESS ? 100 : this.progress;
    }

    /** groupKey + id 组成的 key */
    public String getKey() {
        // Example: orderId o1, categoryId c, actionId a, labelId l, timeImport 99 and id v give
        // "o1_c_a_l_99_v". A null field appears as the text "null".
        return getGroupKey() + "_" + id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (getClass() != o.getClass()) return false;
        // When the ids differ or this id is empty, the fallback below can still make two videos
        // with different ids equal.
        UploadVideo v = (UploadVideo) o;

        // 优先判断上传项id是否相同, 不为空且相等则视为同一个视频
        if (!TextUtils.isEmpty(this.id) && TextUtils.equals(this.id, v.id)) {
            return true;
        }
        // 其次按分类、动作、标签及导入时间判断
        return !TextUtils.isEmpty(this.timeImport)
                && !TextUtils.isEmpty(v.timeImport)
                && TextUtils.equals(this.categoryId, v.categoryId)
                && TextUtils.equals(this.actionId, v.actionId)
                && TextUtils.equals(this.labelId, v.labelId)
                && TextUtils.equals(this.timeImport, v.timeImport);
    }

    public String getGroupKey() {
        // Null fields become the text "null", so a video with no import time still gets a key that
        // ends in "_null".
        return this.orderId + "_"
                + this.categoryId + "_"
                + this.actionId + "_"
                + this.labelId + "_"
                + this.timeImport;
    }

    /**
     * 通过 videoUrl 或 path 解析真实名称
     */
    public String getName() {

        if (!TextUtils.isEmpty(name)) return name;

        if (!TextUtils.isEmpty(cachedName)) return cachedName;

        // The remote URL wins over the local path. For a URL whose path ends in /v/a.mp4, the last
        // segment gives a.mp4.
        if (!TextUtils.isEmpty(videoUrl)) {
            try {
                cachedName = Uri.parse(videoUrl).getLastPathSegment();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (!TextUtils.isEmpty(path)) {
            try {
                cachedName = new File(path).getName();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Returns null when name, videoUrl and path are all empty, or when parsing failed or found
        // no segment.
        return cachedName;
    }

    @Override
    public int hashCode() {
        // equals 仅凭上传项id或仅凭分类、动作、标签及导入时间即可判等, 两者无共同字段, 故不按字段计算
        if (TextUtils.isEmpty(this.id) && TextUtils.isEmpty(this.timeImport)) {
            // 无id且无导入时间时只与自身相等
            return super.hashCode();
        }
        // Every video with an id or an import time hashes to this same constant, so hash-based
        // collections rely on equals for these.
        return 6;
    }
}
