/* Stand-in for the UMeng share SDK (com.umeng.socialize), which is not served: a plain share service written from the app's callers. No platform is reached; shares and logins report an error. */
package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

/** The platforms' app keys as the app registers them. */
public class PlatformConfig {
    public static final Map<String, String[]> configs = new HashMap<>();
    public static final Map<String, String> fileProviders = new HashMap<>();

    public static void setWeixin(String id, String secret) {
        configs.put("weixin", new String[]{id, secret});
    }

    public static void setWXFileProvider(String authority) {
        fileProviders.put("weixin", authority);
    }

    public static void setQQZone(String id, String key) {
        configs.put("qq", new String[]{id, key});
    }

    public static void setQQFileProvider(String authority) {
        fileProviders.put("qq", authority);
    }

    public static void setSinaWeibo(String key, String secret, String redirectUrl) {
        configs.put("sina", new String[]{key, secret, redirectUrl});
    }

    public static void setSinaFileProvider(String authority) {
        fileProviders.put("sina", authority);
    }
}
