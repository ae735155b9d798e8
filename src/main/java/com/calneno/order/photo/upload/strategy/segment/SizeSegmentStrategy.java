package com.calneno.order.photo.upload.strategy.segment;

/**
 * 尺寸分片策略
 */
public class SizeSegmentStrategy implements ISegmentStrategy {
    public static final int MEGABYTE = 1024 * 1024;

    @Override
    public long calculateSegmentCount(long totalBytes) {
        // 假设 1M 文件, 即分片为1份
        // 如 5M     文件, 分片为 5 份
        // 如 5.5M   文件, 分片为 5 份
        // 如 0.77M  文件, 分片为 0 份(本次无需分片)
        // 如 0.01M  文件, 分片为 0 份(本次无需分片)
        if (totalBytes <= 0 || totalBytes < MEGABYTE) {
            return 0;
        }
        // Rounds down: 5.5 MB gives 5 segments, and anything under 1 MB gives 0.
        return totalBytes / MEGABYTE;
    }
}
