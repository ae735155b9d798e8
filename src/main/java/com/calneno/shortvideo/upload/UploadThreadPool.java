/*
 * Runs each upload record as a Runnable on ThreadPoolManager and reports back to UploadCenter only
 * through UploadHandler messages. A run publishes the local video with TXUGCPublish unless the
 * record already holds a remote file id, then uploads the cover image, then posts the publish
 * request; a successful publish request deletes the local files and the stored record. Results are
 * sent as MSG_START, MSG_PROGRESS, MSG_FAILED or MSG_SUCCESS messages carrying the record.
 * Runnables are stored by video name so that cancel can stop the publisher and the tagged HTTP
 * calls.
 */
package com.calneno.shortvideo.upload;

import android.os.Message;

import com.zhy.http.okhttp.OkHttpUtils;
import com.calneno.shortvideo.TokenGenerate;
import com.calneno.shortvideo.base.BaseApp;
import com.calneno.shortvideo.base.VideoSDK;
import com.calneno.shortvideo.helper.ThreadPoolManager;
import com.calneno.shortvideo.network.HttpUtils;
import com.calneno.shortvideo.network.Response;
import com.calneno.shortvideo.network.ResponseCallback;
import com.calneno.shortvideo.network.UrlUtils;
import com.calneno.shortvideo.presenter.base.RxPresenter;
import com.calneno.shortvideo.publish.model.CoverUploadInfo;
import com.calneno.shortvideo.publish.model.PublishVideoGroup;
import com.calneno.shortvideo.publish.model.status.PublishVideoStatusGroup;
import com.calneno.shortvideo.sql.Tables;
import com.calneno.shortvideo.utils.TCFileUtil;
import com.calneno.shortvideo.utils.WK;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/*
* 上传线程池管理
* */
public class UploadThreadPool {
    public static final String TAG = "Upload Thread Pool";

    public UploadCenter.UploadHandler handler;
    /**
     * Keyed by videoName; a second submit under the same name replaces the entry, and entries are
     * removed only by cancel.
     */
    public HashMap<String, UploadTaskRunnable> runnables;

    public UploadThreadPool(UploadCenter.UploadHandler handler) {
        this.handler = handler;
        runnables = new HashMap<>();
    }

    /*
    * 加入任务队列
    * */
    public void submit(Tables.UploadRecord task) {
        UploadTaskRunnable runnable = new UploadTaskRunnable(task);
        ThreadPoolManager.getInstance().execute(runnable);
        runnables.put(task.videoName, runnable);
    }

    /*
    * 移除任务队列
    * */
    public void cancel(Tables.UploadRecord task) {
        UploadTaskRunnable runnable = runnables.get(task.videoName);
        // Cancelling a name with no runnable does nothing.
        if (runnable != null) {
            runnable.cancel();
            runnables.remove(task.videoName);
        }
    }

    public class UploadTaskRunnable implements Runnable {
        /**
         * Held weakly, so once the record is collected the callbacks do nothing and any message
         * sent carries a null obj, which the handler drops.
         */
        public final WeakReference<Tables.UploadRecord> recordRef;
        public TXUGCPublish publisher;
        /**
         * Atomic because cancel() and run() can be called on different threads.
         */
        public AtomicBoolean cancelled = new AtomicBoolean(false);
        public TXUGCPublishTypeDef.ITXVideoPublishListener publishListener;

        public UploadTaskRunnable(Tables.UploadRecord task) {
            this.recordRef = new WeakReference<>(task);

            publishListener = new TXUGCPublishTypeDef.ITXVideoPublishListener() {
                @Override
                public void onPublishComplete(TXUGCPublishTypeDef.TXPublishResult result) {
                    // A zero result.retCode counts as success. The remote URLs and file id are stored
                    // and persisted before the cover upload, so a later run can skip the video
                    // upload.
                    if(result.retCode == TXUGCPublishTypeDef.PUBLISH_RESULT_OK) {
                        if(recordRef.get() == null) {
                            return;
                        }
                        recordRef.get().remoteVideoUrl = result.videoURL;
                        recordRef.get().remoteCoverUrl = result.coverURL;
                        recordRef.get().remoteFieldId = result.videoId;
                        VideoRecord.update(recordRef.get());
                        startCoverUpload(recordRef.get());
                    } else {
                        // recordRef may be cleared here; update ignores null and the handler drops
                        // the resulting message.
                        VideoRecord.update(recordRef.get());
                        sendState(UploadCenter.UploadHandler.MSG_FAILED);
                    }
                }

                @Override
                public void onPublishProgress(long uploadedSize, long totalSize) {
                    if(recordRef.get() == null) {
                        return;
                    }
                    // The sizes are written onto the record itself, and listeners read them from
                    // the record carried in the message.
                    recordRef.get().uploadSize = uploadedSize;
                    recordRef.get().wholeSize = totalSize;

                    sendState(UploadCenter.UploadHandler.MSG_PROGRESS);
                }
            };
        }

        public void cancel() {
            // Set before stopping the publisher, so a run() that has not yet reached publishVideo
            // returns at its cancelled check.
            cancelled.set(true);
            if(publisher != null) {
                publisher.canclePublish();
            }

            // Cancels OkHttpUtils requests tagged with the video name, the same value that
            // HttpUtils.uploadFile and post receive as their first argument.
            OkHttpUtils.getInstance().cancelTag(recordRef.get().videoName);
        }

        @Override
        public void run() {
            if(cancelled.get() || recordRef.get() == null) {
                return;
            }

            // With a file id present no publisher is created, so MSG_START is sent directly and
            // the flow goes straight to the cover upload.
            if(!WK.isTextEmpty(recordRef.get().remoteFieldId)) {
                sendState(UploadCenter.UploadHandler.MSG_START);
                startCoverUpload(recordRef.get());
            } else {
                publisher = new TXUGCPublish(BaseApp.application, recordRef.get().userId);
                publisher.setListener(publishListener);
                TXUGCPublishTypeDef.TXPublishParam param = new TXUGCPublishTypeDef.TXPublishParam();
                param.signature = recordRef.get().signature;
                param.videoPath = recordRef.get().videoPath;
                param.coverPath = recordRef.get().coverPath;
                param.enableResume = true;
                // Checked again because cancel() only stops a publisher that already exists; a
                // cancel that lands during setup is caught here.
                if(cancelled.get()) {
                    return;
                }
                int ret = publisher.publishVideo(param);
                // This checks only whether publishing started; the result arrives later through
                // publishListener.onPublishComplete.
                if(ret == TXUGCPublishTypeDef.PUBLISH_RESULT_OK) {
                    sendState(UploadCenter.UploadHandler.MSG_START);
                } else {
                    sendState(UploadCenter.UploadHandler.MSG_FAILED);
                }
            }
        }

        public final void startCoverUpload(final Tables.UploadRecord task) {
            // A failed cover upload doesn't stop the publish: both a failure and an empty url call
            // startPublish with an empty cover url.
            HttpUtils.uploadFile(task.videoName, UrlUtils.UPLOAD_IMAGE, "file_img", task.coverPath,
                    new ResponseCallback<CoverUploadInfo, CoverUploadInfo>() {
                        @Override
                        public void onFailure(String info, Throwable e) {
                            startPublish(task, "");
                        }

                        @Override
                        public void onSuccess(Response<CoverUploadInfo, CoverUploadInfo> response) {
                            if(response != null && response.getData() != null && !WK.isTextEmpty(response.getData().url)) {
                                startPublish(task, response.getData().url);
                            } else {
                                startPublish(task, "");
                            }
                        }
                    });
        }

        public final void startPublish(final Tables.UploadRecord task, String coverUrl) {
            Map<String, String> params = RxPresenter.buildCommonParams();
            params.put("app_type", VideoSDK.getInstance().getAppSourceName());
            params.put("app_sys", "android");
            params.put("app_channel", VideoSDK.getInstance().getBaseUrl());

            params.put("video_url", task.remoteVideoUrl);
            params.put("video_file_id", task.remoteFieldId);
            // An empty coverUrl falls back to the cover URL returned by the video publish.
            if(WK.isTextEmpty(coverUrl)) {
                params.put("cover_url", task.remoteCoverUrl);
            } else {
                params.put("cover_url", coverUrl);
            }

            params.put("video_desc", task.desc);
            params.put("topic_id", String.valueOf(task.topicId));
            params.put("city_id", String.valueOf(task.cityId));
            params.put("poi_uid", task.poiId);
            params.put("userid", task.userId);
            params.put("location_name", task.locationName);
            // Picks one of two fixed source strings by comparing the app source name with
            // AppSource.TRAVEL.
            params.put("source", VideoSDK.getInstance().getAppSourceName().equals(VideoSDK.AppSource.TRAVEL.getSource()) ? "tutu" : "zjq");
            params.put("release_source", task.releaseSouce);
            params.put("music_id", task.musicId);
            // TokenGenerate receives the map as built so far, so _sign goes in last and is not
            // part of its own input.
            String token = TokenGenerate.generateToken(VideoSDK.getInstance().getCacheDir(), params);
            params.put("_sign", token);

            HttpUtils.post(task.videoName, UrlUtils.PUBLISH_VIDEO, params,
                    new ResponseCallback<PublishVideoGroup, PublishVideoStatusGroup>() {
                        @Override
                        public void onFailure(String info, Throwable e) {
                            sendState(UploadCenter.UploadHandler.MSG_FAILED);
                        }

                        @Override
                        public void onSuccess(Response<PublishVideoGroup, PublishVideoStatusGroup> response) {
                            // Success needs the nested status to be 200 with code 0 and the
                            // top-level code to be 0; anything else, including a null status,
                            // sends MSG_FAILED.
                            if (response.getStatus() != null && response.getStatus().childIndex != null
                                    && response.getStatus().childIndex.status == 200 && response.getStatus().childIndex.code == 0) {

                                if (response.getCode() == 0) {
                                    // The local files and the stored record are removed before
                                    // MSG_SUCCESS is posted.
                                    TCFileUtil.deleteFile(task.coverPath);
                                    TCFileUtil.deleteFile(task.videoPath);
                                    VideoRecord.delete(task);
                                    sendState(UploadCenter.UploadHandler.MSG_SUCCESS);
                                } else {
                                    //接口调用失败
                                    sendState(UploadCenter.UploadHandler.MSG_FAILED);
                                }
                            } else {
                                //接口调用失败
                                sendState(UploadCenter.UploadHandler.MSG_FAILED);
                            }
                        }
                    });
        }

        /*
        * 发送线程状态
        * */
        public final void sendState(int state) {
            // obtainMessage sets the handler as the target, so sendToTarget queues the message on
            // the handler's thread from any calling thread.
            Message msg = handler.obtainMessage();
            msg.what = state;
            msg.obj = recordRef.get();
            msg.sendToTarget();
        }
    }
}
