/*
 * Reads only the ChildStatus under the upload signature key that UploadSignGroup uses for its
 * payload.
 */
package com.calneno.shortvideo.publish.model.status;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.calneno.shortvideo.play.model.status.ChildStatus;

public class UploadSignStatusGroup {

    @Expose
    @SerializedName("middleware_group__TuTu_Video_UploadSign1")
    public ChildStatus childIndex;

}
