/*
 * Gson model for the publish response: the group key maps to an empty nested class, so no payload
 * fields are read.
 */
package com.calneno.shortvideo.publish.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PublishVideoGroup {

    @Expose
    @SerializedName("middleware_group__TuTu_Video_UploadPublish1_7")
    public PublishVideoIndex publishVideoIndex;

    public static class PublishVideoIndex {

    }
}
