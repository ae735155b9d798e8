package com.zentaFen.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 解析微信小程序中转页 URL 中的路由参数（query）。
 * 路由参数含 userName（必填，以 gh_ 开头）、env（可选）、path（可选，小程序要打开的页面）。
 * env：release=正式版(0)，test=测试版(1)，preview=体验版(2)，其他取值同样视为 2。
 */
public class WXMiniProgramRoute {

    /**
     * The marker must appear somewhere in the URL for isMiniProgramUrl to accept it.
     */
    public static final String OPEN_MINI_PROGRAM_MARKER = "open_wx_mini_program";
    public static final String USER_NAME_KEY = "userName";
    public static final String ENV_KEY = "env";
    public static final String PATH_KEY = "path";

    /** 解析结果：用户名、页面路径、小程序类型 */
    public static final class Params {
        public final String userName;
        public final String path;
        /** 0=正式版，1=测试版，2=体验版 */
        public final int envType;

        public Params(String userName, String path, int envType) {
            this.userName = userName;
            this.path = path;
            this.envType = envType;
        }
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * 是否为微信小程序中转页 URL（含打开小程序意图）。
     */
    public static boolean isMiniProgramUrl(String url) {
        // String.matches must match the whole string, so the URL has to start with "http" (https
        // also passes), and the marker may appear anywhere after it, even outside the query.
        return !isEmpty(url) && url.matches("^http.*open_wx_mini_program.*");
    }

    /**
     * 解析小程序中转页 URL 中的路由参数。需为微信小程序 URL 且含 userName（以 gh_ 开头）。
     * 用户名格式为微信原始 ID（须以 gh_ 开头），非 appid。env：url 中无 env 时，传 true 视为正式版(0)，传 false 视为体验版(2)；url 中有 env 时按 env 值（release=0, test=1, 其他=2）。
     *
     * @param url 完整中转页 URL
     * @param envTypeDefaultRelease true=未传 env 按正式版(0)，false=未传 env 按体验版(2)
     * @return 解析结果；非微信小程序 URL 或缺少有效 userName 时返回 null
     */
    public static Params parseParams(String url, boolean envTypeDefaultRelease) {
        if (!isMiniProgramUrl(url)) return null;
        Map<String, String> query = parseQuery(url);
        String userName = query.get(USER_NAME_KEY);
        // Returns null unless userName is present and starts with "gh_", so callers must handle
        // null.
        if (isEmpty(userName) || !userName.startsWith("gh_")) return null;

        int envType;
        String env = query.get(ENV_KEY);
        // 未传 env 时用参数决定默认；传了 env 则按 env 值解析
        if (env == null) {
            // Only a missing env key uses the default. "env=" or a bare "env" gives "", which
            // falls through to 2.
            envType = envTypeDefaultRelease ? 0 : 2;
        } else {
            if ("release".equals(env)) {
                envType = 0;
            } else if ("test".equals(env)) {
                envType = 1;
            } else {
                // preview 及其他取值
                envType = 2;
            }
        }
        // The path is null when the URL has no path key.
        return new Params(userName, query.get(PATH_KEY), envType);
    }

    /**
     * 解析 URL 中 ? 与 # 之间的查询参数。
     */
    public static Map<String, String> parseQuery(String url) {
        Map<String, String> map = new HashMap<>();
        int qIndex = url.indexOf('?');
        // If there is no '?', or '?' is the last character, the map is empty.
        if (qIndex < 0 || qIndex == url.length() - 1) return map;

        int start = qIndex + 1;
        int hashIndex = url.indexOf('#', start);
        // Anything after '#' is fragment and is not parsed.
        String queryString = hashIndex >= 0 ? url.substring(start, hashIndex) : url.substring(start);
        for (String pair : queryString.split("&")) {
            if (isEmpty(pair)) continue;
            int eq = pair.indexOf('=');
            // Decoding happens after splitting, so an encoded '&' or '=' inside a value survives.
            // With "a=1&b", b maps to "". For duplicate keys the last one wins.
            String key = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            map.put(decodeUrl(key), decodeUrl(value));
        }
        return map;
    }

    public static String decodeUrl(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // UTF-8 is always supported; a malformed escape leaves the text as given.
            return value;
        }
    }

}
