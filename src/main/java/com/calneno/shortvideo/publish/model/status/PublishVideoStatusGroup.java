/*
 * Reads only the ChildStatus under the same publish key that PublishVideoGroup maps to its empty
 * index.
 */
package com.calneno.shortvideo.publish.model.status;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.calneno.shortvideo.play.model.status.ChildStatus;

public class PublishVideoStatusGroup {

    @Expose
    @SerializedName("middleware_group__TuTu_Video_UploadPublish1_7")
    public ChildStatus childIndex;
}
