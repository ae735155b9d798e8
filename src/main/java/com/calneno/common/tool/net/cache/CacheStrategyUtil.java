package com.calneno.common.tool.net.cache;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** Reads the cache strategy a request asks for (the "cachestg" header, CacheStrategy.PREFIX). */
public final class CacheStrategyUtil {

    public static final String HEADER = CacheStrategy.PREFIX;

    public CacheStrategyUtil() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * The strategy named by the header, e.g. "cachestg:cache" or just "cache"; null when the
     * request has none.
     */
    public static String getStrategy(Request request) {
        String value = request.header(HEADER);
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        value = value.trim();
        int colon = value.indexOf(':');
        return colon >= 0 ? value.substring(colon + 1).trim() : value;
    }

    /**
     * A reply that must not come from the network: a request that is only to be answered from
     * the cache gets 504 here when the cache had nothing; null lets it go to the network.
     */
    public static Response getCachedResponse(Interceptor.Chain chain, Request request) throws IOException {
        if (request.cacheControl().onlyIfCached()) {
            return new Response.Builder()
                    .request(request)
                    .protocol(Protocol.HTTP_1_1)
                    .code(504)
                    .message("Unsatisfiable Request (only-if-cached)")
                    .body(ResponseBody.create(null, new byte[0]))
                    .build();
        }
        return null;
    }
}
