/*
 * Holds an item's id, its upload and access URLs, and the upload policy, signature, token and
 * validity flag. UploadPhoto extends it and uses id for its equality and its unique key.
 */
package com.zentaFen.feature.orderphoto.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UploadPhotoToken implements Serializable {
    /**
     * 唯一的键值
     */
    public String id;
    /**
     * 上传路径
     */
    public String uploadUrl;
    /**
     * 访问图片路径
      */
    public String url;
    /**
     * 服务器返回的对应此次上传的凭证
     */
    public String policy;

    /**
     * 签名
     */
    public String signature;

    public String token;

    /**
     * Read and written under the JSON key "isValid".
     */
    @SerializedName(value = "isValid")
    public boolean isValidToken;

    public static final String TOKEN_STORAGE_KEY = "token_temporary_storage";
}
