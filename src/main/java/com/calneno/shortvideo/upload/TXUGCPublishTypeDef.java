package com.calneno.shortvideo.upload;

/**
 * Types of the video upload client TXUGCPublish. The member names are the short ones its caller
 * uses; each is described where it is declared.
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
        public String b;
        /** Path of the video file. */
        public String c;
        /** Path of the cover image, or empty. */
        public String d;
        /** Whether an interrupted upload may resume. */
        public boolean e;
    }

    public static class TXPublishResult {
        /** 0 on success, else one of the PUBLISH_RESULT codes. */
        public int a;
        /** A description of the failure. */
        public String b;
        /** The id of the uploaded file. */
        public String c;
        /** The url of the uploaded video. */
        public String d;
        /** The url of the uploaded cover. */
        public String e;
    }

    public interface ITXVideoPublishListener {
        /** The upload finished, successfully or not. */
        void a(TXPublishResult result);

        /** Bytes sent so far out of the total. */
        void b(long uploadedSize, long totalSize);
    }
}
