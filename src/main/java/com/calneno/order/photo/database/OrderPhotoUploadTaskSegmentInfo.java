/*
 * Describes one segment of a segmented upload task, stored in order_photo_upload_task_segment_info
 * through ORMLite and passed as a Parcelable. It repeats the parent task's order, category,
 * action, label and import-time fields, and adds the segment index, file path, total count, state,
 * progress, byte range, timestamps and retry count. The Parcel carries exactly the annotated
 * column fields, in the order writeToParcel writes them. The upload result fields declared first
 * have no column and no Parcel entry.
 */
package com.calneno.order.photo.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 单据图片上传任务的分片
 */
@DatabaseTable(tableName = "order_photo_upload_task_segment_info")
public class OrderPhotoUploadTaskSegmentInfo implements Parcelable {

    /**
     * This field and the seven after it are neither stored nor parcelled. A copy rebuilt from a
     * Parcel or loaded from the table has flags 0, error code -1 and null strings, taken from
     * these initializers.
     */
    public int mSegmentFlags = 0; // 分片标志
    public int mSegmentErrorCode = -1; // 分片错误码
    public String mSegmentUploadId; // 分片上传ID
    public String mSegmentUploadToken; // 分片上传Token
    public String mSegmentUploadUrl; // 分片上传URL
    public String mSegmentEtag; // 分片上传ETag
    public String mSegmentMd5; // 分片文件MD5
    public String mSegmentRemark;

    /**
     * Primary key of the segment table, so each segment row needs its own record id. Two segments
     * saved with the same value map to the same row.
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
    @DatabaseField(canBeNull = false, columnName = "photo_import_time", defaultValue = "-1")
    public long mPhotoImportTime; // 图片导入时间

    /**
     * 任务相关信息
     */
    @DatabaseField(canBeNull = false, columnName = "task_segment_index", defaultValue = "-1")
    public int mTaskSegmentIndex; // 分片索引，默认-1
    @DatabaseField(canBeNull = false, columnName = "task_segment_file_path", defaultValue = "")
    public String mTaskSegmentFilePath; // 分片文件路径
    @DatabaseField(canBeNull = false, columnName = "task_segment_count", defaultValue = "0")
    public int mTaskSegmentCount; // 分片文件总数
    @DatabaseField(canBeNull = false, columnName = "task_segment_state", defaultValue = "0")
    public int mTaskSegmentState; // 任务分片状态
    @DatabaseField(canBeNull = false, columnName = "task_segment_progress", defaultValue = "0")
    public int mTaskSegmentProgress; // 任务分片进度
    /**
     * Both byte bounds default to -1 in the table, meaning the range is unset.
     */
    @DatabaseField(canBeNull = false, columnName = "task_segment_byte_start", defaultValue = "-1")
    public long mTaskSegmentByteStart; // 任务分片起始字节，默认-1
    @DatabaseField(canBeNull = false, columnName = "task_segment_byte_end", defaultValue = "-1")
    public long mTaskSegmentByteEnd; // 任务分片结束字节，默认-1
    @DatabaseField(canBeNull = false, columnName = "task_segment_time_start", defaultValue = "-1")
    public long mTaskSegmentTimeStart; // 分片开始时间
    @DatabaseField(canBeNull = false, columnName = "task_segment_time_end", defaultValue = "-1")
    public long mTaskSegmentTimeEnd; // 分片结束时间
    @DatabaseField(canBeNull = false, columnName = "task_segment_retry_count", defaultValue = "0")
    public int mTaskSegmentRetryCount; // 分片重试次数

    /**
     * ORMLite builds rows through this no-arg constructor. It assigns nothing, so the column
     * fields start at 0 or null rather than at their annotation defaults.
     */
    public OrderPhotoUploadTaskSegmentInfo() {
    }

    /**
     * 重置错误码
     */
    public void resetSegmentErrorCode() {
        // Restores the same -1 "no error" value that the field initializer gives.
        this.mSegmentErrorCode = -1;
    }

    /**
     * ---------- 实现序列化Parcelable ----------
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Only the column fields are written. The Parcel constructor must read them in this same
        // order.
        out.writeString(mRecordId);
        out.writeString(mOrderId);
        out.writeString(mPhotoCategoryId);
        out.writeString(mPhotoActionId);
        out.writeString(mPhotoLabelId);
        out.writeLong(mPhotoImportTime);
        out.writeInt(mTaskSegmentIndex);
        out.writeString(mTaskSegmentFilePath);
        out.writeInt(mTaskSegmentCount);
        out.writeInt(mTaskSegmentState);
        out.writeInt(mTaskSegmentProgress);
        out.writeLong(mTaskSegmentByteStart);
        out.writeLong(mTaskSegmentByteEnd);
        out.writeLong(mTaskSegmentTimeStart);
        out.writeLong(mTaskSegmentTimeEnd);
        out.writeInt(mTaskSegmentRetryCount);
    }

    /**
     * Android finds this static CREATOR when unparcelling, and it passes the Parcel to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<OrderPhotoUploadTaskSegmentInfo> CREATOR = new Parcelable.Creator<OrderPhotoUploadTaskSegmentInfo>() {
        @Override
        public OrderPhotoUploadTaskSegmentInfo createFromParcel(Parcel in) {
            return new OrderPhotoUploadTaskSegmentInfo(in);
        }

        @Override
        public OrderPhotoUploadTaskSegmentInfo[] newArray(int size) {
            return new OrderPhotoUploadTaskSegmentInfo[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel wrote them. The non-column fields keep their
     * initializer values.
     */
    public OrderPhotoUploadTaskSegmentInfo(Parcel in) {
        mRecordId = in.readString();
        mOrderId = in.readString();
        mPhotoCategoryId = in.readString();
        mPhotoActionId = in.readString();
        mPhotoLabelId = in.readString();
        mPhotoImportTime = in.readLong();
        mTaskSegmentIndex = in.readInt();
        mTaskSegmentFilePath = in.readString();
        mTaskSegmentCount = in.readInt();
        mTaskSegmentState = in.readInt();
        mTaskSegmentProgress = in.readInt();
        mTaskSegmentByteStart = in.readLong();
        mTaskSegmentByteEnd = in.readLong();
        mTaskSegmentTimeStart = in.readLong();
        mTaskSegmentTimeEnd = in.readLong();
        mTaskSegmentRetryCount = in.readInt();
    }
}
