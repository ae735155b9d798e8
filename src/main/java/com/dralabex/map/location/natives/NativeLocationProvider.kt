/*
 * Starts and stops LocationManager updates from the GPS and/or network providers and forwards the
 * results to the inherited listener. startUpdates builds one forwarding wrapper that both
 * GeneralLocationListener instances share, registers them with the chosen interval and
 * minDistance, and then sets enabled. stopUpdates unregisters whichever listeners exist and clears
 * enabled, so a call to start has to be balanced by a call to stop before it can run again.
 */
package com.dralabex.map.location.natives

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.location.LocationManager
import android.util.Log
import androidx.annotation.RequiresPermission
import com.dralabex.map.location.Location
import com.dralabex.map.location.LocationProvider
import com.dralabex.map.location.OnLocationChangeListener

public class NativeLocationProvider(
    val context: Context,
    val minDistance: Float = 0f
) :
    LocationProvider() {

    var locationManager: LocationManager = (context.getSystemService(Context.LOCATION_SERVICE)
            as LocationManager)
    private var noLocationListener: OnLocationChangeListener? = null
    private var gpsListener: GeneralLocationListener? = null
    private var networkListener: GeneralLocationListener? = null
    private val className: String = "NativeLocationProvider"

    @RequiresPermission(
        allOf = [
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
        ]
    )
    override fun startUpdates(
        interval: Long,
        useGps: Boolean,
        useNetwork: Boolean,
    ) {
        // While updates are running, new start calls are ignored, so to change the interval or
        // providers you must call stopUpdates first.
        if (enabled) return
        // A negative interval requests a single update with a 20 s interval
        val localInterval: Long = if (interval < 0L) 20000L else interval
        // The wrapper reads listener on every callback rather than once, so it forwards to
        // whatever listener is set at that moment.
        noLocationListener = object : OnLocationChangeListener {
            override fun onGpsStateChange(provider: String, isEnable: Boolean) {
                listener?.onGpsStateChange(provider, isEnable)
            }

            @SuppressLint("MissingPermission")
            override fun onLocationUpdate(location: Location?) {
                listener?.onLocationUpdate(location)
                // One-shot mode: the first fix from either provider stops both, so with GPS and
                // network together only the fastest provider's fix is delivered.
                if (interval < 0) stopUpdates()
            }
        }

        Log.d("NativeLocationProvider", "start  location interval:" + localInterval + "  , minDistance:" + minDistance)

        if (useGps) {
            // className, not "gps", is passed as providerName, and "gps" becomes the listener's
            // name.
            gpsListener = GeneralLocationListener(context, className, "gps", noLocationListener)
            locationManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER, localInterval, minDistance, gpsListener!!
            )
        }
        if (useNetwork) {
            networkListener =
                GeneralLocationListener(context, className, "network", noLocationListener)
            locationManager.requestLocationUpdates(
                LocationManager.NETWORK_PROVIDER, localInterval, minDistance, networkListener!!
            )
        }
        enabled = true
    }

    override fun getProviderName(): String {
        return className
    }

    @RequiresPermission(
        allOf = [
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
        ]
    )
    override fun stopUpdates() {
        // The listener fields are not cleared here, so a later stop call removes the same objects
        // again.
        gpsListener?.apply { locationManager.removeUpdates(this) }
        networkListener?.apply { locationManager.removeUpdates(this) }
        enabled = false
    }
}
