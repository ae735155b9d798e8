/*
 * Compresses several images in one AsyncTask run, where each map entry pairs a source path key
 * with a destination path value. executeCompress stores the bitmap flag in that same map under
 * "needBitmap", and doInBackground removes it before looping, so the loop sees only path pairs.
 * The caller's map is therefore changed during the call. Each pair takes the same three cases as
 * the single-file task, except that an existing destination is reused even when it equals the
 * source. Bitmaps are collected only when requested and reach the listener on the UI thread.
 */
package com.calneno.common.tool.image;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.calneno.common.util.image.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 异步压缩多张图片，并返回图片
 */
public class AsyncCompressMultiImageFilesTask extends
        AsyncTask<ArrayMap<String, String>, Void, List<Bitmap>> {

    public OnCompressListener listener;

    public void compressFiles(ArrayMap<String, String> srcDestPairMap) {
        // With the flag false, the listener receives a null list.
        executeCompress(srcDestPairMap, false);
    }

    public void executeCompress(ArrayMap<String, String> srcDestPairMap,
            boolean isNeedBitmap) {
        // The flag entry shares the key space with source paths until doInBackground removes it.
        srcDestPairMap.put("needBitmap", String.valueOf(isNeedBitmap));
        execute(srcDestPairMap);
    }

    @Override
    public List<Bitmap> doInBackground(
            ArrayMap<String, String>... lists) {
        ArrayMap<String, String> srcDestPairMap = lists[0];
        String needBitmapKey = "needBitmap";
        // Removing the flag before the loop keeps size() and keyAt() limited to real pairs. If the
        // key is absent, parseBoolean(null) gives false.
        String needBitmapStr = srcDestPairMap.remove(needBitmapKey);
        boolean isNeedBitmap = Boolean.parseBoolean(needBitmapStr);
        // The list stays null when no bitmaps are wanted. Every add below sits inside an
        // isNeedBitmap check, so it is never touched in that case.
        List<Bitmap> bitmaps = null;
        if (isNeedBitmap) {
            bitmaps = new ArrayList<>();
        }
        // Iteration follows ArrayMap's index order, which is sorted by key hash and not by
        // insertion. Null or recycled bitmaps are skipped, so for three pairs with one failed
        // decode the list has two entries. List positions therefore do not line up with map
        // entries.
        for (int i = 0; i < srcDestPairMap.size(); i++) {
            String srcFilePath = srcDestPairMap.keyAt(i);
            String destFilePath = srcDestPairMap.valueAt(i);
            if (TextUtils.isEmpty(destFilePath)) {
                if (isNeedBitmap) {
                    Bitmap srcFileBitmap = ImageUtils.decodeBitmapToScreen(srcFilePath);
                    if (srcFileBitmap != null && !srcFileBitmap.isRecycled()) {
                        bitmaps.add(srcFileBitmap);
                    }
                }
            } else {
                // 如果已经存在则不再压缩图片
                File destFile = new File(destFilePath);
                // There is no source-equals-destination check here, so a pair pointing at the same
                // existing file is never recompressed.
                if (destFile.exists()) {
                    if (isNeedBitmap) {
                        Bitmap sampledBitmap = ImageUtils.getBitmap(
                                destFilePath,
                                0, 0,
                                ImageUtils.isPngPath(srcFilePath) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG);
                        if (sampledBitmap != null && !sampledBitmap.isRecycled()) {
                            bitmaps.add(sampledBitmap);
                        }
                    }
                } else {
                    Bitmap srcFileBitmap = ImageUtils.decodeBitmapToScreen(srcFilePath);
                    Bitmap compressBitmap = ImageUtils.compressToSizeAndSaveDefault(srcFileBitmap, destFilePath,
                            ImageUtils.isPngPath(srcFilePath) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, true,
                            isNeedBitmap);
                    // If compression yields no usable bitmap, the uncompressed decoded source is
                    // returned in its place.
                    if (isNeedBitmap) {
                        if (compressBitmap != null && !compressBitmap.isRecycled()) {
                            bitmaps.add(compressBitmap);
                        } else if (srcFileBitmap != null && !srcFileBitmap.isRecycled()) {
                            bitmaps.add(srcFileBitmap);
                        }
                    }
                }
            }
        }
        return bitmaps;
    }

    @Override
    public void onPostExecute(final List<Bitmap> bitmaps) {
        super.onPostExecute(bitmaps);
        if (listener != null) {
            listener.onCompressed(bitmaps);
        }
    }

    public void setListener(OnCompressListener listener) {
        this.listener = listener;
    }

    public interface OnCompressListener {
        void onCompressed(List<Bitmap> bitmaps);
    }

}
