package com.calneno.shortvideo;

import java.util.Map;
import java.util.TreeMap;

/**
 * Signs request parameters: the MD5 of "key=value&..." over the keys in ascending order, followed
 * by the secret. The "_sign" key itself is never part of the signed text.
 */
public class TokenGenerate {

    public static String generateToken(String secret, Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
                if ("_sign".equals(entry.getKey())) {
                    continue;
                }
                sb.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue()).append('&');
            }
        }
        sb.append(secret == null ? "" : secret);
        return Md5Util.md5Hex(sb.toString());
    }
}
