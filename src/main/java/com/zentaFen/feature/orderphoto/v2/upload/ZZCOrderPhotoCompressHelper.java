/*
 * Inspects a photo file to plan its compression and lowers the encoding quality between attempts.
 * inspectPhoto reads the file size and, through a bounds-only decode, the pixel dimensions without
 * loading the bitmap. It then either marks the photo as skipped or asks computeTargetSize for
 * dimensions capped at 2560 and sets the starting quality to 100. reduceQuality takes the size and
 * quality of a result and returns the next quality, or 0 to stop.
 */
package com.zentaFen.feature.orderphoto.v2.upload;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;

import org.apache.cordova.LOG;

/**
 * 订单图片压缩辅助类
 */
public class ZZCOrderPhotoCompressHelper {

    public static final String TAG = "OrderPhotoCompressHelper";

    /**
     * 检查并配置照片压缩参数
     *
     * @param photoPath 照片路径
     * @return 压缩配置对象
     */
    public static ZZCOrderPhotoCompressConfig inspectPhoto(String photoPath) {
        ZZCOrderPhotoCompressConfig config = new ZZCOrderPhotoCompressConfig();

        // An empty path returns a config with all defaults, so skipCompress is false even though
        // nothing can be compressed.
        if (TextUtils.isEmpty(photoPath)) {
            LOG.e(TAG, "Photo path is empty");
            return config;
        }

        // 处理 file:// 前缀
        String actualPath = photoPath.startsWith("file://") ? photoPath.substring(7) : photoPath;
        File file = new File(actualPath);

        // Directories and missing files also return the default config.
        if (!file.exists() || !file.isFile()) {
            LOG.e(TAG, "Photo file not exists: " + photoPath);
            return config;
        }

        // 1. 获取文件大小
        long fileSize = file.length();
        config.originalFileSize = fileSize;

        // 2. 获取 bounds 信息
        BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
        boundsOptions.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only the header is read and no bitmap is returned. If the
        // file cannot be decoded, the width and height come back as -1.
        BitmapFactory.decodeFile(actualPath, boundsOptions);
        int width = boundsOptions.outWidth;
        int height = boundsOptions.outHeight;
        config.originalWidth = width;
        config.originalHeight = height;

        // 打印基本信息
        LOG.d(TAG, "Photo info: " + photoPath);
        LOG.d(TAG, "  Size: " + formatSize(fileSize));
        LOG.d(TAG, "  Dimension: " + width + "x" + height);

        // 3. 判断是否大于 4MB
        if (fileSize <= ZZCOrderPhotoCompressConfig.MAX_FILE_BYTES) {
            // The limit is inclusive: exactly 4,194,304 bytes is skipped, while one byte more is
            // compressed.
            config.skipCompress = true;
            LOG.d(TAG, "  Skip compress: file size <= 4MB");
            return config;
        }

        // 4. 计算目标尺寸（不超过 2560）
        computeTargetSize(config, width, height);

        // 5. 初始质量设为 100
        config.targetQuality = ZZCOrderPhotoCompressConfig.MAX_QUALITY;

        LOG.d(TAG, "  Compress config: " + config);
        return config;
    }

    /**
     * 计算下一次压缩使用的质量
     *
     * @param currentSize    当前文件大小（字节）
     * @param currentQuality 当前压缩质量
     * @return 降低后的质量（不低于 80）；无需或无法继续压缩时返回 0
     */
    public static int reduceQuality(long currentSize, int currentQuality) {
        // 如果当前大小已经 <=4MB，不需要继续压缩
        if (currentSize <= ZZCOrderPhotoCompressConfig.MAX_FILE_BYTES) {
            // Zero also means stop; here it is because the result already fits.
            return 0;
        }

        // 如果已达到最小质量 80，仍然 >4MB，放弃压缩
        int nextQuality = ZZCOrderPhotoCompressConfig.MIN_QUALITY;
        // At or below 80 there is nothing left to lower, so compression is abandoned even though
        // the file is still too large.
        if (currentQuality <= ZZCOrderPhotoCompressConfig.MIN_QUALITY) {
            LOG.d(TAG, "Reached minimum quality, stop compressing");
            return 0;
        }

        // 递减质量
        int reduced = currentQuality - ZZCOrderPhotoCompressConfig.QUALITY_STEP;
        // Steps of 5 from 100 give 95, 90, 85 and 80. A start off that grid, such as 83, would
        // drop to 78 and is clamped to 80.
        if (reduced >= ZZCOrderPhotoCompressConfig.MIN_QUALITY) {
            nextQuality = reduced;
        }
        LOG.d(TAG, "File still > 4MB (" + formatSize(currentSize) + "), reduce quality from " + currentQuality + " to " + nextQuality);
        return nextQuality;
    }

    /**
     * 计算目标尺寸
     * 规则：宽/高都不超过 2560，不会再等比放大
     *
     * @param config 配置对象
     * @param currentWidth 当前宽度
     * @param currentHeight 当前高度
     */
    public static void computeTargetSize(ZZCOrderPhotoCompressConfig config, int currentWidth,
                                         int currentHeight) {
        int maxDim = ZZCOrderPhotoCompressConfig.MAX_DIMENSION;

        // 宽/高情况分类处理
        // 情况1：原始宽高都在阈值内，保持原尺寸
        if (currentWidth <= maxDim && currentHeight <= maxDim) {
            config.targetMaxWidth = currentWidth;
            config.targetMaxHeight = currentHeight;
            LOG.d(TAG, "  Target dimension: keep original (both <= " + maxDim + ")");
            return;
        }

        // 情况2：宽高都超过阈值，较长的那条边置为阈值
        if (currentWidth > maxDim && currentHeight > maxDim) {
            if (currentWidth >= currentHeight) {
                // 宽度更大，宽度设为阈值，高度按比例缩放
                config.targetMaxWidth = maxDim;
                // For example, 4000x3000 gives 2560 * 0.75 = 1920, so 2560x1920. The int cast
                // truncates toward zero.
                config.targetMaxHeight = (int) (maxDim * ((float) currentHeight / currentWidth));
            } else {
                // 高度更大，高度设为阈值，宽度按比例缩放
                config.targetMaxHeight = maxDim;
                // For example, 3000x4000 gives 1920x2560.
                config.targetMaxWidth = (int) (maxDim * ((float) currentWidth / currentHeight));
            }
            LOG.d(TAG, "  Target dimension: " + config.targetMaxWidth + "x" + config.targetMaxHeight + " (both > " + maxDim + ", scale larger to " + maxDim + ")");
            return;
        }

        // 情况3：宽大高小（仅宽超过阈值），宽设为阈值，高按比例缩放
        if (currentWidth > maxDim) {
            config.targetMaxWidth = maxDim;
            // For example, 3000x2000 gives 2560 * (2000 / 3000) = 1706.67, truncated to 1706, so
            // 2560x1706.
            config.targetMaxHeight = (int) (maxDim * ((float) currentHeight / currentWidth));
            LOG.d(TAG, "  Target dimension: " + config.targetMaxWidth + "x" + config.targetMaxHeight + " (width > " + maxDim + ", scale proportionally)");
            return;
        }

        // 情况4：高大宽小（仅高超过阈值），高设为阈值，宽按比例缩放
        config.targetMaxHeight = maxDim;
        // Only the height exceeds the cap here; for example, 2000x3000 gives 1706x2560.
        config.targetMaxWidth = (int) (maxDim * ((float) currentWidth / currentHeight));
        LOG.d(TAG, "  Target dimension: " + config.targetMaxWidth + "x" + config.targetMaxHeight + " (height > " + maxDim + ", scale proportionally)");
    }

    /**
     * 格式化文件大小
     */
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        } else if (bytes < 1024 * 1024) {
            // For example, 1536 bytes prints "1.50 KB". String.format uses the default locale, so
            // the decimal separator may be a comma.
            return String.format("%.2f KB", bytes / 1024.0);
        } else {
            // For example, 5,242,880 bytes prints "5.00 MB".
            return String.format("%.2f MB", bytes / (1024.0 * 1024.0));
        }
    }
}
