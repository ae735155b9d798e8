/*
 * Gson target binding either of two response keys to the same ChildStatus field.
 */
package com.calneno.shortvideo.play.model.status;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IndexChildStatusGroup {
    /**
     * When both keys appear, Gson keeps whichever is parsed last.
     */
    @Expose
    @SerializedName(value = "middleware_group__TuTu_Video_Index1_9", alternate = "middleware_group__TuTu_Video_PlayPage1_9")
    public ChildStatus childIndex;
}
