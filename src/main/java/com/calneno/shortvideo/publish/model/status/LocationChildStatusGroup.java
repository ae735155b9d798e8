/*
 * Reads only the ChildStatus under the nearby location key that NearByGroup uses for its payload.
 */
package com.calneno.shortvideo.publish.model.status;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.calneno.shortvideo.play.model.status.ChildStatus;

public class LocationChildStatusGroup {

    @Expose
    @SerializedName("middleware_group__TuTu_Location_Nearby1")
    public ChildStatus childIndex;
}
