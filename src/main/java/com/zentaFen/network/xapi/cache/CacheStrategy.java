package com.zentaFen.network.xapi.cache;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Source-only string constants. Callers compare the policy with equals, so it must be exactly one
 * of these values.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface CacheStrategy {

    /**
     * 声明该[请求]仅从网络获取数据（不读取缓存）<br>
     * {@link #CACHE} 仅通过缓存获取数据, 当获取的缓存不存在时, 会使用error安全响应<br>
     * {@link #CACHE_ELSE_NETWORK} 先取缓存, 缓存为空再取网络, 缓存不为空则直接返回缓存响应<br>
     */
    String NETWORK = "network";

    /**
     * @see #NETWORK<br>
     */
    String CACHE = "cache";

    /**
     * @see #NETWORK<br>
     */
    String NETWORK_ELSE_CACHE = "network_else_cache";

    /**
     * @see #NETWORK<br>
     */
    String CACHE_ELSE_NETWORK = "cache_else_network";

}
