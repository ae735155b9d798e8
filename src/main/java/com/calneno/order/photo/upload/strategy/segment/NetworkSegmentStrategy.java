/*
 * Returns 0 for any size, the value SizeSegmentStrategy gives for files that are not split.
 */
package com.calneno.order.photo.upload.strategy.segment;

/**
 * 网络分片策略
 */
public class NetworkSegmentStrategy implements ISegmentStrategy {

    @Override
    public long calculateSegmentCount(long totalBytes) {
        // 暂不分片
        return 0;
    }
}
