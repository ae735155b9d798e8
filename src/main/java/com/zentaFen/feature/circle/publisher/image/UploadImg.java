/*
 * Tracks one picked image through upload: the local source path, an optional upload path that
 * takes its place, a lazily built base64 cache and the server result. Equality and hashing look
 * only at sourcePath, so two entries for the same local file match in list lookups.
 */
package com.zentaFen.feature.circle.publisher.image;

import android.text.TextUtils;

import com.calneno.common.util.image.ImageUtils;

import java.io.Serializable;

/**
 * description  上传图片实体
 */
public class UploadImg implements Serializable {

    public boolean canDelete = true;//是否可以删除

    /**
     * Transient, so the base64 string is dropped on serialization and rebuilt by the next
     * getCompressPath call.
     */
    public transient String compressPath;//图片的base64格式缓存
    private String uploadPath;//上传用的图片路径，通过 {@code setUploadPath()} 设置
    public String sourcePath;//用来传入本地本机路径
    public UploadResult uploadResult;//上传的结果值，当且仅当上传成功时有值

    /**
     * @return 图片的base64格式
     */
    public String getCompressPath() {
        // Built from the upload path when one is set, otherwise from the source path;
        // setUploadPath clears the cache so it is rebuilt from the new file.
        if (TextUtils.isEmpty(compressPath)) {
            compressPath = ImageUtils.filePathToBase64(getUploadOrSourcePath());
        }
        return compressPath;
    }

    public String getUploadPath() {
        return uploadPath;
    }

    public String getUploadOrSourcePath() {
        if (TextUtils.isEmpty(uploadPath)) {
            return sourcePath;
        }
        return uploadPath;
    }

    /**
     * @return 是否上传成功
     */
    public boolean isUploaded() {
        return uploadResult != null;
    }

    /**
     * 设置上传路径（base64缓存置空）
     */
    public void setUploadPath(String uploadPath) {
        this.uploadPath = uploadPath;
        compressPath = null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        UploadImg uploadImg = (UploadImg) o;
        return TextUtils.equals(sourcePath, uploadImg.sourcePath);
    }

    @Override
    public int hashCode() {
        if (!TextUtils.isEmpty(sourcePath)) {
            // A non-empty source path hashes from the path itself, so entries equal by path share
            // a hash.
            return 6 * (sourcePath.hashCode() + 1);
        }
        return super.hashCode();
    }

}
