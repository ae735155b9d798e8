/*
 * Gson model for a paged video list: the group key wraps data that holds a list of entries, each
 * carrying one VideoInfo, plus a next_page value.
 */
package com.calneno.shortvideo.publish.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.calneno.shortvideo.play.model.VideoInfo;

import java.util.List;

public class MyVideoGroup {

    @Expose
    @SerializedName("middleware_group__TuTu_Video_PageList1_10")
    public MyVideoIndex myVideoIndex;

    public static class MyVideoIndex {
        public MyVideoSecondData data;
    }

    public static class MyVideoSecondData {
        public List<MyVideoData> list;
        /**
         * next_page is read as text, so whatever token the response sends passes through unparsed.
         */
        public String next_page;
    }

    public static class MyVideoData {
        public VideoInfo video_info;
    }
}
