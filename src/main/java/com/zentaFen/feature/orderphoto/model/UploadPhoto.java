/*
 * Describes one photo or video that is uploaded or shown in a label's grid, and also the
 * add-button and placeholder items that Label.fillPhotos inserts. status holds both the local
 * constants here and OrderPhotoUploadTaskState states. getItemType, getStatusText, getStatusColor
 * and getUploadProgress map it to a row kind, label text, color and percent. Items compare equal
 * by id, or by import time within the same category, action and label, and getGroupKey and
 * getUniqueKey build string keys from those fields. The transient fields hold client-side state
 * that neither Java serialization nor Gson's defaults keep.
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
import com.calneno.common.widget.recyclerview.TalentItemType;
import com.calneno.order.photo.database.OrderPhotoUploadTaskState;

import java.io.File;
import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;

public class UploadPhoto extends UploadPhotoToken implements Serializable, TalentItemType {

    /**
     * Here the short key "module" is the main JSON name and "categoryId" the alternate, the
     * reverse of Category. Gson reads both but writes "module", and actionId and labelId below
     * follow the same pattern.
     */
    @SerializedName(value = "module", alternate = "categoryId")
    public String categoryId;

    @SerializedName(value = "action", alternate = "actionId")
    public String actionId;

    @SerializedName(value = "item", alternate = "labelId")
    public String labelId;

    public String labelName;

    @SerializedName(value = "orderID", alternate = "orderId")
    public String orderId;

    public String photoInstructions;

    /**
     * Percent shown while uploading; getUploadProgress reports 100 instead once the state is
     * success.
     */
    public int progress;

    @SerializedName(value = "takeTime", alternate = "timeShot")
    public String timeShot;
    @SerializedName(value = "importTime", alternate = "timeImport")
    public String timeImport;

    @SerializedName(value = "uploadTime", alternate = "timeUpload")
    public String timeUpload;

    @SerializedName(value = "takeLatitude", alternate = "latitude")
    public String latitude;
    @SerializedName(value = "takeLongitude", alternate = "longitude")
    public String longitude;
    @SerializedName(value = "takeAddress", alternate = "address")
    public String address;

    public transient int sortOrder;

    public transient int position;

    public transient int uploadIndex;

    /**
     * Starts at STATUS_DEFAULT, which getStatusText maps to empty text and getItemType to a normal
     * row.
     */
    public int status = STATUS_DEFAULT;

    public transient int tempIndex;

    public transient int retryCount = 0;

    public String videoPicUrl;

    public String thumbnailPath;

    public final static int STATUS_WAITING = 0;
    public final static int STATUS_FAILED = 1;

    public final static int STATUS_ADD = -2;
    /**
     * STATUS_ADD and STATUS_PLACEHOLDER mark the extra grid items built by the create methods, and
     * getItemType reads them.
     */
    public final static int STATUS_PLACEHOLDER = -3;
    public final static int STATUS_DEFAULT = -100;

    public String format;

    public String name;

    public String path;

    public String importTxnId;

    public transient String cachedName;

    public long uploadTimeEnd;

    public long uploadTimeStart;

    /**
     * 0 matches none of the MEDIA_TYPE constants, so isVideo then falls back to format.
     */
    public int mediaType = 0;

    public static final int MEDIA_TYPE_VIDEO = 1;

    public static final int MEDIA_TYPE_PHOTO = 2;

    public static final int MEDIA_TYPE_AUDIO = 3;

    public static final int MEDIA_TYPE_OTHER = 4;

    @Retention(RetentionPolicy.SOURCE)
    public @interface MediaType {
    }

    public static final String MIME_IMAGE_JPEG = "image/jpeg";
    public static final String MIME_VIDEO_MP4 = "video/mp4";

    /**
     * -1 means the size is unknown; getFileSizeText shows the unknown text for any value of 0 or
     * less.
     */
    public long fileSize = -1;

    public int sourceType = SOURCE_DEFAULT;

    public static final int SOURCE_DEFAULT = 0;

    public UploadPhoto() {
    }

    /**
     * 创建占位功能ITEM
     */
    public static UploadPhoto createPlaceholder(Label label) {
        // Only labelName is copied from the label. name is set to empty, which getName treats as
        // unset, and the ids are left for the caller to fill, as Label.fillPhotos does.
        UploadPhoto data = new UploadPhoto(STATUS_PLACEHOLDER);
        if (label != null) {
            data.labelName = label.labelName;
            data.name = "";
        }
        return data;
    }

    /**
     * 创建添加按钮ITEM
     */
    public static UploadPhoto createAddButton(Label label) {
        // Fills the same fields as createPlaceholder and differs only in the STATUS_ADD status.
        UploadPhoto data = new UploadPhoto(STATUS_ADD);
        if (label != null) {
            data.labelName = label.labelName;
            data.name = "";
        }
        return data;
    }

    /**
     * Row kinds for the grid: 1 for the add button, 2 for the placeholder, and 0 for every other
     * status, including all upload states.
     */
    @Override
    public int getItemType() {
        // 该处判定为新增按钮
        if (status == STATUS_ADD) {
            return 1;
            // 该处判定为占位符
        } else if (status == STATUS_PLACEHOLDER) {
            return 2;
            // 正常ITEM
        } else {
            return 0;
        }
    }


    /**
     * Text comes from the context returned by Utils.getContext. Unlisted statuses, such as
     * STATUS_DEFAULT or STATUS_PLACEHOLDER, give an empty string. Java rejects duplicate case
     * labels, so the OrderPhotoUploadTaskState values used here cannot equal the local STATUS
     * constants.
     */
    public static String getStatusText(int status) {
        switch (status) {
            case STATUS_ADD:
                return Utils.getContext().getString(R.string.order_photo_upload_add);
            case STATUS_WAITING:
                return Utils.getContext().getString(R.string.order_photo_upload_status_waitting);
            case OrderPhotoUploadTaskState.STATE_UPLOADING:
                return Utils.getContext().getString(R.string.order_photo_upload_status_uploading);
            case OrderPhotoUploadTaskState.STATE_SUCCESS:
                return Utils.getContext().getString(R.string.order_photo_upload_status_uploaded);
            case STATUS_FAILED:
            case OrderPhotoUploadTaskState.STATE_PAUSE:
            case OrderPhotoUploadTaskState.STATE_FAIL:
                return Utils.getContext().getString(R.string.order_photo_upload_status_upload_failed);
            default:
                return "";
        }
    }

    /**
     * Uploading and success share one fixed color, while local failure, pause and fail share a
     * second. Every other status falls back to the textColor_99 resource.
     */
    @ColorInt
    public static int getStatusColor(int status) {
        switch (status) {
            case OrderPhotoUploadTaskState.STATE_UPLOADING:
            case OrderPhotoUploadTaskState.STATE_SUCCESS:
                return 0xFF22BF66;
            case STATUS_FAILED:
            case OrderPhotoUploadTaskState.STATE_PAUSE:
            case OrderPhotoUploadTaskState.STATE_FAIL:
                return 0xFFFF5454;
            default:
                return ContextCompat.getColor(Utils.getContext(), R.color.textColor_99);
        }
    }

    /**
     * timeImport is read as epoch milliseconds. A null, empty or non-numeric value yields the
     * current time instead, so two calls can return different numbers.
     */
    public long getImportTimeMillis() {
        try {
            return Long.parseLong(timeImport);
        } catch (Exception e) {
            return DateUtils.getCurrentTimeMillis();
        }
    }

    /**
     * Uses binary units with two decimals in the default locale: 1536 bytes gives "1.50 KB",
     * 3145728 gives "3.00 MB", and 0 or -1 gives the unknown text.
     */
    public String getFileSizeText() {
        if (fileSize <= 0) {
            return "未知";
        } else {
            try {
                if (fileSize < 1024 * 1024) {
                    return String.format(Locale.getDefault(), "%.2f KB", (double) fileSize / 1024);
                } else {
                    return String.format(Locale.getDefault(), "%.2f MB", (double) fileSize / (1024 * 1024));
                }
            } catch (Exception e) {
                return "未知";
            }
        }
    }

    /**
     * The create methods use this to set the list-only statuses.
     */
    public UploadPhoto(int status) {
        this.status = status;
    }

    /**
     * A mediaType of video decides first. Otherwise any format starting with "video/", such as
     * "video/quicktime", also counts, so an item with mediaType 0 and a null format is a photo.
     */
    public boolean isVideo() {
        if (mediaType == MEDIA_TYPE_VIDEO) {
            return true;
        } else {
            return !TextUtils.isEmpty(format) && format.startsWith("video/");
        }
    }

    /**
     * isVideo reads the old format before it is replaced, so "video/quicktime" becomes "video/mp4"
     * and any non-video item becomes "image/jpeg".
     */
    public void updateFormat() {
        format = isVideo() ? MIME_VIDEO_MP4 : MIME_IMAGE_JPEG;
    }

    /**
     * A success state reports 100, whatever progress holds.
     */
    public int getUploadProgress() {
        // 已上传
        if (this.status == OrderPhotoUploadTaskState.STATE_SUCCESS) {
            return 100;
        } else {
            return this.progress;
        }
    }

    /**
     * Unlike updateFormat, this leaves the field unchanged, and it returns the stored format when
     * one is present.
     */
    public String getFormat() {
        if (!TextUtils.isEmpty(this.format)) {
            return this.format;
        } else if (isVideo()) {
            return MIME_VIDEO_MP4;
        } else {
            return MIME_IMAGE_JPEG;
        }
    }

    /**
     * A non-empty name is returned first. Otherwise a name is derived once into cachedName, from
     * the last segment of url or else from the file name of path, so path "photos/img1.jpg" gives
     * "img1.jpg". Once cachedName is set, later changes to url or path are not seen, and with both
     * empty the result is null.
     */
    public String getName() {
        if (!TextUtils.isEmpty(this.name)) {
            return this.name;
        } else if (TextUtils.isEmpty(cachedName)) {
            if (!TextUtils.isEmpty(url)) {
                try {
                    cachedName = Uri.parse(url).getLastPathSegment();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (!TextUtils.isEmpty(this.path)) {
                try {
                    File file = new File(this.path);
                    cachedName = file.getName();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return cachedName;
    }

    /**
     * Joins order, category, action and label ids and import time with underscores, as in
     * "o1_c2_a3_l4_t5"; a null field appears as "null".
     */
    public String getGroupKey() {
        return orderId + '_' + categoryId + '_' + actionId + '_' + labelId + '_' + this.timeImport;
    }

    /**
     * Appends the id, so items within one import group differ by id; a null id appends "null".
     */
    public String getUniqueKey() {
        return getGroupKey() + "_" +this.id;
    }

    /**
     * Matches on an equal non-empty id, or else on an equal non-empty import time within the same
     * category, action and label. orderId is not compared, and the getClass check keeps subclasses
     * unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        UploadPhoto that = (UploadPhoto) o;
        if (!TextUtils.isEmpty(this.id) && TextUtils.equals(this.id, that.id)) {
            return true;
        }
        // import time equals
        return !TextUtils.isEmpty(this.timeImport) && !TextUtils.isEmpty(that.timeImport)
                && TextUtils.equals(this.categoryId, that.categoryId)
                && TextUtils.equals(this.actionId, that.actionId)
                && TextUtils.equals(this.labelId, that.labelId)
                && TextUtils.equals(this.timeImport, that.timeImport);
    }

    @Override
    public int hashCode() {
        // Items can match by id or by import fields alone, so every item with an id or an import
        // time shares one value. Others match only themselves.
        if (!TextUtils.isEmpty(this.id) || !TextUtils.isEmpty(this.timeImport)) {
            return 6;
        } else {
            return super.hashCode();
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Status {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceType {
    }
}
