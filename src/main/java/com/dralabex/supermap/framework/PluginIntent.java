/*
 * Describes a message as a URI, a MIME type and two maps. toMap flattens it under the keys uri,
 * mimeType, data and extra.
 */
package com.dralabex.supermap.framework;

import java.util.HashMap;
import java.util.Map;

public class PluginIntent {
    public static final String AMAP_LOGO_CHANGED = "map_onVisibleAmapLogoChange";

    public String uri;
    public String mimeType;
    public Map data;
    public Map extra;

    public PluginIntent(String uri,
                        String mimeType,
                        Map data,
                        Map extra) {
        this.uri = uri;
        this.mimeType = mimeType;
        this.data = data;
        this.extra = extra;
    }

    public static String frameworkUri(String subPath) {
        return "framework://com.dralabex.supermap" + (!subPath.startsWith("/") ? "/" + subPath : subPath);
    }
    public static String superMapUri(String subPath) {
        return "plugin://com.dralabex.supermap" + (!subPath.startsWith("/") ? "/" + subPath : subPath);
    }

    public Map toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("uri", uri);
        map.put("mimeType", mimeType);
        map.put("data", data);
        map.put("extra", extra);
        return map;
    }
}
