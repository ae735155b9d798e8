/*
 * Runs one image compression on an AsyncTask background thread and hands the resulting bitmap to a
 * listener on the UI thread. Every public entry point funnels into executeCompress, which packs
 * source path, destination path and the bitmap flag into three strings that doInBackground reads
 * back by position. With an empty destination the source is only decoded to screen size. An
 * existing destination that differs from the source is read back. Otherwise the source is decoded,
 * compressed and saved.
 */
package com.calneno.common.tool.image;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.calneno.common.util.image.ImageUtils;

import java.io.File;

/**
 * <p>
 * 异步压缩图片并返回一张图片
 */
public class AsyncCompressImageFileTask extends AsyncTask<String, Void, Bitmap> {

    public OnCompressListener listener;

    public void compressFile(String destFilePath) {
        // Source and destination are the same path, so doInBackground never takes the reuse branch
        // and always recompresses over the file.
        compressInPlace(destFilePath, false);
    }

    public void compressToFile(String srcFilePath, String destFilePath) {
        executeCompress(srcFilePath, destFilePath, false);
    }

    public void executeCompress(String srcFilePath, String destFilePath, boolean isNeedBitmap) {
        // The flag travels as the text "true" or "false" because all AsyncTask params share one
        // type. AsyncTask allows execute only once per instance, so each compression needs a new
        // task object.
        execute(srcFilePath, destFilePath, String.valueOf(isNeedBitmap));
    }

    public void compressInPlace(String destFilePath, boolean isNeedBitmap) {
        executeCompress(destFilePath, destFilePath, isNeedBitmap);
    }

    @Override
    public Bitmap doInBackground(String... args) {
        String srcFilePath = args[0];
        String destFilePath = args[1];
        // Positions must match executeCompress: 0 is the source, 1 the destination, 2 the flag.
        boolean isNeedBitmap = Boolean.parseBoolean(args[2]);
        Bitmap compressBitmap = null;
        if (TextUtils.isEmpty(destFilePath)) {
            if (isNeedBitmap) {
                compressBitmap = ImageUtils.decodeBitmapToScreen(srcFilePath);
            }
        } else {
            // 如果已经存在则不再压缩图片
            File destFile = new File(destFilePath);
            // An existing destination other than the source is reused as is rather than compressed
            // again. The format is chosen from the source path's extension.
            if (destFile.exists() && !destFilePath.equals(srcFilePath)) {
                if (isNeedBitmap) {
                    compressBitmap = ImageUtils.getBitmap(
                            destFilePath,
                            0, 0,
                            ImageUtils.isPngPath(srcFilePath) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG);
                }
            } else {
                // The same extension check picks PNG or JPEG below, so a ".png" source is saved as
                // PNG even if the destination path says otherwise.
                Bitmap bitmap = ImageUtils.decodeBitmapToScreen(srcFilePath);
                compressBitmap = ImageUtils.compressToSizeAndSaveDefault(bitmap, destFilePath,
                        ImageUtils.isPngPath(srcFilePath) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, true,
                        isNeedBitmap);
            }
        }
        return compressBitmap;
    }

    @Override
    public void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        if (listener != null) {
            // Runs on the UI thread. With no listener set, the result is dropped.
            listener.onCompressed(bitmap);
        }
    }

    public void setListener(OnCompressListener listener) {
        this.listener = listener;
    }

    public interface OnCompressListener {
        void onCompressed(Bitmap compressBitmap);
    }

}
