/*
 * Same binding shape as the other groups, for a different pair of response keys.
 */
package com.calneno.shortvideo.play.model.status;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LikeChildStatusGroup {

    @Expose
    @SerializedName(value = "middleware_group__TuTu_Video_Like1", alternate = "middleware_group__TuTu_Video_Share1")
    public ChildStatus childIndex;
}
