/*
 * Recovers from an order photo import left behind by a killed process. failOver asks
 * OrderPhotoImportTxnStore to abort the transaction for the record's order and owner token, then
 * turns the store's reply into a result through evaluateFailOver. Only when the transaction was
 * cleared does it release the accepted URI grants and delete the media. The mutate helpers walk
 * the photo tasks of the given labels and apply a caller's change, either to every retryable task
 * or to the tasks whose group key is in a given list.
 */
package com.zentaFen.feature.orderphoto.process;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.zentaFen.feature.orderphoto.model.Label;
import com.zentaFen.feature.orderphoto.model.UploadPhoto;
import com.zentaFen.feature.orderphoto.upload.OrderPhotoImportTxnStore;
import com.zentaFen.tool.image.PickedMediaFileStore;
import com.zentaFen.tool.image.StandardPhotoPicker;
import com.calneno.order.photo.database.OrderPhotoUploadTaskState;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Kill 后的 fail-over 协调器
 * <p>
 * 编排：清除 Txn → 释放 URI 权限 → 清理媒体文件。
 */
public final class OrderPhotoKillFailOverCoordinator {

    /**
     * 执行 fail-over：清除 Txn、释放 URI、清理文件。
     *
     * @return fail-over 结果：cleared 标记 Txn 是否被清除；pendingFiles 为待处理的路径
     */
    @NonNull
    public static ImportFailOverResult failOver(
            @NonNull Context appContext,
            @NonNull OrderPhotoImportTxnStore.Txn record) {
        String orderId = record.orderId;
        String ownerToken = record.ownerToken;

        // Only the store's reply decides what happens next. Cleanup runs on abortResult.txn, not on the
        // record passed in.
        OrderPhotoImportTxnStore.AbortResult abortResult = OrderPhotoImportTxnStore.abortTxn(appContext, orderId, ownerToken);

        // pendingFiles is filled only for a CLEARED status with a non-null txn, so a rejected
        // abort returns cleared false and an empty list.
        ImportFailOverResult result = evaluateFailOver(abortResult.status, abortResult.txn);

        OrderPhotoImportTxnStore.Txn txn = abortResult.txn;
        if (result.cleared && txn != null) {
            // URI grants are released before any files are deleted. Both steps swallow runtime
            // exceptions one item at a time, so a bad entry does not stop the rest.
            releaseUris(appContext, txn.acceptedIds);
            // 媒体清理：finished 交由 OrderPhotoImportTxnStore 处理，否则删除记录中的媒体文件
            if (txn.finished) {
                OrderPhotoImportTxnStore.cleanupPhotoFiles(appContext, txn);
            } else {
                cleanupMediaFiles(appContext, txn);
            }
        }
        return result;
    }

    /**
     * fail-over 结果：Txn 是否被清除 + 待清理文件列表
     */
    public static final class ImportFailOverResult {
        /** abortTxn 是否成功清除了 Txn */
        public boolean cleared;
        /** 由 OrderPhotoImportTxnStore.getPendingAcks 提取的路径 */
        @NonNull
        public final ArrayList<String> pendingFiles = new ArrayList<>();
    }

    /**
     * 评估 fail-over 结果（纯逻辑，无副作用，可同步测试）
     */
    @NonNull
    @VisibleForTesting
    public static ImportFailOverResult evaluateFailOver(
            @NonNull OrderPhotoImportTxnStore.AbortStatus status,
            @Nullable OrderPhotoImportTxnStore.Txn txn) {
        ImportFailOverResult result = new ImportFailOverResult();
        // Example: CLEARED with a txn gives cleared true plus the store's pending ack paths. Any
        // other status, or a null txn, gives cleared false and no paths.
        if (status == OrderPhotoImportTxnStore.AbortStatus.CLEARED && txn != null) {
            result.cleared = true;
            result.pendingFiles.addAll(OrderPhotoImportTxnStore.getPendingAcks(txn));
        }
        return result;
    }

    /**
     * 内部清理：Txn 被 clear 后，删除 photoPaths 记录中的媒体文件。
     */
    public static void cleanupMediaFiles(
            @NonNull Context appContext,
            @NonNull OrderPhotoImportTxnStore.Txn txn) {
        // Only the values of the path map are used. Empty entries are skipped, and each file goes
        // through deleteIfInImports as an image.
        HashMap<String, String> photoPaths = txn.photoPaths;
        if (photoPaths != null) {
            for (String path : photoPaths.values()) {
                if (TextUtils.isEmpty(path)) continue;
                try {
                    PickedMediaFileStore.deleteIfInImports(appContext, new File(path), PickedMediaFileStore.MediaKind.IMAGE);
                } catch (RuntimeException ignored) {
                }
            }
        }
    }

    /**
     * Task 变异回调
     */
    public interface UploadTaskMutator {
        void apply(@NonNull UploadPhoto task);
    }

    /**
     * 对所有可重试 Task 应用变异
     */
    public static void mutateAllPhotos(
            @Nullable List<Label> labels,
            @NonNull UploadTaskMutator mutator) {
        if (labels == null) return;
        for (Label label : labels) {
            if (label == null) continue;
            List<UploadPhoto> photos = label.photos;
            if (photos == null) continue;
            for (UploadPhoto task : photos) {
                if (task == null) continue;
                // This path applies the status gate in mutateIfRetryable, unlike
                // mutatePhotosByIds.
                mutateIfRetryable(task, mutator);
            }
        }
    }

    /**
     * 对匹配指定 groupKey 的 Task 应用变异
     */
    public static void mutatePhotosByIds(
            @Nullable List<Label> labels,
            @Nullable List<String> groupKeys,
            @NonNull UploadTaskMutator mutator) {
        // A null or empty key list changes nothing. Matching uses getGroupKey with List.contains,
        // and no status gate applies here.
        if (labels == null || groupKeys == null || groupKeys.isEmpty()) return;
        for (Label label : labels) {
            if (label == null) continue;
            List<UploadPhoto> photos = label.photos;
            if (photos == null) continue;
            for (UploadPhoto task : photos) {
                if (task == null) continue;
                String groupKey = task.getGroupKey();
                if (TextUtils.isEmpty(groupKey)) continue;
                if (groupKeys.contains(groupKey)) {
                    mutator.apply(task);
                }
            }
        }
    }

    /** status 门控：跳过 -2、-3、4、5 状态，其余执行变异 */
    public static void mutateIfRetryable(@NonNull UploadPhoto task, @NonNull UploadTaskMutator mutator) {
        int status = task.status;
        // Add and placeholder entries, finished uploads and failed ones are left alone. Every
        // other status, such as waiting, uploading, paused or cancelled, gets the mutation.
        if (status == UploadPhoto.STATUS_ADD
                || status == UploadPhoto.STATUS_PLACEHOLDER
                || status == OrderPhotoUploadTaskState.STATE_SUCCESS
                || status == OrderPhotoUploadTaskState.STATE_FAIL) {
            return;
        }
        mutator.apply(task);
    }

    public static void releaseUris(@NonNull Context appContext, @Nullable ArrayList<String> accepted) {
        if (accepted == null) return;
        for (String uri : accepted) {
            if (TextUtils.isEmpty(uri)) continue;
            try {
                // Each string is parsed as a URI and passed to releaseGrantIfUnused. A null list
                // or empty strings are skipped.
                StandardPhotoPicker.releaseGrantIfUnused(appContext, Uri.parse(uri));
            } catch (RuntimeException ignored) {
            }
        }
    }
}
