/*
 * Gson model for an upload signature response: the group key leads to data that carries one
 * signature string, and fields stay null when their keys are absent.
 */
package com.calneno.shortvideo.publish.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UploadSignGroup {

    @Expose
    @SerializedName("middleware_group__TuTu_Video_UploadSign1")
    public UploadSignIndex signIndex;

    public static class UploadSignIndex {
        public SignSecondData data;
    }

    public static class SignSecondData {

        public String signature;
    }

}
