package org.maplibre.android;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric can't load MapLibre's native library, which MapLibre.getInstance starts: here the
 * map library is not started, so the app starts without its map, and its Java parts (the HTTP
 * module) see the app's context.
 */
@Implements(MapLibre.class)
public class ShadowMapLibre {

    @Implementation
    protected static MapLibre getInstance(Context context) {
        return null;
    }

    @Implementation
    protected static Context getApplicationContext() {
        return RuntimeEnvironment.getApplication();
    }
}
