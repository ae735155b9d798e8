/*
 * Gives rising retry delays of 30 s, 60 s and 120 s, then -1 to stop. The counter is never reset,
 * so one instance allows three retries in its whole lifetime. Because the dispatcher shares one
 * instance, that budget is shared by all its callers.
 */
package com.calneno.order.photo.upload.strategy.retry;

public class CountRetryStrategy implements IRetryStrategy {

    public static final int MAX_COUNT = 3; // 最大重试次数
    public static final long DELAY_FIRST_MS = 30 * 1000; // 第 1 次重试间隔
    public static final long DELAY_SECOND_MS = 60 * 1000; // 第 2 次重试间隔
    public static final long DELAY_THIRD_MS = 120 * 1000; // 第 3 次重试间隔
    public int retryCount; // 自增重试次数

    @Override
    public long nextDelay() {
        // The increment comes before the check, so the fourth and every later call return -1.
        retryCount++;
        if (retryCount > MAX_COUNT) {
            return -1;
        }
        switch (retryCount) {
            case 1:
                // 第 1 次重试
                return DELAY_FIRST_MS;
            case 2:
                // 第 2 次重试
                return DELAY_SECOND_MS;
            case 3:
                // 第 3 次重试
                return DELAY_THIRD_MS;
            default:
                // 超过 3 次，不再重试
                return -1;
        }
    }
}
