/*
 * Defines string constants that name cache strategies, each also offered joined to a shared prefix
 * with a colon.
 */
package com.calneno.common.tool.net.cache;

/**
 *   缓存策略
 *
 */
@SuppressWarnings("all")
public class CacheStrategy {
    /**
     * Shared by every PREFIX_ constant below.
     */
    public static final String PREFIX = "cachestg";

    public static final String NETWORK = "network";

    public static final String CACHE = "cache";

    public static final String REFRESH = "refresh";

    public static final String GET_AND_REFRESH = "getandrefresh";

    public static final String ONLY_CACHE = "onlycache";

    public static final String CACHE_1_HOUR = "cache1hour";

    /**
     * For example, PREFIX_CACHE_1_HOUR is "cachestg" + ":" + "cache1hour", giving
     * "cachestg:cache1hour"; all six are compile-time constants built the same way.
     */
    public static final String PREFIX_NETWORK                  = PREFIX + ":" + NETWORK;
    public static final String PREFIX_CACHE                    = PREFIX + ":" + CACHE;
    public static final String PREFIX_REFRESH                  = PREFIX + ":" + REFRESH;
    public static final String PREFIX_GET_AND_REFRESH          = PREFIX + ":" + GET_AND_REFRESH;
    public static final String PREFIX_ONLY_CACHE               = PREFIX + ":" + ONLY_CACHE;
    public static final String PREFIX_CACHE_1_HOUR             = PREFIX + ":" + CACHE_1_HOUR;
}
