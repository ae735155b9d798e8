/*
 * Gson target binding one fixed response key to a ChildStatus; the key must match exactly.
 */
package com.calneno.shortvideo.play.model.status;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BehaviorChildStatusGroup {
    @Expose
    @SerializedName("middleware_group__TuTu_Report_UserBehavior1")
    public ChildStatus childIndex;
}
