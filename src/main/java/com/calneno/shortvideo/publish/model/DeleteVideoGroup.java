/*
 * Gson model for a video delete response: the group key maps to an empty nested class, so no
 * payload fields are read.
 */
package com.calneno.shortvideo.publish.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeleteVideoGroup {

    @Expose
    @SerializedName("middleware_group__TuTu_Video_Delete1")
    public DeleteVideoIndex deleteVideoIndex;

    public static class DeleteVideoIndex {

    }
}
