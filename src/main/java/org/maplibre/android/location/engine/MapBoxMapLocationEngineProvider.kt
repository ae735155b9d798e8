/*
 * Builds location engines: each public entry point ends in createLocationEngine, which wraps a new
 * MapboxFlutterLocationEngineImpl in a LocationEngineProxy.
 */
package org.maplibre.android.location.engine

import android.content.Context

object MapBoxMapLocationEngineProvider {
    const val locationServicesClassName = "com.google.android.gms.location.LocationServices"
    const val googleApiAvailabilityClassName = "com.google.android.gms.common.GoogleApiAvailability"
    @JvmStatic
    fun getLocationEngine(context: Context): LocationEngine {
        return createLocationEngine(context, false)
    }

    @Deprecated("Use getLocationEngine(context) instead.")
    @JvmStatic
    fun getLocationEngineLegacy(context: Context, useGooglePlayServices: Boolean): LocationEngine {
        // The useGooglePlayServices argument is dropped, so this takes the same path as the
        // non-deprecated method.
        return getLocationEngine(context);
    }

    // The flag is ignored; the Flutter location engine is always used.
    @JvmStatic
    fun createLocationEngine(context: Context, useGooglePlayServices: Boolean): LocationEngine {
        // Passing the application context keeps the engine from holding a shorter-lived context
        // such as an Activity.
        val engine = MapboxFlutterLocationEngineImpl(context.applicationContext)

        return LocationEngineProxy(engine)
    }
}
