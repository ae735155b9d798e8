/*
 * Models the paged video list response, where the group holds data carrying the video list, the
 * next_page value, a count, and cart info.
 */
package com.calneno.shortvideo.play.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VideoIndexGroup {
    /**
     * Gson fills this field from either the index key or the play page key, so both responses
     * share one model.
     */
    @SerializedName(value = "middleware_group__TuTu_Video_Index1_9",
            alternate = {"middleware_group__TuTu_Video_PlayPage1_9"})
    @Expose
    public VideoIndex videoIndex;


    public static class VideoIndex {

        public VideoSecondData data;
    }

    public static class VideoSecondData {

        public List<VideoData> list;    //视频列表

        public String next_page;

        public int count;

        public CartInfo cart_info;
    }
}
