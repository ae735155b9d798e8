package com.dralabex.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import org.maplibre.android.MapLibre;

/**
 * Starts the map library with the app's tile interceptor and keeps the map view's preferences
 * (camera, rotation, debug and tile mode).
 */
public class DralabexMapBox {
    private static final String PREFERENCES_NAME = "dralabex_mapbox";
    private static Context appContext;

    public static void init(Context context, String accessToken, MapboxUtils.TileCallInterceptor tileCallInterceptor) {
        appContext = context.getApplicationContext();
        MapLibre.getInstance(appContext);
        MapboxUtils.setHttpClient(null, tileCallInterceptor);
    }

    /** The map view's preferences. */
    public static SharedPreferences getPreferences() {
        return appContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
