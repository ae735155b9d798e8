/*
 * Uploads one segment file as a multipart form POST and keeps the segment's state, progress, error
 * code and times in its info record, which it saves through an ORMLite DAO and reports to a
 * listener. start checks the record and queues this Runnable on the upload pool. run checks the
 * file and calls uploadFile, which marks the segment waiting, builds the OkHttp call, stores it in
 * call and enqueues it. Progress ticks, the OkHttp callbacks, pause and cancelUpload all end in
 * updateStateAndProgress, which limits database writes using lastUpdateTime and lastSavedProgress.
 * updateStateAndProgress, failWithErrorCode, pause, cancelUpload and two blocks in uploadFile
 * synchronize on this object.
 */
package com.calneno.order.photo.upload;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.zhy.http.okhttp.OkHttpUtils;
import com.calneno.common.util.DateUtils;
import com.calneno.order.photo.database.OrderPhotoUploadDbHelper;
import com.calneno.order.photo.database.OrderPhotoUploadTaskLog;
import com.calneno.order.photo.database.OrderPhotoUploadTaskSegmentInfo;
import com.calneno.order.photo.database.OrderPhotoUploadTaskState;
import com.calneno.order.photo.threadpool.UploadThreadPool;
import com.calneno.order.photo.upload.request.UploadFileSegmentRequestBody;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * Description:订单照片上传管理--分片任务(V6 multipart上传实现版)
 */
public class OrderPhotoUploadTaskSegment implements Runnable {

    /**
     * 进度变化阈值：进度变化 >= 5% 时更新数据库
     */
    public static final int PROGRESS_UPDATE_THRESHOLD = 5;

    /**
     * 时间变化阈值：距离上次更新 >= 3 秒时更新数据库
     */
    public static final long DB_UPDATE_INTERVAL_MS = 3000;

    /**
     * 传给上传请求体的进度回调间隔（毫秒）
     */
    public static final int PROGRESS_CALLBACK_INTERVAL_MS = 1000;

    /**
     * MIME 类型常量
     */
    public static final String OCTET_STREAM_MIME_TYPE = "application/octet-stream";

    /**
     * Record holding the segment's file path, the fields used as upload URL, policy and signature,
     * and its state, progress, error code and times; it is changed in place and saved whole on
     * each database write.
     */
    public final OrderPhotoUploadTaskSegmentInfo info;

    /**
     * Gets onStateUpdated after each accepted update and onPhotoUrlReceived on a successful
     * response; may be null, since every use checks it first.
     */
    public final StateUpdateListener stateListener;

    /**
     * 上次更新数据库的时间（用于控制更新频率）
     */
    public long lastUpdateTime = 0;

    /**
     * 上次更新数据库的进度（用于检测进度变化）
     */
    public int lastSavedProgress = -1;

    /**
     * 回调监听接口
     */
    public interface StateUpdateListener {
        /**
         * Called from updateStateAndProgress on whichever thread changed the state, which may be
         * an OkHttp callback thread, and only after any required database write succeeded.
         */
        void onStateUpdated(OrderPhotoUploadTaskSegment segment);

        /**
         * Called at most once per successful response, and only with a non-empty url taken from
         * the response's data object.
         */
        void onPhotoUrlReceived(String url);
    }

    /**
     * A null info is accepted here; start then returns false, and the other methods return early
     * or record nothing.
     */
    public OrderPhotoUploadTaskSegment(OrderPhotoUploadTaskSegmentInfo info, StateUpdateListener stateListener) {
        this.info = info;
        this.stateListener = stateListener;
    }


    /**
     * The call in flight, stored under the lock just before enqueue and cleared by pause and
     * cancelUpload; while it is null those two methods change nothing.
     */
    public Call call;
    /**
     * Set only after a fully successful response; afterwards pause and cancelUpload return false,
     * and uploadFile refuses to run and records error 5.
     */
    public boolean success;

    // 进度回调接口
    public final UploadFileSegmentRequestBody.OnUploadFileProgressChangeListener progressListener = new UploadFileSegmentRequestBody.OnUploadFileProgressChangeListener() {
        // Passes false for isNeedSaveToDb, so every tick updates memory and the listener, but the
        // database sees it only when the limits in updateStateAndProgress allow.
        @Override
        public synchronized void onProgressChanged(int progress) {
            OrderPhotoUploadTaskSegment.this.updateStateAndProgress(OrderPhotoUploadTaskState.STATE_UPLOADING, progress, false);
            OrderPhotoUploadTaskLog.logSegmentInfo(info, "onUploadFileProgressChange-----, progress = " + progress);
        }
    };


    /**
     * Returns the same record the upload changes, so callers see later state changes through it.
     */
    public OrderPhotoUploadTaskSegmentInfo getInfo() {
        return info;
    }

    /**
     * Returns true once the segment is queued, not when the upload finishes; whether the file
     * exists is checked later, in run.
     */
    public boolean start() {
        if (info == null || TextUtils.isEmpty(info.mTaskSegmentFilePath)) {
            // A missing record or empty path records error 5 without queuing anything; with a null
            // record nothing is recorded.
            failWithErrorCode(5);
            return false;
        }

        UploadThreadPool.getExecutor().execute(this);
        return true;
    }


    /**
     * 暂停分片上传
     */
    public synchronized boolean pause() {
        // 任务分片信息为空
        if (info == null) {
            return false;
        }
        // 还没开始上传
        // 或者call已经取消
        // 或者已经上传成功
        if (call == null || call.isCanceled() || success) {
            // Also returns false when uploadFile has not yet stored a call, and on a repeated
            // pause, since the call field was cleared.
            return false;
        }

        // 取消分片上传(这里会回调回onFailure方法)
        call.cancel();
        // Clearing the field makes a repeat pause or cancelUpload return false; if the canceled
        // call reports onFailure, its isCanceled check only logs, so the PAUSE state written next
        // is not replaced by FAIL.
        call = null;

        // 设置本地状态和进度
        this.updateStateAndProgress(OrderPhotoUploadTaskState.STATE_PAUSE, info.mTaskSegmentProgress, true);
        OrderPhotoUploadTaskLog.logSegmentInfo(info, "stop----- 状态已设置为PAUSE（暂停，可恢复）");

        return true;
    }


    /**
     * 取消分片上传
     */
    public synchronized boolean cancelUpload() {
        // 任务分片信息为空
        if (info == null) {
            return false;
        }
        // 还没开始上传
        // 或者call已经取消
        // 或者已经上传成功
        if (call == null || call.isCanceled() || success) {
            // Same checks and cancel order as pause; only the state written afterwards differs.
            return false;
        }

        // 取消分片上传(这里会回调回onFailure方法)
        call.cancel();
        call = null;

        // 设置本地状态和进度
        this.updateStateAndProgress(OrderPhotoUploadTaskState.STATE_CANCEL, info.mTaskSegmentProgress, true);
        OrderPhotoUploadTaskLog.logSegmentInfo(info, "cancel----- 状态已设置为CANCEL（已取消，不可恢复）");

        return true;
    }


    /**
     * 以 multipart 表单异步上传文件，结果在回调中更新分片状态
     *
     * @param file file
     */
    public final void uploadFile(File file, int init, int length) {
        // 参数检查
        if (info == null || file == null || success) {
            // Also reached after success, so repeating the upload of a finished segment records
            // error 5 and FAIL.
            failWithErrorCode(5);
            return;
        }

        // 获取文件名称
        String fileName = file.getName();
        // 获取文件大小
        long fileSize = file.length();
        // 获取上传地址
        String serverPath = info.mSegmentEtag;
        // 先判断是否不存在,不存在了就不上传了
        if (TextUtils.isEmpty(serverPath)) {
            // 非法的上传地址
            failWithErrorCode(6);
            return;
        }

        // 获取上传凭证
        String token = info.mSegmentUploadToken;
        // 获取上传签名
        String signature = info.mSegmentUploadUrl;
        // 先判断是否不存在,不存在了就不上传了
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(signature)) {
            // 非法的上传凭证
            failWithErrorCode(6);
            return;
        }

        // Given the file, the init and length values and PROGRESS_CALLBACK_INTERVAL_MS as its
        // callback interval; run passes 0 and the file length.
        UploadFileSegmentRequestBody fileBody = new UploadFileSegmentRequestBody(
                info,
                MediaType.parse(OCTET_STREAM_MIME_TYPE),
                file,
                init,
                length,
                PROGRESS_CALLBACK_INTERVAL_MS,
                progressListener
        );

        // 构造上传请求
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("policy", token)
                .addFormDataPart("signature", signature)
                .addFormDataPart("pic", fileName, fileBody)
                .build();

        // The form carries policy from mSegmentUploadToken, signature from mSegmentUploadUrl and
        // the file under the part name pic, and is posted to mSegmentEtag.
        Request request = new Request.Builder()
                .post(requestBody)
                .url(serverPath)
                .build();

        // 打印上传信息
        OrderPhotoUploadTaskLog.logSegmentInfo(info, "uploadFile-----V6, " +
                "uploadUrl = " + serverPath
                + ", policy = " + token
                + ", signature = ***"
                + ", fileName = " + fileName
                + ", fileSize = " + fileSize);

        // The start time is set only while still unset, so a repeated upload keeps the first start
        // time; the WAITING write is forced to the database unless the segment already reports
        // UPLOADING.
        synchronized (this) {
            // 任务分片开始上传时间
            if (info.mTaskSegmentTimeStart <= 0) {
                info.mTaskSegmentTimeStart = DateUtils.getCurrentTimeMillis();
            }

            if (info.mTaskSegmentState != OrderPhotoUploadTaskState.STATE_UPLOADING) {
                //　更新上传状态和进度
                this.updateStateAndProgress(OrderPhotoUploadTaskState.STATE_WAITING, info.mTaskSegmentProgress, true);
            }
        }

        Call uploadCall;
        // The call is stored under the lock, so pause and cancelUpload see either no call or this
        // one; the local copy is what gets enqueued, so a pause that clears the field right after
        // this block cannot break the enqueue.
        synchronized (this) {
            // 构造上传 HTTP Client
            OkHttpClient client;
            // 图片上传
            if (info.mSegmentFlags != 1) {
                // mSegmentFlags equal to 1 gets 180-second connect, read and write timeouts; any
                // other value gets 60 seconds.
                OrderPhotoUploadTaskLog.logSegmentInfo(info, "创建图片上传OkHttpClient，超时时间: " + 60 + "秒 ");
                // newBuilder derives from the shared OkHttpUtils client, so the new client shares
                // its connection pool and dispatcher and changes only the timeouts.
                client = OkHttpUtils.getInstance()
                        .getOkHttpClient()
                        .newBuilder()
                        .connectTimeout(60, TimeUnit.SECONDS)
                        .readTimeout(60, TimeUnit.SECONDS)
                        .writeTimeout(60, TimeUnit.SECONDS)
                        .build();
            }
            // 视频上传
            else {
                OrderPhotoUploadTaskLog.logSegmentInfo(info, "创建视频上传OkHttpClient，超时时间: " + 180 + "秒 ");
                client = OkHttpUtils.getInstance()
                        .getOkHttpClient()
                        .newBuilder()
                        .connectTimeout(180, TimeUnit.SECONDS)
                        .readTimeout(180, TimeUnit.SECONDS)
                        .writeTimeout(180, TimeUnit.SECONDS)
                        .build();
            }

            uploadCall = call = client.newCall(request);
        }

        // Callbacks run later on OkHttp dispatcher threads, after uploadFile has returned to the
        // pool thread.
        uploadCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A canceled call is only logged, since pause or cancelUpload records its state.
                // Every other failure records error 9, the end time and state 5, and it keeps the
                // current progress.
                if (call != null && call.isCanceled()) {
                    OrderPhotoUploadTaskLog.logSegmentInfo(info, "onFailure-----V6 isCanceled");
                    return;
                }

                info.mSegmentErrorCode = 9;
                // When reached from onResponse, this replaces the body message stored there with
                // the combined text, such as responseCode=200, bodyCode=500, bodyMsg=x.
                info.mSegmentRemark = e != null ? e.getMessage() : "unknown";
                info.mTaskSegmentTimeEnd = DateUtils.getCurrentTimeMillis();
                OrderPhotoUploadTaskSegment.this.updateStateAndProgress(OrderPhotoUploadTaskState.STATE_FAIL, info.mTaskSegmentProgress, true);
                OrderPhotoUploadTaskLog.logSegmentInfo(info, "onFailure-----V6 FAIL: " + (e != null ? e.getMessage() : "unknown"));
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response == null) {
                    // A null response records error 7 through failWithErrorCode rather than error
                    // 9.
                    failWithErrorCode(7);
                    return;
                }

                int responseCode = response.code();
                OrderPhotoUploadTaskLog.logSegmentInfo(info, "onResponse-----V6, responseCode = " + responseCode);

                // Declared outside the try so the finally block can close it on every path,
                // including when string() throws.
                ResponseBody responseBody = null;
                try {
                    Headers responseHeaders = response.headers();
                    OrderPhotoUploadTaskLog.logSegmentInfo(info, "onResponse-----V6, responseHeaders = " + responseHeaders);

                    // 获取响应体字符串（body() 只能调用一次，需要保存）
                    responseBody = response.body();
                    String responseBodyString = "";
                    if (responseBody != null) {
                        // string() reads the whole body and can be read only once, so the text is
                        // kept and reused for both the code check and the URL lookup.
                        responseBodyString = responseBody.string();
                    }
                    OrderPhotoUploadTaskLog.logSegmentInfo(info, "onResponse-----V6, responseBodyString = " + responseBodyString);

                    // 解析响应体中的 code 字段
                    int bodyCode = -1;
                    // With these defaults, an empty or non-JSON body, or one without code, leaves
                    // bodyCode at -1 and takes the failure branch.
                    String bodyMsg = "";
                    try {
                        if (!TextUtils.isEmpty(responseBodyString)) {
                            JSONObject jsonObject = new JSONObject(responseBodyString);
                            bodyCode = jsonObject.optInt("code", -1);
                            bodyMsg = jsonObject.optString("msg", "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Both checks must pass: HTTP 200 with body code 500 fails, and so does HTTP
                    // 500 with code 200. The URL callback runs before SUCCESS is written, so the
                    // listener gets the URL before onStateUpdated.
                    if (responseCode == 200 && bodyCode == 200) {
                        setPhotoUploadSuccessUrl(responseBodyString);
                        info.mTaskSegmentTimeEnd = DateUtils.getCurrentTimeMillis();
                        success = true;
                        OrderPhotoUploadTaskSegment.this.updateStateAndProgress(OrderPhotoUploadTaskState.STATE_SUCCESS, 100, true);
                        OrderPhotoUploadTaskLog.logSegmentInfo(info, "onResponse-----V6, set SUCCESS");
                    } else {
                        // The body code is stored as text in mSegmentMd5, for example -1 for a
                        // body that could not be parsed; onFailure then records error 9 and FAIL.
                        info.mSegmentMd5 = String.valueOf(bodyCode);
                        info.mSegmentRemark = bodyMsg;
                        OrderPhotoUploadTaskLog.logSegmentInfo(info, "onResponse-----V6, onFailure: responseCode=" + responseCode + ", bodyCode=" + bodyCode + ", bodyMsg=" + bodyMsg);
                        onFailure(call, new IOException("responseCode=" + responseCode + ", bodyCode=" + bodyCode + ", bodyMsg=" + bodyMsg));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // An exception while reading or handling the body records error 8 and FAIL,
                    // keeping progress as it was.
                    info.mSegmentErrorCode = 8;
                    info.mTaskSegmentTimeEnd = DateUtils.getCurrentTimeMillis();
                    OrderPhotoUploadTaskSegment.this.updateStateAndProgress(OrderPhotoUploadTaskState.STATE_FAIL, info.mTaskSegmentProgress, true);
                    OrderPhotoUploadTaskLog.logSegmentInfo(info, "onResponse-----V6, Exception: " + e.getMessage());
                } finally {
                    if (responseBody != null) {
                        responseBody.close();
                    }
                }
            }
        });
    }

    /**
     * 设置上传成功之后生成的照片路径
     *
     * @param responseBody responseBody
     */
    public final void setPhotoUploadSuccessUrl(String responseBody) {
        // Notifies only when the text is a JSON object whose data object holds a non-empty url; in
        // every other case nothing happens.
        if (info == null || TextUtils.isEmpty(responseBody)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(responseBody);
            if (jsonObject.has("data")) {
                JSONObject data = jsonObject.optJSONObject("data");
                // optJSONObject returns null when data is not an object; the exception that
                // follows is caught below, so no URL is reported.
                if (data.has("url")) {
                    String url = data.optString("url");
                    if (!TextUtils.isEmpty(url)) {
                        if (stateListener != null) {
                            stateListener.onPhotoUrlReceived(url);
                        }
                        OrderPhotoUploadTaskLog.logSegmentInfo(info, "setPhotoUploadSuccessUrl-----, url = " + url);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The error code is written before the state so that updateStateAndProgress, which keeps the
     * code only for FAIL, does not reset it; the save is forced and progress stays unchanged.
     */
    public final void failWithErrorCode(int errorCode) {
        synchronized (this) {
            if (info == null) {
                return;
            }
            // 分片上传错误码
            info.mSegmentErrorCode = errorCode;
            this.updateStateAndProgress(OrderPhotoUploadTaskState.STATE_FAIL, info.mTaskSegmentProgress, true);
            OrderPhotoUploadTaskLog.logSegmentInfo(info, "callBackUploadFailStateWithErrorCode-----");
        }
    }

    /**
     * Writes state and progress into info, clears the error code for every state but FAIL, saves
     * when forced or when the limits allow, then notifies the listener. Returns false if info is
     * null, the save reports neither created nor updated, or anything throws; the listener is then
     * not called, although info already holds the new values.
     */
    public final boolean updateStateAndProgress(int mTaskSegmentState, int mTaskSegmentProgress, boolean isNeedSaveToDb) {
        // The monitor is reentrant, so callers that already hold it, such as pause and
        // failWithErrorCode, can still enter.
        synchronized (this) {
            if (this.info == null) {
                return false;
            }

            try {
                // 保存旧状态（用于检测状态变化）
                int oldState = info.mTaskSegmentState;

                info.mTaskSegmentState = mTaskSegmentState;
                info.mTaskSegmentProgress = mTaskSegmentProgress;

                // 如果状态不是错误状态，则重置错误码
                if (info.mTaskSegmentState != OrderPhotoUploadTaskState.STATE_FAIL) {
                    info.resetSegmentErrorCode();
                }

                // 判断是否需要保存到数据库（限流策略）
                boolean shouldSaveToDb = isNeedSaveToDb;
                if (!isNeedSaveToDb) {
                    long currentTime = System.currentTimeMillis();
                    // lastSavedProgress starts at -1, so this delta means nothing until the first
                    // save; that is why the progress branch also requires lastSavedProgress >= 0.
                    int progressDelta = Math.abs(mTaskSegmentProgress - lastSavedProgress);

                    // 状态变化时立即更新（任务开始、完成、失败等）
                    if (oldState != mTaskSegmentState && mTaskSegmentState != OrderPhotoUploadTaskState.STATE_UPLOADING) {
                        // A change to any state except UPLOADING saves at once; moving from
                        // WAITING to UPLOADING falls through to the checks below.
                        shouldSaveToDb = true;
                        OrderPhotoUploadTaskLog.logSegmentInfo(info, "DB update triggered by state change: " + oldState + " -> " + mTaskSegmentState);
                    }
                    // 以下情况需要更新数据库：
                    // 1. 进度变化 >= 5%
                    // 2. 距离上次更新 >= 3 秒
                    // 3. 首次更新（lastUpdateTime == 0）
                    // 4. 完成时（mTaskSegmentProgress == 100）
                    else if (lastUpdateTime > 0 && (currentTime - lastUpdateTime >= DB_UPDATE_INTERVAL_MS)) {
                        // Branches are tried in order and only the first match logs. Example: last
                        // save at progress 40, then 43 one second later saves nothing, 45 saves by
                        // progress, and any value three seconds after the last save saves by time.
                        shouldSaveToDb = true;
                        OrderPhotoUploadTaskLog.logSegmentInfo(info, "DB update triggered by time interval: " + (currentTime - lastUpdateTime) + "ms");
                    } else if (lastSavedProgress >= 0 && progressDelta >= PROGRESS_UPDATE_THRESHOLD) {
                        shouldSaveToDb = true;
                        OrderPhotoUploadTaskLog.logSegmentInfo(info, "DB update triggered by progress change: " + progressDelta + "%");
                    } else if (lastUpdateTime == 0) {
                        // Reached only if nothing has been saved yet; the forced WAITING save in
                        // uploadFile normally sets lastUpdateTime before the first progress tick.
                        shouldSaveToDb = true;
                        OrderPhotoUploadTaskLog.logSegmentInfo(info, "DB update triggered by first update");
                    } else if (mTaskSegmentProgress == 100) {
                        // Progress 100 saves even when the delta and time checks fail, as in going
                        // from 97 to 100 within a second.
                        shouldSaveToDb = true;
                        OrderPhotoUploadTaskLog.logSegmentInfo(info, "DB update triggered by completion (progress=100)");
                    } else {
                        // 其他情况（进度变化小于阈值且距离上次更新不足3秒）不保存数据库
                        shouldSaveToDb = false;
                    }
                }

                // 如果需要，保存到数据库
                if (shouldSaveToDb) {
                    Dao.CreateOrUpdateStatus status = OrderPhotoUploadDbHelper.getDefaultInstance()
                            .getTaskSegmentInfoDao().createOrUpdate(info);

                    // createOrUpdate reports whether a row was inserted or changed; if neither,
                    // nothing was written, so the limit markers stay as they were.
                    if (status == null || !status.isCreated() && !status.isUpdated()) {
                        OrderPhotoUploadTaskLog.logSegmentInfo(info, "DB update failed");
                        return false;
                    }

                    // 更新时间戳和进度记录
                    lastUpdateTime = System.currentTimeMillis();
                    // The markers move only after a successful save, so the next decision compares
                    // against what is actually stored.
                    lastSavedProgress = mTaskSegmentProgress;
                    OrderPhotoUploadTaskLog.logSegmentInfo(info, "DB update success - state=" + mTaskSegmentState + ", progress=" + mTaskSegmentProgress);
                }

                // The listener hears every accepted update, saved or not, so in-memory progress
                // can run ahead of the database.
                if (this.stateListener != null) {
                    // 通知外层状态变化
                    this.stateListener.onStateUpdated(this);
                }

                OrderPhotoUploadTaskLog.logSegmentInfo(info, "updateAndSaveTaskSegmentStateAndProgress-----, isNeedSaveToDb=" + isNeedSaveToDb + ", shouldSaveToDb=" + shouldSaveToDb + ", state=" + mTaskSegmentState + ", progress=" + mTaskSegmentProgress);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                OrderPhotoUploadTaskLog.logSegmentInfo(info, "updateAndSaveTaskSegmentStateAndProgress Exception: " + e.getMessage());
                return false;
            }
        }
    }

    @Override
    public void run() {
        // info is used without a null check, relying on start having refused a null record.
        File file = new File(info.mTaskSegmentFilePath);
        // A missing path or a directory records error 5 before any network work.
        if (!file.exists() || !file.isFile()) {
            failWithErrorCode(5);
            return;
        }
        // 从文件开头上传整个文件
        uploadFile(file, 0, (int) file.length());
    }

}
