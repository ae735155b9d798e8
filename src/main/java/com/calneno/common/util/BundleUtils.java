package com.calneno.common.util;

import android.os.Bundle;

import java.util.HashMap;

/** Bundle conversions. */
public final class BundleUtils {

    public BundleUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /** The bundle's entries, nested bundles as maps; null gives an empty map. */
    public static HashMap<String, Object> bundleToMap(Bundle bundle) {
        HashMap<String, Object> map = new HashMap<>();
        if (bundle == null) {
            return map;
        }
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            map.put(key, value instanceof Bundle ? bundleToMap((Bundle) value) : value);
        }
        return map;
    }
}
