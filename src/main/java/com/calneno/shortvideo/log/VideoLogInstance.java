/*
 * Records video playback behaviour as JSON and sends it to the behaviour upload endpoint.
 * recordBehavior appends one JSON object per line to a record file in the app cache.
 * uploadRecordedFile later moves that file aside, parses each line back into VideoBehavior objects
 * and posts them through uploadBehaviors, which deletes the moved file only when the server
 * confirms success. recordAndUpload bypasses the file and posts one record at once.
 * recordBehavior, uploadRecordedFile and recordAndUpload share the instance lock, so an append
 * through recordBehavior cannot interleave with the rename and read.
 */
package com.calneno.shortvideo.log;

import android.os.Environment;

import com.google.gson.Gson;
import com.calneno.shortvideo.TokenGenerate;
import com.calneno.shortvideo.base.BaseApp;
import com.calneno.shortvideo.base.VideoSDK;
import com.calneno.shortvideo.helper.ThreadPoolManager;
import com.calneno.shortvideo.network.HttpUtils;
import com.calneno.shortvideo.network.Response;
import com.calneno.shortvideo.network.ResponseCallback;
import com.calneno.shortvideo.network.UrlUtils;
import com.calneno.shortvideo.play.model.BehaviorIndexGroup;
import com.calneno.shortvideo.play.model.VideoBehavior;
import com.calneno.shortvideo.play.model.status.BehaviorChildStatusGroup;
import com.calneno.shortvideo.presenter.base.RxPresenter;
import com.calneno.shortvideo.utils.IpUtils;
import com.calneno.shortvideo.utils.WK;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 视频播放
 */

public class VideoLogInstance {

    /**
     * Null until the first getInstance call creates it.
     */
    public static VideoLogInstance instance;

    public static final String JUMP = "jump";
    /**
     * 滑动视频的时候的日志
     */
    public static final String SLIDE = "silde";

    /**
     * 退到后台的时候记录
     */
    public static final String ENTER_BACKGROUND = "enterBackground";
    /**
     * 刷新
     */
    public static final String REFRESH = "refresh";


    /**
     * 记录文件名
     */
    public static final String VIDEO_RECORD = "videoRecord";

    /**
     * The outer check skips locking once the instance exists; the inner one stops two threads that
     * both saw null from each creating an instance.
     */
    public static VideoLogInstance getInstance() {
        if (instance == null) {
            synchronized (VideoLogInstance.class) {
                if (instance == null) {
                    instance = new VideoLogInstance();
                }
            }
        }
        return instance;
    }

    /**
     * One Gson is shared for writing records and for parsing them back line by line.
     */
    public Gson gson = new Gson();

    /**
     * Any failure to create the file is ignored here; appendToFile still goes on to open the path
     * for appending.
     */
    public final void createFileIfMissing(final String path) {
        File file = new File(path);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (Exception e) {
            }
        }
    }

    /**
     * 删除 log 文件
     */
    public static void deleteLogFile(VideoLogInstance logInstance, String path) {
        // This static helper lets the anonymous upload callback delete through the owning
        // instance.
        logInstance.deleteFile(path);
    }

    /**
     * 删除 log 文件
     */
    public final void deleteFile(final String path) {
        // An empty path, which is what recordAndUpload passes, means there is nothing to delete.
        if (WK.isTextEmpty(path)) {
            return;
        }
        // Deletion runs on the thread pool, so the file may still exist when this method returns.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            }
        });
    }

    /**
     * 获取保存记录的文件路径
     */
    public final String getRecordFilePath() {
        // When external storage is not mounted the path is empty, and appendToFile then skips
        // writing.
        if (Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)) {
            File file = BaseApp.application.getExternalCacheDir();
            if (file == null) {
                // Falls back to the internal cache dir when the external cache dir is null.
                file = BaseApp.application.getCacheDir();
            }
            String record = file.getPath() + "/record/";
            file = new File(record);
            if (!file.exists()) {
                file.mkdirs();
            }
            // Gives <cache dir>/record/videoRecord; uploadRecordedFile adds ".sending" to this
            // name for the file being uploaded.
            return record + VIDEO_RECORD;
        } else {
            return "";
        }
    }

    /**
     * 录制播放行为
     */
    public synchronized void recordBehavior(String videoId, int playTime,
                                            String behavior, String jumpLink, String type) {
        VideoBehavior log = new VideoBehavior();
        log.setUserid(VideoSDK.getInstance().getUserIdOrDefault());
        log.setVideoId(videoId);
        log.setBehavior(behavior);
        log.setVideoPlayTime(playTime);
        log.setJumpLink(jumpLink);
        String net_state = IpUtils.getNetworkState(BaseApp.application);
        log.setNetState(net_state);
        // Seconds since the epoch; integer division drops the milliseconds, so 12,345 ms becomes
        // 12.
        log.setCurrentTime(System.currentTimeMillis() / 1000);
        log.setSource(type);
        String jsonStr = gson.toJson(log);
        // One record per line, matching the line-by-line parse in uploadRecordedFile.
        appendToFile(jsonStr);
    }

    /**
     * 读取录制好的文件然后上传
     */
    public synchronized void uploadRecordedFile() {
        // Same storage check as getRecordFilePath, so the empty path it would return is never
        // renamed.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        final String path = getRecordFilePath();
        File file = new File(path);
        // The records are moved aside before reading, so lines appended during the upload stay in
        // the record file and are not removed with the uploaded ones.
        File sending = new File(path + ".sending");
        // If a .sending file is already there, for example after an upload the server did not
        // confirm, that file is sent again and the current record file is left in place until the
        // .sending file is deleted.
        if (!sending.exists()) {
            file.renameTo(sending);
        }
        // Reached when neither file exists or the rename failed, which leaves nothing to upload.
        if (!sending.exists()) {
            return;
        }
        InputStream is = null;
        try {
            is = new FileInputStream(sending);
            InputStreamReader inputStreamReader = new InputStreamReader(is);
            BufferedReader reader = new BufferedReader(inputStreamReader);
            List<VideoBehavior> list = new ArrayList<>();
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line holds one VideoBehavior JSON object as written by appendToFile.
                VideoBehavior behavior = gson.fromJson(line, VideoBehavior.class);
                list.add(behavior);
            }
            // The .sending path is passed on so that a confirmed upload deletes exactly the file
            // that was read.
            uploadBehaviors(list, sending.getPath());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the underlying stream releases the file; the reader that wraps it is not
            // closed on its own.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs the upload on the pool; because uploadRecordedFile is synchronized, concurrent calls
     * run one after another.
     */
    public void uploadInBackground() {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                uploadRecordedFile();
            }
        });
    }

    public final void uploadBehaviors(List<VideoBehavior> list, final String path) {
        Map<String, String> params = RxPresenter.buildCommonParams();
        params.put("app_type", VideoSDK.getInstance().getAppSourceName());
        params.put("app_sys", "android");
        params.put("app_channel", VideoSDK.getInstance().getBaseUrl());
        // The whole list goes as one JSON array in the data parameter, after passing through
        // VideoSDK.resolveUrl.
        String data = gson.toJson(list);
        params.put("data", VideoSDK.getInstance().resolveUrl(data));
        // The signature covers only the params filled in so far, so _sign has to go in last and
        // any parameter added after it is not covered.
        String token = TokenGenerate.generateToken(VideoSDK.getInstance().getCacheDir(), params);
        params.put("_sign", token);
        HttpUtils.request(BaseApp.application, UrlUtils.UPLOAD_BEHAVIOR_URL,
                params, new ResponseCallback<BehaviorIndexGroup, BehaviorChildStatusGroup>() {
                    @Override
                    public void onSuccess(Response<BehaviorIndexGroup, BehaviorChildStatusGroup> response) {
                        // The file is deleted only when the code is 0, status and childIndex are
                        // present, and childIndex reports status 200 with code 0; any other answer
                        // keeps it for the next upload.
                        if (response.getCode() == 0) {
                            if (response.getStatus() != null) {
                                if (response.getStatus().childIndex != null) {
                                    if (response.getStatus().childIndex.status == 200) {
                                        if (response.getStatus().childIndex.code == 0) {
                                            deleteLogFile(VideoLogInstance.this, path);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Failures are ignored; for a file upload the .sending file stays and is read
                    // again on the next uploadRecordedFile call.
                    @Override
                    public void onFailure(String s, Throwable throwable) {
                    }
                });
    }

    /**
     * 记录后并上传给服务器
     */
    public synchronized void recordAndUpload(String videoId, int playTime,
                                             String behaviorName, String jumpLink, String type) {
        // Builds the same record as recordBehavior but sends it at once as a one-item list; the
        // empty path means a successful response deletes nothing.
        List<VideoBehavior> list = new ArrayList<>();
        VideoBehavior log = new VideoBehavior();
        log.setUserid(VideoSDK.getInstance().getUserIdOrDefault());
        log.setVideoId(videoId);
        log.setBehavior(behaviorName);
        log.setVideoPlayTime(playTime);
        log.setJumpLink(jumpLink);
        String net_state = IpUtils.getNetworkState(BaseApp.application);
        log.setNetState(net_state);
        log.setCurrentTime(System.currentTimeMillis() / 1000);
        log.setSource(type);

        list.add(log);
        uploadBehaviors(list, "");
    }


    /**
     * 追加一行记录到本地文件
     */
    public final void appendToFile(String json) {
        // An empty path means storage is not mounted, and the record is dropped.
        String path = getRecordFilePath();

        if (WK.isTextEmpty(path)) {
            return;
        }
        createFileIfMissing(path);
        FileWriter writer = null;
        try {
            // Append mode keeps the earlier records, and the added newline ends each record so the
            // reader can split them by line.
            writer = new FileWriter(path, true);
            json += "\n";
            writer.write(json);
            writer.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
