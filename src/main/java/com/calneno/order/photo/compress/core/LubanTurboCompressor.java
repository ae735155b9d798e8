/*
 * Adapts ICompressor to LubanCompress.compressImage, passing the app context and the option's
 * enabled flag, quality and maximum width and height. It returns null without compressing when the
 * source path is null or empty, or when the target or option is null; otherwise it returns
 * whatever the library returns.
 */
package com.calneno.order.photo.compress.core;

import android.text.TextUtils;

import com.calneno.common.util.Utils;
import com.calneno.order.photo.compress.CompressOption;

import java.io.File;

import top.zibin.luban.LubanCompress;

/**
 * 基于鲁班压缩的照片压缩器；参数无效时返回 null。
 */

public class LubanTurboCompressor implements ICompressor {

    @Override
    public File compress(String srcFilePath, File targetFile, CompressOption option) {
        if (TextUtils.isEmpty(srcFilePath) || targetFile == null || option == null) {
            return null;
        }

        return LubanCompress.compressImage(
                Utils.getContext(),
                srcFilePath, targetFile
                , option.isEnabled()
                , option.getQuality()
                , option.getMaxWidth()
                , option.getMaxHeight()
        );
    }
}
