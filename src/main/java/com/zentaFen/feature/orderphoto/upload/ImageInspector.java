/*
 * Inspects an image content URI and reports what the system may have done to it. inspect reads the
 * MIME type and queries the display name and size. It then reads EXIF width and height from one
 * stream and the decoded bounds from a second stream. Finally it compares these values to flag
 * HEIC-to-JPEG conversion, missing EXIF, a resolution mismatch and known proxy providers. The
 * flags are joined into the note that toString prints with the other fields.
 */
package com.zentaFen.feature.orderphoto.upload;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

public class ImageInspector {

    /**
     * 用于存储检测结果
     */
    public static class ImageInspectionResult {
        public Uri uri;
        public String mimeType;
        public String displayName;
        public Long sizeBytes;
        public int decodedWidth;
        public int decodedHeight;
        public Integer exifWidth;
        public Integer exifHeight;
        public boolean hasExif;
        public boolean isHeic;      // 是否为 HEIC/HEIF 格式（即使 mimeType 显示为 jpeg）
        public boolean isProxyStream;
        public String note;

        @Override
        public String toString() {
            // Size is shown in mebibytes with two decimals. For example, 3145728 bytes prints as
            // 3.00 MB.
            return "文件名: " + displayName + "\n" +
                    "MIME类型: " + mimeType + "\n" +
                    "报告大小: " + (sizeBytes != null ? String.format("%.2f MB", sizeBytes / 1024.0 / 1024.0) : "未知") + "\n" +
                    "解码尺寸: " + decodedWidth + "x" + decodedHeight + "\n" +
                    "EXIF尺寸: " + (exifWidth == null ? "-" : exifWidth) + "x" + (exifHeight != null ? exifHeight : "-") + "\n" +
                    "是否转码: " + isHeic + "\n" +
                    "是否代理流: " + isProxyStream + "\n" +
                    "备注: " + note;
        }
    }

    public static ImageInspectionResult inspect(Context context, Uri uri) {
        ContentResolver resolver = context.getContentResolver();
        ImageInspectionResult result = new ImageInspectionResult();
        result.uri = uri;
        // getType can return null, which later makes isHeic false.
        result.mimeType = resolver.getType(uri);

        // 1. 查询文件元数据 (名字和大小)
        Cursor cursor = resolver.query(uri, null, null, null, null);
        // A null cursor or an empty result leaves name and size null, and a null name turns off
        // the HEIC check.
        if (cursor != null) {
            int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
            if (cursor.moveToFirst()) {
                if (nameIndex != -1) result.displayName = cursor.getString(nameIndex);
                if (sizeIndex != -1) result.sizeBytes = cursor.getLong(sizeIndex);
            }
            cursor.close();
        }

        // 2. 检查 EXIF 元数据
        try {
            InputStream is = resolver.openInputStream(uri);
            if (is != null) {
                // A value of 0 means the tag is absent. hasExif needs both values, so a file with
                // only one of them still counts as having no EXIF.
                ExifInterface exif = new ExifInterface(is);
                int w = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
                int h = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
                result.exifWidth = w > 0 ? w : null;
                result.exifHeight = h > 0 ? h : null;
                result.hasExif = (w > 0 && h > 0);
                is.close();
            }
        } catch (Exception e) {
            // 读取失败视为无 EXIF
            result.hasExif = false;
        }

        // 3. 解码获取像素尺寸
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true; // 只解码边界，不分配像素内存
        try {
            InputStream is = resolver.openInputStream(uri);
            if (is != null) {
                // With inJustDecodeBounds set, only the header is read. If no stream opens, the
                // out fields keep the Options defaults.
                BitmapFactory.decodeStream(is, null, options);
                is.close();
            }
        } catch (IOException ignored) {}

        result.decodedWidth = options.outWidth;
        result.decodedHeight = options.outHeight;

        // 4. HEIC 转码检测：mimeType 为 jpeg，但文件名后缀为 .heic/.heif
        result.isHeic = "image/jpeg".equals(result.mimeType)
                && result.displayName != null
                && (result.displayName.toLowerCase().endsWith(".heic") || result.displayName.toLowerCase().endsWith(".heif"));

        // 5. 判断是否可能经过系统代理层 (Scoped Storage / 云图库)
        String authority = uri.getAuthority();
        // Only content URIs whose authority contains one of the three listed strings count as
        // proxy streams.
        result.isProxyStream = (uri.getScheme() != null && uri.getScheme().equals("content"))
                && (authority != null && (
                authority.contains("com.android.providers.media") || // 本地媒体库代理
                        authority.contains("com.google.android.apps.photos.content") || // Google Photos
                        authority.contains("com.miui.gallery.open")         // 小米相册
        ));

        // 构造结论
        StringBuilder sb = new StringBuilder();
        if (result.isHeic) sb.append("⚠️ HEIC 被系统自动转码为 JPEG。\n");
        if (!result.hasExif) sb.append("⚠️ 原图 EXIF 元数据可能已丢失。\n");
        // The sizes are compared only when both EXIF values exist. For example, EXIF 4000x3000
        // against decoded 2000x1500 adds the scaling warning.
        if (result.exifWidth != null && result.exifHeight != null
                && (!result.exifWidth.equals(result.decodedWidth)
                || !result.exifHeight.equals(result.decodedHeight))) {
            sb.append("⚠️ 图像分辨率与 EXIF 记录不符，可能被系统缩放。\n");
        }
        if (result.isProxyStream)
            sb.append("⚠️ 该 URI 来自系统代理流（Scoped Storage / 云图库）。\n");

        // The success line appears only when none of the four warnings was added.
        if (sb.length() == 0) sb.append("✅ 图像未发现明显转码或缩放。");

        result.note = sb.toString();
        return result;
    }
}
