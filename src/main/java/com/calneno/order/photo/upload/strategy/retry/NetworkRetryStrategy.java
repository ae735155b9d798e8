/*
 * Returns a fixed delay: 30 s when NetworkUtils.isFastNetwork is true, otherwise 60 s. It never
 * returns -1, so retries never stop on its account.
 */
package com.calneno.order.photo.upload.strategy.retry;

import com.calneno.common.util.NetworkUtils;

/**
 * 网络重试策略
 */
public class NetworkRetryStrategy implements IRetryStrategy {

    /**
     * 快速网络：30 秒
     */
    public static final long FAST_NETWORK_DELAY_MS = 30 * 1000;
    /**
     * 慢速网络：60 秒
     */
    public static final long SLOW_NETWORK_DELAY_MS = 60 * 1000;

    @Override
    public long nextDelay() {
        return NetworkUtils.isFastNetwork() ? FAST_NETWORK_DELAY_MS : SLOW_NETWORK_DELAY_MS;
    }
}
