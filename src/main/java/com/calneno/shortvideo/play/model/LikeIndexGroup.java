/*
 * Wraps one like index, which Gson fills from either the like key or the share key, because both
 * keys map to this single field.
 */
package com.calneno.shortvideo.play.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LikeIndexGroup {
    @Expose
    @SerializedName(value = "middleware_group__TuTu_Video_Like1", alternate = {"middleware_group__TuTu_Video_Share1"})
    public LikeIndex likeIndex;

    public static class LikeIndex {
    }

}
