/*
 * Builds the string keys stored as record_id by joining task identifiers with underscores. The
 * task-info key and the segment prefix use the same five fields in the same order. When those
 * fields agree, a segment's prefix equals its task's record id, and a segment id is that prefix
 * plus an underscore and the index. The two build methods also write the key into the given
 * object's mRecordId, but the prefix method leaves its object unchanged. Each method returns null
 * rather than a partial key when a field is missing.
 */
package com.calneno.order.photo.database;

import android.text.TextUtils;

/**
 * 数据表记录ID生成类。
 *
 * 任务信息表ID格式：
 * {orderId}_{photoCategoryId}_{photoActionId}_{photoLabelId}_{photoImportTime}
 *
 * 任务分段信息表ID格式：
 * {orderId}_{photoCategoryId}_{photoActionId}_{photoLabelId}_{photoImportTime}_{taskSegmentIndex}
 *
 * 任一字段为空、导入时间不大于0或段索引小于0时返回null。
 */


public class OrderPhotoUploadTablesIdFactory {
    /**
     * 构建图片上传任务信息表的记录ID，并写回任务信息的 mRecordId;
     * 该ID由订单ID、照片分类ID、照片操作ID、照片标签ID和照片导入时间组合而成。
     *
     * @param taskInfo 图片上传任务信息实例
     * @return 生成的记录ID
     */
    public static String buildTaskInfoRecordId(OrderPhotoUploadTaskInfo taskInfo) {
        // A null task gives null, and nothing is written.
        if (null == taskInfo) {
            return null;
        }

        // 构造组合ID的规则：(订单ID,照片分类ID,照片操作ID,照片标签ID,导入时间)
        final String orderId = taskInfo.mOrderId;
        final String categoryId = taskInfo.mPhotoCategoryId;
        final String actionId = taskInfo.mPhotoActionId;
        final String labelId = taskInfo.mPhotoLabelId;
        final long importTime = taskInfo.mPhotoImportTime;
        // Any null or empty id, or an import time of zero or less, returns null and leaves
        // mRecordId as it was.
        if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(categoryId)
                || TextUtils.isEmpty(actionId) || TextUtils.isEmpty(labelId)
                || (importTime <= 0)) {
            return null;
        }

        final StringBuilder builder = new StringBuilder();
        // For example, order A1, category C2, action P3, label L4 and import time 1700 give
        // A1_C2_P3_L4_1700.
        builder.append(orderId).append("_")
                .append(categoryId).append("_")
                .append(actionId).append("_")
                .append(labelId).append("_")
                .append(importTime);
        final String recordId = builder.toString();
        // Written back so the caller's object carries the same key that the provider uses for
        // record_id lookups.
        taskInfo.mRecordId = recordId;

        return recordId;
    }

    /**
     * 构建图片上传任务段信息表的记录ID，并写回段信息的 mRecordId;
     * 该ID由订单ID、照片分类ID、照片操作ID、照片标签ID、照片导入时间和任务段索引组合而成。
     *
     * @param segmentInfo 图片上传任务段信息实例
     * @return 生成的记录ID
     */
    public static String buildSegmentRecordId(OrderPhotoUploadTaskSegmentInfo segmentInfo) {
        if (null == segmentInfo) {
            return null;
        }

        // 构造组合ID的规则：(订单ID,照片分类ID,照片操作ID,照片标签ID,导入时间,段索引)
        final String orderId = segmentInfo.mOrderId;
        final String categoryId = segmentInfo.mPhotoCategoryId;
        final String actionId = segmentInfo.mPhotoActionId;
        final String labelId = segmentInfo.mPhotoLabelId;
        final long importTime = segmentInfo.mPhotoImportTime;
        final int segIndex = segmentInfo.mTaskSegmentIndex;
        // Index 0 is accepted; only a negative index is rejected.
        if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(categoryId)
                || TextUtils.isEmpty(actionId) || TextUtils.isEmpty(labelId)
                || (importTime <= 0) || (segIndex < 0)) {
            return null;
        }

        final StringBuilder builder = new StringBuilder();
        // With the fields from the task example and index 0, this gives A1_C2_P3_L4_1700_0.
        builder.append(orderId).append("_")
                .append(categoryId).append("_")
                .append(actionId).append("_")
                .append(labelId).append("_")
                .append(importTime).append("_")
                .append(segIndex);
        final String recordId = builder.toString();
        // Like the task key, this is written back only when every check passed.
        segmentInfo.mRecordId = recordId;

        return recordId;
    }

    /**
     * 构建任务段信息对应的不含段索引的ID前缀;
     *
     * @param segmentInfo 图片上传任务段信息实例
     * @return 生成的ID前缀
     */
    public static String buildSegmentPrefix(OrderPhotoUploadTaskSegmentInfo segmentInfo) {
        if (null == segmentInfo) {
            return null;
        }

        final String orderId = segmentInfo.mOrderId;
        final String categoryId = segmentInfo.mPhotoCategoryId;
        final String actionId = segmentInfo.mPhotoActionId;
        final String labelId = segmentInfo.mPhotoLabelId;
        final long importTime = segmentInfo.mPhotoImportTime;
        // Same checks as buildSegmentRecordId except the index, so a segment with a negative index
        // still gets a prefix.
        if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(categoryId)
                || TextUtils.isEmpty(actionId) || TextUtils.isEmpty(labelId)
                || (importTime <= 0)) {
            return null;
        }

        final StringBuilder builder = new StringBuilder();
        builder.append(orderId).append("_")
                .append(categoryId).append("_")
                .append(actionId).append("_")
                .append(labelId).append("_")
                .append(importTime);
        // There is no trailing underscore, so the prefix for the example fields is
        // A1_C2_P3_L4_1700, the same text as the task key.
        return builder.toString();
    }
}
