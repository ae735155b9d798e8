package com.calneno.order.photo.upload.strategy.retry;

/**
 * 计算当前的重试延迟 delayMillis, 返回 -1 表示不再重试
 */
public interface IRetryStrategy {

    /**
     * Returns a delay in milliseconds, or -1 to stop retrying.
     */
    long nextDelay();
}
