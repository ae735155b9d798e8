/*
 * Holds a reply pairing a native id with an image id, which Gson reads from either of two key
 * spellings per field.
 */
package com.zentaFen.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UpdateImgResponseInfo implements Serializable{

    /**
     * Gson accepts nativeId or native_id, and imgId or image_id. A missing native id reads as 0.
     */
    @SerializedName(value = "nativeId", alternate = "native_id")
    private long nativeId;
    @SerializedName(value = "imgId", alternate = "image_id")
    private String imgId;

    public String getImgId() {
        return imgId;
    }

    public long getNativeId() {
        return nativeId;
    }

    public void setImgId(String imgId) {
        this.imgId = imgId;
    }

    public void setNativeId(long nativeId) {
        this.nativeId = nativeId;
    }

}
