/*
 * Gson model for the list of upload tokens, filled from either a "tokens" or an "info" JSON key.
 */
package com.zentaFen.feature.orderphoto.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 上传凭证数据
 */

public class UploadPhotoTokenData implements Serializable {
    @SerializedName(alternate = "info", value = "tokens")
    public List<UploadPhotoToken> tokens;
}
