/*
 * Builds the location engine for a MapLibre location component, choosing between a proxy around a
 * GPS engine and the library default based on the last non-null request stored by
 * configureComponent.
 */
package com.mapbox.mapboxgl

import android.content.Context
import org.maplibre.android.location.LocationComponent
import org.maplibre.android.location.engine.LocationEngine
import org.maplibre.android.location.engine.LocationEngineDefault
import org.maplibre.android.location.engine.LocationEngineProxy
import org.maplibre.android.location.engine.LocationEngineRequest

internal class LocationEngineFactory {
    private var request: LocationEngineRequest? = null

    fun createLocationEngine(context: Context): LocationEngine {
        // With no stored request the comparison with 0 is false, so the default engine is used.
        if (request?.e() == 0) {
            // Priority 0 selects the GPS-based engine, anything else the default engine.
            return LocationEngineProxy(MapLibreGPSLocationEngine(context))
        }
        else
        {
            return LocationEngineDefault.a.a(context)
        }
    }

    fun configureComponent(context: Context, component: LocationComponent?, request: LocationEngineRequest?) {
        request?.let { this.request = it }

        component?.let {
            it.o0(createLocationEngine(context))
            request?.let { response -> it.p0(response) }
        }
    }
}
