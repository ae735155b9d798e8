/*
 * Pairs a numeric native id with an image path, using plain getters and setters with no checks.
 */
package com.zentaFen.model;

import java.io.Serializable;

public class UpdateImgNativeInfo implements Serializable{

    private long nativeId;
    private String imgPath;

    public String getImgPath() {
        return imgPath;
    }

    public long getNativeId() {
        return nativeId;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public void setNativeId(long nativeId) {
        this.nativeId = nativeId;
    }

}
