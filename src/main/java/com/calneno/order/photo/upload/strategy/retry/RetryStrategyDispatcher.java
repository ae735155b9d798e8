/*
 * Holds one process-wide retry strategy, created lazily with double-checked locking on a volatile
 * instance. The constructor picks the strategy once through createStrategy, a CountRetryStrategy.
 * Every getStrategy call therefore returns the same stateful object, and all callers share its
 * retry count. enabled is always true.
 */
package com.calneno.order.photo.upload.strategy.retry;

/**
 * RetryStrategyDispatcher 管理重试模式算法
 */
public class RetryStrategyDispatcher {

    public static volatile RetryStrategyDispatcher instance;

    public final IRetryStrategy strategy;

    public final boolean enabled; // 开启重试

    public static IRetryStrategy getStrategy() {
        return getInstance().getCurrentStrategy();
    }

    public static RetryStrategyDispatcher getInstance() {
        if (instance == null) {
            synchronized (RetryStrategyDispatcher.class) {
                if (instance == null) {
                    instance = new RetryStrategyDispatcher();
                }
            }
        }
        return instance;
    }

    public RetryStrategyDispatcher() {
        enabled = true;
        strategy = createStrategy();
    }

    public final IRetryStrategy createStrategy() {
        // 重试策略，抽象可变部分
        return new CountRetryStrategy();
    }

    public final IRetryStrategy getCurrentStrategy() {
        return strategy;
    }
}
