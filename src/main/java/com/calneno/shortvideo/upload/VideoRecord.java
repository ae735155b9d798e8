/*
 * Wraps SqlHelper so each upload record is saved or deleted on its own, as a one-element array
 * with the application context; null records are ignored.
 */
package com.calneno.shortvideo.upload;

import com.calneno.shortvideo.base.BaseApp;
import com.calneno.shortvideo.sql.SqlHelper;
import com.calneno.shortvideo.sql.Tables;

/**
 * 上传记录
 */

public class VideoRecord {
    /**
     * 新的待上传任务
     */
    public static void insert(final Tables.UploadRecord task) {
        if (task == null) {
            return;
        }
        SqlHelper.saveOrUpdateAsync(BaseApp.application, new Tables.UploadRecord[]{task});
    }


    public static void delete(final Tables.UploadRecord task) {
        if (task == null) {
            return;
        }
        SqlHelper.deleteAsync(BaseApp.application, new Tables.UploadRecord[]{task});
    }

    /**
     * Same call as insert, since saveOrUpdateAsync handles both new and changed records.
     */
    public static void update(final Tables.UploadRecord task) {
        if (task == null) {
            return;
        }
        SqlHelper.saveOrUpdateAsync(BaseApp.application, new Tables.UploadRecord[]{task});
    }
}
