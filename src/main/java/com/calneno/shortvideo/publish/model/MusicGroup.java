/*
 * Gson model for a background music query: the group key leads to an index whose data list holds
 * one MusicBean per track.
 */
package com.calneno.shortvideo.publish.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MusicGroup {

    @Expose
    @SerializedName("middleware_group__TuTu_Music_QueryBackGroundMusic1")
    public MusicIndex musicIndex;

    public static class MusicIndex {
        public List<MusicBean> data;
    }

    public static class MusicBean {
        public String music_cover_url;
        public String music_id;
        public String music_name;
        public String music_url;
        /**
         * These two defaults come from field initializers; Gson keeps them when it builds through
         * the implicit no-arg constructor and the JSON omits the key.
         */
        public int netType = 1;
        public boolean canSelect = true;
    }
}
