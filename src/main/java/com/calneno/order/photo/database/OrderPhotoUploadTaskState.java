/*
 * Defines the integer states of an upload task and maps each one to a localized label taken from
 * string resources through Utils.getContext().
 */
package com.calneno.order.photo.database;

import com.calneno.common.util.Utils;
import com.calneno.order.photo.R;

/**
 * 上传任务状态
 */
public final class OrderPhotoUploadTaskState {
    /**
     * -1 默认
     * 0 等待上传
     * 1 取消上传
     * 2 正在上传
     * 3 暂停上传
     * 4 成功上传
     * 5 上传失败
     */
    public static final int STATE_DEFAULT = -1; // 默认
    /**
     * Waiting is 0, which matches the task_state column default and the Java default for a new
     * OrderPhotoUploadTaskInfo, so a fresh task starts out as waiting.
     */
    public static final int STATE_WAITING = 0; // 等待中
    public static final int STATE_CANCEL = 1; // 取消上传
    public static final int STATE_UPLOADING = 2; // 正在上传
    public static final int STATE_PAUSE = 3; // 暂停上传
    public static final int STATE_SUCCESS = 4; // 成功上传
    public static final int STATE_FAIL = 5; // 上传失败

    /**
     * 根据状态值获取状态文案
     *
     * @param state 状态值
     * @return 文案
     */
    public static String getStateText(int state) {
        // Each known state from -1 to 5 maps to its own string resource. The context from
        // Utils.getContext() must be available when this runs.
        switch (state) {
            case STATE_DEFAULT:
                return Utils.getContext().getString(R.string.order_photo_upload_task_state_default);
            case STATE_WAITING:
                return Utils.getContext().getString(R.string.order_photo_upload_task_state_waiting);
            case STATE_CANCEL:
                return Utils.getContext().getString(R.string.order_photo_upload_task_state_cancel);
            case STATE_UPLOADING:
                return Utils.getContext().getString(R.string.order_photo_upload_task_state_uploading);
            case STATE_PAUSE:
                return Utils.getContext().getString(R.string.order_photo_upload_task_state_pause);
            case STATE_SUCCESS:
                return Utils.getContext().getString(R.string.order_photo_upload_task_state_success);
            case STATE_FAIL:
                return Utils.getContext().getString(R.string.order_photo_upload_task_state_fail);
            default:
                // Any value outside -1 to 5 returns an empty string instead of throwing.
                return "";
        }
    }
}
