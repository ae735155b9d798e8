/*
 * Holds shared constant keys, folder names and a count that other classes use; nothing here runs
 * logic.
 */
package com.calneno.shortvideo.utils;

/**
 * 公共常量参数
 */
public class TCConstants {

    public static final String IS_PLAY_WHEN_CREATE = "isPlayWhenCreate";

    public static final String VIDEO_PAGE_TYPE = "videoPageType";

    public static final String PLATFORM_ANDROID = "android";


    public static final String EXTERNAL_DATA_VIDEO = "external_data_video";

    public static final String EXTERNAL_REQUEST_URL = "external_request_url";

    public static final String EXTERNAL_REQUEST_PARAM = "external_request_param";

    public static final String EXTERNAL_KEY_NEXT_PAGE = "external_key_next_page";

    public static final String EXTERNAL_KEY_VIDEO_ID = "external_key_video_id";

    public static final String EXTERNAL_VALUE_VIDEO_ID = "external_value_video_id";

    public static final String VIDEO_MODULE_SOURCE = "video_module_source";


    public static final int COUNT_LIMIT = 5;

    /**
     * These are subfolder names placed under VIDEO_CACHE_DIR when passed to createCacheDir.
     */
    public static final String TT_VIDEO_TMP_DIR = "ttVideoTmp";
    public static final String TT_VIDEO_RECORD_DIR = "ttVideoRecord";      //视频录制相关的缓存目录
    public static final String TT_VIDEO_PART_DIR = "ttVideoPart";          //视频录制相关每个片段的缓存目录
    public static final String TT_VIDEO_MUSIC_DIR = "ttVideoMusic";        //视频音乐的缓存目录

    /**
     * 存储UGC视频licence的文件名字
     */
    public static final String UGC_LICENCE_FILE = "TXUgcSDK.licence";

    /**
     * Begins with a slash because createCacheDir appends it directly after the external storage
     * root, then adds a separator and a folder name such as TT_VIDEO_RECORD_DIR.
     */
    public static final String VIDEO_CACHE_DIR = "/videoCache";
}
