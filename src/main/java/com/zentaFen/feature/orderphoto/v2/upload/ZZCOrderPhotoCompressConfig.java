/*
 * Holds the compression limits and the per-photo plan that
 * ZZCOrderPhotoCompressHelper.inspectPhoto fills in. A new instance has every field at 0 or false.
 * inspectPhoto leaves it that way for a missing file. For a file at or under 4 MB it sets the
 * original size, the dimensions and skipCompress. For a larger file it also sets the target
 * dimensions and a starting quality of MAX_QUALITY.
 */
package com.zentaFen.feature.orderphoto.v2.upload;

/**
 * 订单图片压缩配置类
 */
public class ZZCOrderPhotoCompressConfig {

    // ================== 配置常量 ==================

    /** 大文件阈值：4MB（超过此大小才进行压缩） */
    public static final long MAX_FILE_BYTES = 4 * 1024 * 1024;

    /** 最大宽/高：2560 */
    public static final int MAX_DIMENSION = 2560;

    /** 最大质量：100 */
    public static final int MAX_QUALITY = 100;

    /** 最小质量：80 */
    public static final int MIN_QUALITY = 80;

    /** 每次质量递减步长：5 */
    public static final int QUALITY_STEP = 5;

    // ================== 压缩配置字段 ==================

    /** 是否跳过压缩（文件已 <=4MB） */
    public boolean skipCompress = false;

    /** 目标最大宽度 */
    public int targetMaxWidth = 0;

    /** 目标最大高度 */
    public int targetMaxHeight = 0;

    /** 目标压缩质量（从 100 开始递减） */
    public int targetQuality = 0;

    /** 原始宽度 */
    public int originalWidth = 0;

    /** 原始高度 */
    public int originalHeight = 0;

    /** 原始文件大小（字节） */
    public long originalFileSize = 0;

    @Override
    public String toString() {
        // Written to the helper's debug log; the label omits the ZZC prefix of the class name.
        return "OrderPhotoCompressConfig{" +
                "skipCompress=" + skipCompress +
                ", targetMaxWidth=" + targetMaxWidth +
                ", targetMaxHeight=" + targetMaxHeight +
                ", targetQuality=" + targetQuality +
                ", originalWidth=" + originalWidth +
                ", originalHeight=" + originalHeight +
                ", originalFileSize=" + originalFileSize +
                '}';
    }
}
