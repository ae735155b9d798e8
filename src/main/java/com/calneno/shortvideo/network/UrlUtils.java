package com.calneno.shortvideo.network;

/**
 * Paths of the video API. HttpUtils puts host in front of them; the host app (or a test) points
 * host at its server.
 */
public class UrlUtils {

    public static String host = "https://video.example/";

    public static final String VIDEO_LIST_URL = "video/index";
    public static final String LIKE_URL = "video/like";
    public static final String UNLIKE_URL = "video/unlike";
    public static final String UPLOAD_BEHAVIOR_URL = "video/behavior/upload";
    public static final String MUSIC_LIST_URL = "video/music/list";
    public static final String UPLOAD_SIGN_URL = "video/upload/sign";
    public static final String UPLOAD_IMAGE = "video/upload/image";
    public static final String PUBLISH_VIDEO = "video/publish";
    public static final String UPLOAD_VIDEO = "video/upload/file";

    public static final String myVideoUrl = "video/my/list";
    public static final String deleteVideoUrl = "video/my/delete";
    public static final String topicListUrl = "video/topic/list";
    public static final String nearbyLocationUrl = "video/poi/nearby";
}
