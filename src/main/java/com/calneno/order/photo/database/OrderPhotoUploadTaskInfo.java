/*
 * Describes one photo or video upload task, stored as a row of order_photo_upload_task_info
 * through ORMLite and passed between components as a Parcelable. Fields with @DatabaseField are
 * table columns. The server host, bucket, object key, timeout, segmented flag, retry count, error
 * code, segment count, remark and extra info are not columns, so they exist only in memory and in
 * a Parcel. writeToParcel and the Parcel constructor must handle the same fields in the same order
 * and with the same types. OrderPhotoUploadTaskAnalysis reads the paths, timestamps, upload
 * results and error code from this class to build its reports.
 */
package com.calneno.order.photo.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 单据图片上传任务
 */
@DatabaseTable(tableName = "order_photo_upload_task_info")
public class OrderPhotoUploadTaskInfo implements Parcelable {

    /**
     * Primary key of the table, so saving a task whose record id already exists targets that same
     * row. It is also the first value in the Parcel.
     */
    @DatabaseField(columnName = "record_id", id = true)
    public String mRecordId; // 记录ID

    /**
     * 作业单业务
     */
    @DatabaseField(canBeNull = false, columnName = "order_id", defaultValue = "")
    public String mOrderId; // 作业单ID
    @DatabaseField(canBeNull = false, columnName = "photo_category_id", defaultValue = "")
    public String mPhotoCategoryId; // 图片分类ID
    @DatabaseField(canBeNull = false, columnName = "photo_action_id", defaultValue = "")
    public String mPhotoActionId; // 图片动作ID
    @DatabaseField(canBeNull = false, columnName = "photo_label_id", defaultValue = "")
    public String mPhotoLabelId; // 图片标签ID
    /**
     * The -1 default in the column means the time has not been set. Only the database default
     * applies; a new instance starts at 0.
     */
    @DatabaseField(canBeNull = false, columnName = "photo_import_time", defaultValue = "-1")
    public long mPhotoImportTime; // 图片导入时间

    /**
     * 图片信息
     */
    @DatabaseField(canBeNull = false, columnName = "photo_path", defaultValue = "")
    public String mPhotoPath; // 图片路径
    /**
     * The analysis reports read this path to measure the compressed size and the compression rate.
     */
    @DatabaseField(canBeNull = true, columnName = "photo_compress_path", defaultValue = "")
    public String mPhotoCompressPath; // 图片压缩路径
    @DatabaseField(canBeNull = true, columnName = "photo_take_time", defaultValue = "")
    public String mPhotoTakeTime; // 图片拍摄时间
    @DatabaseField(canBeNull = true, columnName = "photo_take_place", defaultValue = "")
    public String mPhotoTakePlace; // 图片拍摄地点
    @DatabaseField(canBeNull = true, columnName = "photo_take_latitude", defaultValue = "")
    public String mPhotoTakeLatitude; // 图片拍摄纬度
    @DatabaseField(canBeNull = true, columnName = "photo_take_longitude", defaultValue = "")
    public String mPhotoTakeLongitude; // 图片拍摄经度
    @DatabaseField(canBeNull = true, columnName = "photo_take_name", defaultValue = "")
    public String mPhotoTakeName; // 图片拍摄名称

    /**
     * 任务相关信息
     */
    @DatabaseField(canBeNull = false, columnName = "task_state", defaultValue = "0")
    public int mTaskState; // 任务状态
    @DatabaseField(canBeNull = false, columnName = "task_progress", defaultValue = "0")
    public int mTaskProgress; // 任务进度
    /**
     * The four compress and upload timestamps share the -1 "unset" convention. The analysis
     * reports treat any value of 0 or below as missing.
     */
    @DatabaseField(canBeNull = false, columnName = "photo_compress_time_start", defaultValue = "-1")
    public long mPhotoCompressTimeStart; // 图片压缩开始时间
    @DatabaseField(canBeNull = false, columnName = "photo_compress_time_end", defaultValue = "-1")
    public long mPhotoCompressTimeEnd; // 图片压缩结束时间
    @DatabaseField(canBeNull = false, columnName = "photo_upload_time_start", defaultValue = "-1")
    public long mPhotoUploadTimeStart; // 图片上传开始时间
    @DatabaseField(canBeNull = false, columnName = "photo_upload_time_end", defaultValue = "-1")
    public long mPhotoUploadTimeEnd; // 图片上传结束时间
    @DatabaseField(canBeNull = true, columnName = "photo_upload_id", defaultValue = "")
    public String mPhotoUploadId; // 图片的上传ID
    @DatabaseField(canBeNull = false, columnName = "photo_upload_token", defaultValue = "")
    public String mPhotoUploadToken; // 图片上传Token
    /**
     * These three upload target fields have no column, so a task reloaded from the table has them
     * as null until they are set again.
     */
    public String mUploadServerHost; // 上传服务器地址
    public String mUploadBucket; // 上传空间名称
    public String mUploadObjectKey; // 上传到云端的路径
    @DatabaseField(canBeNull = true, columnName = "photo_upload_success_url", defaultValue = "")
    public String mPhotoUploadSuccessUrl; // 图片上传成功URL

    /**
     * 媒体信息
     */
    @DatabaseField(canBeNull = false, columnName = "media_type", defaultValue = "0")
    public int mMediaType = 0; // 媒体类型
    @DatabaseField(canBeNull = true, columnName = "media_format", defaultValue = "")
    public String mMediaFormat; // 媒体格式
    @DatabaseField(canBeNull = true, columnName = "thumbnail_path", defaultValue = "")
    public String mThumbnailPath; // 缩略图路径

    /**
     * 请求超时和分片上传标识
     */
    public int mTimeoutSeconds; // 请求超时时间
    /**
     * None of the fields from the timeout through mExtraInfo are stored in the table. After a
     * reload they keep the values given by the no-arg constructor, such as a 60-second timeout and
     * error code -1.
     */
    public boolean mIsSegmented; // 是否分片上传
    public int mRetryCount; // 重试次数(不存储)
    /**
     * -1 means no error, as set by the constructor and by resetErrorCode. reportFailure emits the
     * code only when it is above zero.
     */
    public int mErrorCode;
    public int mSegmentCount; // 分片次数(不存储)

    public String mRemark; // 备注信息
    public String mExtraInfo; // 额外信息

    /**
     * This no-arg constructor is the one ORMLite uses to build rows, and it sets only the
     * in-memory defaults. Column fields not set here keep Java defaults (0 or null), not their
     * annotation defaults.
     */
    public OrderPhotoUploadTaskInfo() {
        mMediaType = 0;
        mErrorCode = -1; // 错误码
        mTimeoutSeconds = 60; // 默认超时60
        mIsSegmented = false; // 默认不使用分片上传
        mRetryCount = 0; // 默认重试次数0
        mSegmentCount = 0; // 默认分片次数0
    }

    /**
     * 重置错误码
     */
    public void resetErrorCode() {
        // Clearing the code before a retry keeps a stale value out of a later failure report.
        mErrorCode = -1;
    }

    /**
     * ---------- 实现序列化Parcelable ----------
     */
    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to flag.
        return 0;
    }

    /**
     * Writes every field, stored or not, in a fixed sequence that the Parcel constructor reads
     * back in the same order. A new field must go in the same position in both places, or every
     * value after it is read wrongly.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mRecordId);
        out.writeString(mOrderId);
        out.writeString(mPhotoCategoryId);
        out.writeString(mPhotoActionId);
        out.writeString(mPhotoLabelId);
        out.writeLong(mPhotoImportTime);
        out.writeString(mPhotoPath);
        out.writeString(mPhotoCompressPath);
        out.writeString(mPhotoTakeTime);
        out.writeString(mPhotoTakePlace);
        out.writeString(mPhotoTakeLatitude);
        out.writeString(mPhotoTakeLongitude);
        out.writeString(mPhotoTakeName);
        out.writeInt(mTaskState);
        out.writeInt(mTaskProgress);
        out.writeLong(mPhotoCompressTimeStart);
        out.writeLong(mPhotoCompressTimeEnd);
        out.writeLong(mPhotoUploadTimeStart);
        out.writeLong(mPhotoUploadTimeEnd);
        out.writeString(mPhotoUploadId);
        out.writeString(mPhotoUploadToken);
        out.writeString(mUploadServerHost);
        out.writeString(mUploadBucket);
        out.writeString(mUploadObjectKey);
        out.writeString(mPhotoUploadSuccessUrl);
        out.writeInt(mMediaType);
        out.writeString(mMediaFormat);
        out.writeString(mThumbnailPath);
        out.writeInt(mTimeoutSeconds);
        // The boolean travels as a single byte, 1 or 0, and the reader turns it back with != 0.
        out.writeByte(mIsSegmented ? (byte) 1 : (byte) 0);
        out.writeInt(mRetryCount);
        out.writeInt(mSegmentCount);
        out.writeInt(mErrorCode);
        out.writeString(mRemark);
        out.writeString(mExtraInfo);
    }

    /**
     * Android finds this static CREATOR when unparcelling, and it hands the Parcel to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<OrderPhotoUploadTaskInfo> CREATOR = new Parcelable.Creator<OrderPhotoUploadTaskInfo>() {
        @Override
        public OrderPhotoUploadTaskInfo createFromParcel(Parcel in) {
            return new OrderPhotoUploadTaskInfo(in);
        }

        @Override
        public OrderPhotoUploadTaskInfo[] newArray(int size) {
            // The array has the requested length with every slot null.
            return new OrderPhotoUploadTaskInfo[size];
        }
    };

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. It does not run the no-arg
     * defaults, so every field comes from the Parcel.
     */
    public OrderPhotoUploadTaskInfo(Parcel in) {
        mRecordId = in.readString();
        mOrderId = in.readString();
        mPhotoCategoryId = in.readString();
        mPhotoActionId = in.readString();
        mPhotoLabelId = in.readString();
        mPhotoImportTime = in.readLong();
        mPhotoPath = in.readString();
        mPhotoCompressPath = in.readString();
        mPhotoTakeTime = in.readString();
        mPhotoTakePlace = in.readString();
        mPhotoTakeLatitude = in.readString();
        mPhotoTakeLongitude = in.readString();
        mPhotoTakeName = in.readString();
        mTaskState = in.readInt();
        mTaskProgress = in.readInt();
        mPhotoCompressTimeStart = in.readLong();
        mPhotoCompressTimeEnd = in.readLong();
        mPhotoUploadTimeStart = in.readLong();
        mPhotoUploadTimeEnd = in.readLong();
        mPhotoUploadId = in.readString();
        mPhotoUploadToken = in.readString();
        mUploadServerHost = in.readString();
        mUploadBucket = in.readString();
        mUploadObjectKey = in.readString();
        mPhotoUploadSuccessUrl = in.readString();
        mMediaType = in.readInt();
        mMediaFormat = in.readString();
        mThumbnailPath = in.readString();
        mTimeoutSeconds = in.readInt();
        // Any nonzero byte reads as true.
        mIsSegmented = in.readByte() != 0;
        mRetryCount = in.readInt();
        mSegmentCount = in.readInt();
        mErrorCode = in.readInt();
        mRemark = in.readString();
        mExtraInfo = in.readString();
    }
}
