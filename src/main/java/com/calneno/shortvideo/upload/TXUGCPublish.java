package com.calneno.shortvideo.upload;

import android.content.Context;

import com.calneno.shortvideo.network.HttpUtils;
import com.calneno.shortvideo.network.UrlUtils;
import com.calneno.shortvideo.utils.WK;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Uploads a recorded video and its cover to the video server's upload address
 * (UrlUtils.UPLOAD_VIDEO) as one multipart request signed with the upload signature, reporting the
 * bytes sent and the file id and urls the server answers with. Member names follow Tencent's UGC
 * publish helper of the same name.
 */
public class TXUGCPublish {

    public static final int PROGRESS_STEP = 64 * 1024;

    public static OkHttpClient client = new OkHttpClient();

    public final Context context;
    public final String userId;
    public TXUGCPublishTypeDef.ITXVideoPublishListener listener;
    public Call call;

    public TXUGCPublish(Context context, String userId) {
        this.context = context;
        this.userId = userId;
    }

    /** Sets the listener. */
    public void setListener(TXUGCPublishTypeDef.ITXVideoPublishListener listener) {
        this.listener = listener;
    }

    /**
     * Starts the upload in the background. Returns 0 when started, otherwise a
     * TXUGCPublishTypeDef.PUBLISH_RESULT code and the listener hears nothing.
     */
    public synchronized int publishVideo(TXUGCPublishTypeDef.TXPublishParam param) {
        if (call != null && !call.isCanceled()) {
            return TXUGCPublishTypeDef.PUBLISH_RESULT_BUSY;
        }
        if (param == null || WK.isTextEmpty(param.signature)) {
            return TXUGCPublishTypeDef.PUBLISH_RESULT_SIGNATURE_EMPTY;
        }
        final File video = new File(param.videoPath == null ? "" : param.videoPath);
        if (!video.isFile()) {
            return TXUGCPublishTypeDef.PUBLISH_RESULT_FILE_NOT_EXIST;
        }
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("signature", param.signature)
                .addFormDataPart("userid", userId == null ? "" : userId)
                .addFormDataPart("video", video.getName(), new ProgressBody(video, video.length()));
        if (!WK.isTextEmpty(param.coverPath) && new File(param.coverPath).isFile()) {
            File cover = new File(param.coverPath);
            body.addFormDataPart("cover", cover.getName(), RequestBody.create(cover, MediaType.parse("image/jpeg")));
        }
        Request request = new Request.Builder().url(HttpUtils.fullUrl(UrlUtils.UPLOAD_VIDEO)).post(body.build()).build();
        call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                finish(c, c.isCanceled() ? TXUGCPublishTypeDef.PUBLISH_RESULT_CANCELLED
                        : TXUGCPublishTypeDef.PUBLISH_RESULT_UPLOAD_FAILED, e.getMessage(), null);
            }

            @Override
            public void onResponse(Call c, Response response) throws IOException {
                try {
                    UploadReply reply = response.isSuccessful() && response.body() != null
                            ? new Gson().fromJson(response.body().string(), UploadReply.class) : null;
                    if (reply == null || reply.code != 0 || reply.data == null || WK.isTextEmpty(reply.data.fileId)) {
                        finish(c, TXUGCPublishTypeDef.PUBLISH_RESULT_UPLOAD_FAILED,
                                reply == null ? "http " + response.code() : reply.msg, null);
                    } else {
                        finish(c, TXUGCPublishTypeDef.PUBLISH_RESULT_OK, "", reply.data);
                    }
                } catch (Exception e) {
                    finish(c, TXUGCPublishTypeDef.PUBLISH_RESULT_UPLOAD_FAILED, e.getMessage(), null);
                } finally {
                    response.close();
                }
            }
        });
        return TXUGCPublishTypeDef.PUBLISH_RESULT_OK;
    }

    /** Cancels a running upload; the listener then hears PUBLISH_RESULT_CANCELLED. */
    public synchronized void canclePublish() {
        if (call != null) {
            call.cancel();
        }
    }

    public final void finish(int code, String msg, UploadData data) {
        Call current;
        synchronized (this) {
            current = call;
        }
        finish(current, code, msg, data);
    }

    private void finish(Call c, int code, String msg, UploadData data) {
        synchronized (this) {
            if (call == c) {
                call = null;
            }
        }
        TXUGCPublishTypeDef.TXPublishResult result = new TXUGCPublishTypeDef.TXPublishResult();
        result.retCode = code;
        result.descMsg = msg;
        if (data != null) {
            result.videoId = data.fileId;
            result.videoURL = data.videoUrl;
            result.coverURL = data.coverUrl;
        }
        if (listener != null) {
            listener.onPublishComplete(result);
        }
    }

    public static class UploadReply {
        public int code;
        public String msg;
        public UploadData data;
    }

    public static class UploadData {
        @SerializedName("file_id")
        public String fileId;
        @SerializedName("video_url")
        public String videoUrl;
        @SerializedName("cover_url")
        public String coverUrl;
    }

    /**
     * The video part, telling the listener how many bytes have gone out.
     */
    public class ProgressBody extends RequestBody {
        public final File file;
        public final long total;

        public ProgressBody(File file, long total) {
            this.file = file;
            this.total = total;
        }

        @Override
        public MediaType contentType() {
            return MediaType.parse("video/mp4");
        }

        @Override
        public long contentLength() {
            return total;
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            try (Source source = Okio.source(file)) {
                long sent = 0;
                long read;
                while ((read = source.read(sink.getBuffer(), PROGRESS_STEP)) != -1) {
                    sink.flush();
                    sent += read;
                    if (listener != null) {
                        listener.onPublishProgress(sent, total);
                    }
                }
            }
        }
    }
}
