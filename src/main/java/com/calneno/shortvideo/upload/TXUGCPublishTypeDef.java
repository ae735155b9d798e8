package com.calneno.shortvideo.upload;

/**
 * Types of the video upload client TXUGCPublish. The member names follow Tencent's UGC publish
 * helper of the same name; each is described where it is declared.
 */
public class TXUGCPublishTypeDef {

    /** publish: started. */
    public static final int PUBLISH_RESULT_OK = 0;
    /** publish: the signature is empty. */
    public static final int PUBLISH_RESULT_SIGNATURE_EMPTY = 1;
    /** publish: the video file is missing. */
    public static final int PUBLISH_RESULT_FILE_NOT_EXIST = 2;
    /** publish: an upload is already running. */
    public static final int PUBLISH_RESULT_BUSY = 3;
    /** result: the upload failed or the server refused it. */
    public static final int PUBLISH_RESULT_UPLOAD_FAILED = 1001;
    /** result: the upload was cancelled. */
    public static final int PUBLISH_RESULT_CANCELLED = 1002;

    public static class TXPublishParam {
        /** The upload signature the server handed out. */
        public String signature;
        /** Path of the video file. */
        public String videoPath;
        /** Path of the cover image, or empty. */
        public String coverPath;
        /** Whether an interrupted upload may resume. */
        public boolean enableResume;
    }

    public static class TXPublishResult {
        /** 0 on success, else one of the PUBLISH_RESULT codes. */
        public int retCode;
        /** A description of the failure. */
        public String descMsg;
        /** The id of the uploaded file. */
        public String videoId;
        /** The url of the uploaded video. */
        public String videoURL;
        /** The url of the uploaded cover. */
        public String coverURL;
    }

    public interface ITXVideoPublishListener {
        /** The upload finished, successfully or not. */
        void onPublishComplete(TXPublishResult result);

        /** Bytes sent so far out of the total. */
        void onPublishProgress(long uploadedSize, long totalSize);
    }
}
