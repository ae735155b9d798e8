/*
 * Drives one photo or video upload. startUpload hands run() to the shared compression pool. run()
 * copies the task's upload values into any existing segments, compresses the image or keeps the
 * original, creates and stores a single whole-file segment when none exist, and starts every
 * segment. Segments report back through onStateUpdated, which folds their states and progress into
 * taskInfo, saves it to the database, records analytics and broadcasts the change. taskInfo is
 * shared between the pool thread and segment callbacks. The methods that write and save it under
 * contention are synchronized on this task; run() and compressPhoto are not.
 */
package com.calneno.order.photo.upload;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.calneno.common.util.DateUtils;
import com.calneno.order.photo.aidl.OrderPhotoUploadManager;
import com.calneno.order.photo.compress.CompressOption;
import com.calneno.order.photo.compress.CompressorManager;
import com.calneno.order.photo.database.OrderPhotoUploadDbHelper;
import com.calneno.order.photo.database.OrderPhotoUploadTablesIdFactory;
import com.calneno.order.photo.database.OrderPhotoUploadTaskAnalysis;
import com.calneno.order.photo.database.OrderPhotoUploadTaskInfo;
import com.calneno.order.photo.database.OrderPhotoUploadTaskLog;
import com.calneno.order.photo.database.OrderPhotoUploadTaskSegmentInfo;
import com.calneno.order.photo.database.OrderPhotoUploadTaskState;
import com.calneno.order.photo.threadpool.CompressThreadPool;
import com.calneno.order.photo.util.PhotoExifInfoHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OrderPhotoUploadTask implements Runnable, OrderPhotoUploadTaskSegment.StateUpdateListener {
    /**
     * The persisted task record. State, progress, paths and timings are written into it before
     * saveTaskInfo stores it.
     */
    public final OrderPhotoUploadTaskInfo taskInfo;
    /**
     * Filled by addSegment, either from outside before run() or by createSegments. A non-empty
     * list makes createSegments skip building, so segments already present are reused.
     */
    public final List<OrderPhotoUploadTaskSegment> segments;

    public OrderPhotoUploadTask(OrderPhotoUploadTaskInfo info) {
        taskInfo = info;
        segments = new ArrayList<>();
    }

    public OrderPhotoUploadTaskInfo getTaskInfo() {
        return taskInfo;
    }

    public List<OrderPhotoUploadTaskSegment> getSegments() {
        return segments;
    }

    /**
     * Refuses a missing record and the cancelled, uploading and success states. Waiting, paused,
     * failed and any other state are allowed.
     */
    public boolean isUploadable() {
        if (taskInfo == null) {
            return false;
        }

        if (taskInfo.mTaskState == OrderPhotoUploadTaskState.STATE_CANCEL) {
            return false;
        }

        if (taskInfo.mTaskState == OrderPhotoUploadTaskState.STATE_UPLOADING) {
            return false;
        }

        if (taskInfo.mTaskState == OrderPhotoUploadTaskState.STATE_SUCCESS) {
            return false;
        }

        return true;
    }

    /**
     * 开始上传-创建独立的Task上传线程
     * @return true:启动成功; false:启动失败
     */
    public boolean startUpload() {
        if (taskInfo == null) {
            return false;
        }

        // 核心：启动独立线程执行上传逻辑
        CompressThreadPool.getExecutor().execute(this);
        // true only means run() was queued on the compression pool. Compression and upload
        // failures appear later as error codes on taskInfo, not in this result.
        return true;
    }

    /**
     * 停止上传-Task任务段全部停止
     * @return true:退出成功; false:退出失败
     */
    public boolean stopSegments() {
        if (segments == null) {
            return false;
        }

        // Null entries are skipped, and taskInfo itself is not changed by this loop.
        for (OrderPhotoUploadTaskSegment segment : segments) {
            if (segment == null) {
                continue;
            }

            segment.pause();
        }

        return true;
    }

    /**
     * 取消上传-Task任务段全部取消
     * @return true:执行成功; false:执行失败
     */
    public boolean cancelSegments() {
        if (segments == null) {
            return false;
        }

        for (OrderPhotoUploadTaskSegment segment : segments) {
            if (segment == null) {
                continue;
            }

            segment.cancelUpload();
        }

        return true;
    }

    /**
     * 加入任务段
     * @param segmentInfo 段信息
     * @return true:加入成功; false:加入失败
     */
    public boolean addSegment(OrderPhotoUploadTaskSegmentInfo segmentInfo) {
        if (segments == null || segmentInfo == null) {
            return false;
        }

        // Giving the segment this task as its listener is how its callbacks reach onStateUpdated
        // and onPhotoUrlReceived.
        OrderPhotoUploadTaskSegment segment = new OrderPhotoUploadTaskSegment(segmentInfo, this);
        return segments.add(segment);
    }

    @Override
    public void run() {
        // updateErrorCode records the code in mErrorCode only, so mTaskState keeps its old value.
        if (taskInfo == null || segments == null) {
            updateErrorCode(1);
            return;
        }

        // 获取任务Token并填充到子任务信息
        for (OrderPhotoUploadTaskSegment segment : segments) {
            if (segment == null) {
                continue;
            }

            OrderPhotoUploadTaskSegmentInfo segmentInfo = segment.getInfo();
            if (segmentInfo == null) {
                continue;
            }

            segmentInfo.mSegmentUploadId = taskInfo.mPhotoUploadToken;
            segmentInfo.mSegmentUploadToken = taskInfo.mUploadServerHost;
            segmentInfo.mSegmentUploadUrl = taskInfo.mUploadBucket;
            segmentInfo.mSegmentEtag = taskInfo.mUploadObjectKey;
        }

        // 压缩图片/视频
        File compressedFile = compressPhoto();
        // Code 2 covers every case where compressPhoto yields no existing regular file, such as an
        // empty path, a cache directory that cannot be made or a failed compression.
        if (compressedFile == null || !compressedFile.exists() || !compressedFile.isFile()) {
            updateErrorCode(2);
            return;
        }

        // 创建分段上传任务
        if (!createSegments(compressedFile)) {
            // Code 3 is reported when createSegments fails, for example when the segment row
            // cannot be written.
            updateErrorCode(3);
            return;
        }

        // 启动分段上传
        uploadSegments();
    }

    @Override
    public void onPhotoUrlReceived(String photoUrl) {
        // Empty URLs are ignored. The stored URL reaches the database only through a later
        // saveTaskInfo call, such as the next onStateUpdated.
        if (taskInfo == null || TextUtils.isEmpty(photoUrl)) {
            return;
        }

        taskInfo.mPhotoUploadSuccessUrl = photoUrl;
        OrderPhotoUploadTaskLog.logTaskInfo(taskInfo,
                "onSetPhotoUploadSuccessUrl-----, mOrderPhotoUploadTaskInfo.mPhotoUploadSuccessUrl = " + taskInfo.mPhotoUploadSuccessUrl);
    }

    /**
     * Synchronized so callbacks from several segments cannot interleave the recompute, save and
     * broadcast on the shared record.
     */
    @Override
    public synchronized void onStateUpdated(OrderPhotoUploadTaskSegment segment) {
        if (taskInfo == null || segment == null) {
            return;
        }

        OrderPhotoUploadTaskSegmentInfo segmentInfo = segment.getInfo();
        if (segmentInfo == null) {
            return;
        }

        // State is computed before the error-code check below, because computeState copies a
        // failed segment's error code into taskInfo.
        taskInfo.mTaskState = computeState();
        taskInfo.mTaskProgress = computeProgress();
        // The end time is set only when the state is success and progress is exactly 100. It is
        // rewritten on each callback that meets both conditions.
        if (taskInfo.mTaskState == OrderPhotoUploadTaskState.STATE_SUCCESS && taskInfo.mTaskProgress == 100) {
            taskInfo.mPhotoUploadTimeEnd = DateUtils.currentTimeMillis();
        }
        // Any state other than fail clears the error code, so a task that recovers from a failed
        // segment no longer reports the old code.
        if (taskInfo.mTaskState != OrderPhotoUploadTaskState.STATE_FAIL) {
            taskInfo.resetErrorCode();
        }

        saveTaskInfo();

        // 上传成功或失败时记录分析
        recordAnalysis();

        OrderPhotoUploadTaskLog.logTaskInfo(taskInfo,
                "onStateUpdate-----");

        OrderPhotoUploadManager.getInstance().broadcastTaskChanged(taskInfo);
    }

    /**
     * Sets only the error code, then saves and broadcasts. It is synchronized on the same lock as
     * onStateUpdated, so the two never write the record at once.
     */
    public final synchronized void updateErrorCode(int errorCode) {
        if (taskInfo == null) {
            return;
        }

        taskInfo.mErrorCode = errorCode;
        saveTaskInfo();
        OrderPhotoUploadManager.getInstance().broadcastTaskChanged(taskInfo);
    }

    /**
     * Folds segment states with the priority uploading, then fail, then pause, then waiting; if no
     * flag is set the task counts as success. For example, one uploading segment and one failed
     * segment give UPLOADING. An empty list sets no flag and so returns SUCCESS. States outside
     * the four cases, such as success, set no flag either.
     */
    public final int computeState() {
        if (taskInfo == null || segments == null) {
            return OrderPhotoUploadTaskState.STATE_WAITING;
        }

        boolean hasSegmentRunning = false;
        boolean hasSegmentFail = false;
        boolean hasSegmentPaused = false;
        boolean hasSegmentIdle = false;

        for (OrderPhotoUploadTaskSegment segment : segments) {
            OrderPhotoUploadTaskSegmentInfo segmentInfo = segment == null ? null : segment.getInfo();
            if (segmentInfo == null) {
                // 缺失的任务段按失败处理
                hasSegmentFail = true;
                continue;
            }

            switch (segmentInfo.mTaskSegmentState) {
                case OrderPhotoUploadTaskState.STATE_WAITING: {
                    hasSegmentIdle = true;
                    break;
                }

                case OrderPhotoUploadTaskState.STATE_UPLOADING: {
                    hasSegmentRunning = true;
                    break;
                }

                case OrderPhotoUploadTaskState.STATE_PAUSE: {
                    hasSegmentPaused = true;
                    break;
                }

                case OrderPhotoUploadTaskState.STATE_FAIL: {
                    // Each failed segment overwrites the task's error fields, so with several
                    // failures the last one in list order wins.
                    taskInfo.mErrorCode = segmentInfo.mSegmentErrorCode;
                    taskInfo.mRemark = segmentInfo.mSegmentMd5;
                    taskInfo.mExtraInfo = segmentInfo.mSegmentRemark;
                    hasSegmentFail = true;
                    break;
                }

                default: {
                    break;
                }
            }
        }

        if (hasSegmentRunning) {
            return OrderPhotoUploadTaskState.STATE_UPLOADING;
        } else if (hasSegmentFail) {
            return OrderPhotoUploadTaskState.STATE_FAIL;
        } else if (hasSegmentPaused) {
            return OrderPhotoUploadTaskState.STATE_PAUSE;
        }

        if (hasSegmentIdle) {
            return OrderPhotoUploadTaskState.STATE_WAITING;
        }

        return OrderPhotoUploadTaskState.STATE_SUCCESS;
    }

    /**
     * Averages segment progress by dividing each value by the segment count with integer division
     * before summing. Two segments at 100 and 50 give 50 + 25 = 75. A null segment adds nothing
     * but still counts in the divisor.
     */
    public final int computeProgress() {
        int progress = 0;

        if (segments == null || segments.isEmpty()) {
            return progress;
        }

        int segmentCount = segments.size();

        for (OrderPhotoUploadTaskSegment segment : segments) {
            if (segment == null) {
                continue;
            }

            OrderPhotoUploadTaskSegmentInfo segmentInfo = segment.getInfo();
            if (segmentInfo == null) {
                continue;
            }

            progress += segmentInfo.mTaskSegmentProgress / segmentCount;
        }

        return progress;
    }

    public final synchronized boolean saveTaskInfo() {
        if (taskInfo == null) {
            return false;
        }

        try {
            // createOrUpdate inserts the row or updates it by id. A null status, or one with
            // neither flag set, counts as failure; exceptions are printed and give false.
            Dao.CreateOrUpdateStatus status = OrderPhotoUploadDbHelper.getDefaultInstance().getTaskInfoDao().createOrUpdate(taskInfo);
            if (status == null) {
                return false;
            }

            return status.isCreated() || status.isUpdated();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Returns the file to upload and records its path in mPhotoCompressPath. Video (media type 1)
     * and records with mIsSegmented set use the original file untouched. Other images are
     * compressed into the compressor's cache directory under the task's record id, compressed
     * again while over 4 MiB, and given the original's EXIF data.
     */
    public final File compressPhoto() {
        if (taskInfo == null || TextUtils.isEmpty(taskInfo.mPhotoPath)) {
            return null;
        }

        // 视频文件跳过压缩
        if (taskInfo.mMediaType == 1) {
            File videoFile = new File(taskInfo.mPhotoPath);
            if (videoFile.exists() && videoFile.isFile()) {
                long videoSize = videoFile.length();
                OrderPhotoUploadTaskLog.logTaskInfo(taskInfo,
                        "Skip compress (video type): " + formatSize(videoSize) + " - Upload original video");
                // 视频直接使用原文件
                taskInfo.mPhotoCompressPath = taskInfo.mPhotoPath;
                return videoFile;
            }
            return null;
        }

        // 标记为无需压缩时（文件不超过4MB）跳过压缩
        if (taskInfo.mIsSegmented) {
            File existingFile = new File(taskInfo.mPhotoPath);
            if (existingFile.exists() && existingFile.isFile()) {
                long fileSize = existingFile.length();
                OrderPhotoUploadTaskLog.logTaskInfo(taskInfo,
                        "Skip compress (file <= 4MB): " + formatSize(fileSize) + " - Upload original photo");
                // 文件已足够小，直接使用原文件
                taskInfo.mPhotoCompressPath = taskInfo.mPhotoPath;
                return existingFile;
            }
            return null;
        }

        // 压缩文件
        String cacheDir = CompressorManager.getInstance().getCacheDir();
        if (TextUtils.isEmpty(cacheDir)) {
            return null;
        }

        File cacheDirFile = new File(cacheDir);
        if (!cacheDirFile.exists()) {
            // mkdir creates only the last directory level, so a missing parent directory makes
            // this return null.
            if (!cacheDirFile.mkdir()) {
                return null;
            }
        }

        String fileName = OrderPhotoUploadTablesIdFactory.buildTaskInfoRecordId(taskInfo);
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }

        taskInfo.mPhotoCompressPath = cacheDir + File.separator + fileName;
        File compressedFile = new File(taskInfo.mPhotoCompressPath);
        // Any earlier output at the same path is removed before compressing to it.
        if (compressedFile.exists()) {
            compressedFile.delete();
        }

        PhotoExifInfoHelper photoExifInfoHelper = new PhotoExifInfoHelper();
        // EXIF is read from the original before compression so it can be copied onto the output
        // afterwards.
        loadExifInfo(photoExifInfoHelper, taskInfo.mPhotoPath);

        // 记录压缩开始时间
        taskInfo.mPhotoCompressTimeStart = DateUtils.currentTimeMillis();

        // 获取原文件大小（用于日志）
        File inputFile = new File(taskInfo.mPhotoPath);
        long originalSize = inputFile.exists() ? inputFile.length() : 0;

        // 获取原图尺寸
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the dimensions without allocating pixels; if decoding
        // fails, the width and height are -1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(taskInfo.mPhotoPath, options);
        int originalWidth = options.outWidth;
        int originalHeight = options.outHeight;

        int currentQuality = taskInfo.mTimeoutSeconds;
        CompressOption compressOption = new CompressOption(
                taskInfo.mTimeoutSeconds,
                false,
                taskInfo.mRetryCount,
                taskInfo.mSegmentCount
        );

        File resultFile = CompressorManager.getDefaultCompressor().compress(
                taskInfo.mPhotoPath,
                new File(taskInfo.mPhotoCompressPath),
                compressOption);

        // 检查大小并压缩
        if (resultFile != null && resultFile.exists()) {
            // The limit is 4 * 1024 * 1024 = 4194304 bytes, with at most six more compressions.
            // Starting at quality 95 with a 6 MB result, quality steps to 90, 85 and 80.
            // computeQuality then returns 0, and the loop stops at 80 even if the file is still
            // too large.
            int maxSize = 4 * 1024 * 1024;
            int loopCount = 6;
            long fileSize = resultFile.length();
            while (fileSize > maxSize && loopCount > 0) {
                int nextQuality = computeQuality(fileSize, currentQuality);
                if (nextQuality == 0) {
                    break;
                }

                // The previous output is deleted before the next attempt writes to the same path.
                resultFile.delete();

                currentQuality = nextQuality;
                compressOption.setQuality(currentQuality);
                resultFile = CompressorManager.getDefaultCompressor().compress(
                        taskInfo.mPhotoPath,
                        new File(taskInfo.mPhotoCompressPath),
                        compressOption);

                if (resultFile == null || !resultFile.exists()) {
                    break;
                }

                fileSize = resultFile.length();
                loopCount--;
            }
        }

        // 记录压缩结束时间
        taskInfo.mPhotoCompressTimeEnd = DateUtils.currentTimeMillis();

        // Used only for logging. An original size of 0 gives a ratio of 0, and 8 MB reduced to 2
        // MB logs 25.0%.
        if (resultFile != null && resultFile.exists()) {
            long compressedSize = resultFile.length();
            long compressTime = taskInfo.mPhotoCompressTimeEnd - taskInfo.mPhotoCompressTimeStart;

            // 计算压缩比
            float compressionRatio = originalSize > 0 ? (float) compressedSize / originalSize : 0;

            // 压缩后尺寸
            BitmapFactory.Options compressedOptions = new BitmapFactory.Options();
            compressedOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(taskInfo.mPhotoCompressPath, compressedOptions);
            int compressedWidth = compressedOptions.outWidth;
            int compressedHeight = compressedOptions.outHeight;

            // 转换为KB/MB
            String originalSizeStr = formatSize(originalSize);
            String compressedSizeStr = formatSize(compressedSize);
            String compressionRatioStr = String.format("%.1f%%", compressionRatio * 100);

            OrderPhotoUploadTaskLog.logTaskInfo(taskInfo,
                    "Compress completed: " + originalSizeStr + "(" + originalWidth + "x" + originalHeight + ") → " +
                            compressedSizeStr + "(" + compressedWidth + "x" + compressedHeight + ") " +
                            "[" + compressionRatioStr + ", quality=" + currentQuality + ", time=" + compressTime + "ms]");
        }

        // Orientation is reset on the helper holding the original's EXIF, which saveExifInfo then
        // writes to the compressed path. This runs even when compression produced no file.
        photoExifInfoHelper.resetOrientation();
        saveExifInfo(photoExifInfoHelper, taskInfo.mPhotoCompressPath);

        // Persists the compress path and the timing fields set above.
        saveTaskInfo();

        return resultFile;
    }

    /**
     * Returns 0, which stops the loop, when the file already fits in 4 MiB or quality is 80 or
     * lower. Otherwise it lowers quality by 5 but not below 80, so 83 gives 80 rather than 78.
     */
    public final int computeQuality(long fileSize, int quality) {
        long threshHole = 4 * 1024 * 1024;
        if (fileSize <= threshHole) {
            return 0;
        }

        if (quality <= 80) {
            return 0;
        }

        int newQuality = quality - 5;
        if (newQuality < 80) {
            newQuality = 80;
        }

        return newQuality;
    }

    public final boolean createSegments(File compressedFile) {
        if (taskInfo == null || segments == null || compressedFile == null
                || !compressedFile.exists() || !compressedFile.isFile()) {
            return false;
        }

        // An existing segment list is kept as it is, so a rerun does not create duplicate
        // segments.
        if (!segments.isEmpty()) {
            return true;
        }

        long fileSize = compressedFile.length();
        if (fileSize <= 0) {
            return false;
        }

        // 整个文件作为单个分段上传
        long segmentSize = fileSize;
        if (segmentSize <= 0) {
            return false;
        }

        // The whole file is one segment: a 3000-byte file gets index 0, count 1 and bytes 0 to
        // 2999.
        int segmentCount = 1;
        for (int i = 0; i < segmentCount; i++) {
            try {
                OrderPhotoUploadTaskSegmentInfo segmentInfo = new OrderPhotoUploadTaskSegmentInfo();

                segmentInfo.mOrderId = taskInfo.mOrderId;
                segmentInfo.mPhotoCategoryId = taskInfo.mPhotoCategoryId;
                segmentInfo.mPhotoActionId = taskInfo.mPhotoActionId;
                segmentInfo.mPhotoLabelId = taskInfo.mPhotoLabelId;
                segmentInfo.mPhotoImportTime = taskInfo.mPhotoImportTime;
                segmentInfo.mTaskSegmentIndex = i;
                segmentInfo.mTaskSegmentFilePath = taskInfo.mPhotoCompressPath;
                segmentInfo.mTaskSegmentCount = segmentCount;
                segmentInfo.mTaskSegmentState = OrderPhotoUploadTaskState.STATE_WAITING;
                segmentInfo.mTaskSegmentProgress = 0;
                segmentInfo.mTaskSegmentByteStart = i * segmentSize;
                segmentInfo.mTaskSegmentByteEnd = (i + 1) * segmentSize - 1;
                segmentInfo.mTaskSegmentTimeStart = -1;
                segmentInfo.mTaskSegmentTimeEnd = -1;
                segmentInfo.mTaskSegmentRetryCount = 0;
                segmentInfo.mSegmentFlags = taskInfo.mMediaType;
                segmentInfo.mSegmentUploadId = taskInfo.mPhotoUploadToken;
                segmentInfo.mSegmentUploadToken = taskInfo.mUploadServerHost;
                segmentInfo.mSegmentUploadUrl = taskInfo.mUploadBucket;
                segmentInfo.mSegmentEtag = taskInfo.mUploadObjectKey;

                OrderPhotoUploadTablesIdFactory.buildSegmentRecordId(segmentInfo);

                // The segment row must be stored before the segment is added. A failed write
                // returns false, and run() then reports code 3.
                Dao.CreateOrUpdateStatus status = OrderPhotoUploadDbHelper.getDefaultInstance().getTaskSegmentInfoDao().createOrUpdate(segmentInfo);
                if (status == null || !(status.isCreated() || status.isUpdated())) {
                    return false;
                }

                addSegment(segmentInfo);

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }

    // 分段上传
    public final boolean uploadSegments() {
        // A null segment list reports code 4 through updateErrorCode.
        if (segments == null) {
            updateErrorCode(4);
            return false;
        }

        // 记录上传开始时间
        if (taskInfo.mPhotoUploadTimeStart <= 0) {
            // The start time is set only when none is recorded yet, so a resumed upload keeps its
            // first start time.
            taskInfo.mPhotoUploadTimeStart = DateUtils.currentTimeMillis();
        }

        // The record is saved before any segment starts, so the stored row already has the start
        // time when callbacks arrive.
        saveTaskInfo();

        // 启动所有子任务段上传
        for (OrderPhotoUploadTaskSegment segment : segments) {
            if (segment == null) {
                continue;
            }

            segment.start();
        }

        return true;
    }

    /**
     * 格式化文件大小显示（B/KB/MB）
     */
    public final String formatSize(long bytes) {
        // Uses 1024-based units: 512 gives "512 B", 1536 gives "1.50 KB" and 5242880 gives "5.00
        // MB". The decimal separator follows the default locale.
        if (bytes < 1024) {
            return bytes + " B";
        } else if (bytes < 1024 * 1024) {
            return String.format("%.2f KB", bytes / 1024.0);
        } else {
            return String.format("%.2f MB", bytes / (1024.0 * 1024.0));
        }
    }

    /**
     * 记录上传分析（成功/失败时自动记录）
     */
    public final synchronized void recordAnalysis() {
        // Called after every state update, so each callback that finds the task in success or fail
        // reports again. Other states report nothing.
        if (taskInfo == null) {
            return;
        }

        int state = taskInfo.mTaskState;
        if (state == OrderPhotoUploadTaskState.STATE_SUCCESS) {
            OrderPhotoUploadTaskAnalysis.reportSuccess(taskInfo);
        } else if (state == OrderPhotoUploadTaskState.STATE_FAIL) {
            OrderPhotoUploadTaskAnalysis.reportFailure(taskInfo);
        }
    }

    public final boolean loadExifInfo(PhotoExifInfoHelper helper, String path) {
        if (helper == null || TextUtils.isEmpty(path)) {
            return false;
        }

        try {
            // Strings starting with "content" are treated as content URIs and everything else as
            // file paths. Any exception is printed and gives false.
            if (path.startsWith("content")) {
                Uri imageUri = Uri.parse(path);

                helper.loadExifFromUri(imageUri);

            } else {
                helper.loadExifFromPath(path);
            }

            helper.readAttributes();

            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public final boolean saveExifInfo(PhotoExifInfoHelper helper, String path) {
        if (helper == null || TextUtils.isEmpty(path)) {
            return false;
        }

        try {
            // Uses the same content-URI test as loadExifInfo, but opens the target for writing
            // before writeAttributes stores the helper's attributes.
            if (path.startsWith("content")) {
                Uri imageUri = Uri.parse(path);

                helper.loadExifFromUriWritable(imageUri);

            } else {
                helper.loadWriteExifFromPath(path);
            }

            helper.writeAttributes();

            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
