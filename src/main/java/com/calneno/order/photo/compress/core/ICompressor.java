package com.calneno.order.photo.compress.core;

import com.calneno.order.photo.compress.CompressOption;

import java.io.File;

/**
 * 照片压缩器接口。
 *
 * compress() 参数：
 * * srcFilePath：源照片文件路径
 * * targetFile：压缩后的输出文件
 * * option：压缩选项
 *
 * 返回值：压缩后的文件
 */

public interface ICompressor {
    /**
     * May return null; LubanTurboCompressor does so when an argument is missing.
     */
    File compress(String srcFilePath, File targetFile, CompressOption option);
}
