/*
 * Reads only the ChildStatus under the same topic list key that TopicGroup uses for its topic
 * entries.
 */
package com.calneno.shortvideo.publish.model.status;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.calneno.shortvideo.play.model.status.ChildStatus;

public class TopicChildStatusGroup {

    @Expose
    @SerializedName("middleware_group__TuTu_Topic_GetReleaseList1")
    public ChildStatus childIndex;

}
