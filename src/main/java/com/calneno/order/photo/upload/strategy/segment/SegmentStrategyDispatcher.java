/*
 * Holds one process-wide segment strategy, created lazily with double-checked locking on a
 * volatile instance. createStrategy supplies a SizeSegmentStrategy, which returns whole mebibytes
 * and 0 below 1 MiB; for example, 5.5 MiB gives 5. That strategy holds no state, so sharing it
 * carries nothing between callers.
 */
package com.calneno.order.photo.upload.strategy.segment;

/**
 * SegmentStrategyDispatcher 管理分片模式算法
 */
public class SegmentStrategyDispatcher {

    public static volatile SegmentStrategyDispatcher instance;

    public final ISegmentStrategy strategy;

    public final boolean enabled; // 开启分片

    public static ISegmentStrategy getStrategy() {
        return getInstance().getCurrentStrategy();
    }

    public static SegmentStrategyDispatcher getInstance() {
        if (instance == null) {
            synchronized (SegmentStrategyDispatcher.class) {
                if (instance == null) {
                    instance = new SegmentStrategyDispatcher();
                }
            }
        }
        return instance;
    }

    public SegmentStrategyDispatcher() {
        enabled = true;
        strategy = createStrategy();
    }

    public final ISegmentStrategy createStrategy() {
        // 分片策略，抽象可变部分
        return new SizeSegmentStrategy();
    }

    public final ISegmentStrategy getCurrentStrategy() {
        return strategy;
    }
}
