/*
 * Turns Android location callbacks into the library's own Location objects and passes them, along
 * with provider enable and disable events, to an optional OnLocationChangeListener. Each fix is
 * filled in with cell data, a timezone offset, cached text and a fixed native source tag. The
 * previous fix is kept so that a negative bearing can be replaced by one computed from it.
 */
package com.dralabex.map.location.natives

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.os.Bundle
import android.util.Log
import com.dralabex.map.location.LibType
import com.dralabex.map.location.LocationUtils
import com.dralabex.map.location.OnLocationChangeListener

internal class GeneralLocationListener(
    val context: Context,
    private val providerName: String,
    val name: String,
    private val listener: OnLocationChangeListener?
) : LocationListener {
    /**
     * Set after every callback, even when there is no listener, so only the very first fix has no
     * fallback bearing.
     */
    private var lastLocation: Location? = null

    override fun onLocationChanged(location: Location) {

        listener?.run {
            val tt = com.dralabex.map.location.Location(location)

            val cell = LocationUtils.getCellLocationInfo(context)
            val lacCode = cell?.lacCode
            val cellCode = cell?.cellId

            tt.bearing = location.bearing

            // The replacement is the bearing from the new fix toward the previous one.
            if (tt.bearing < 0 && lastLocation != null)
                tt.bearing = location.bearingTo(lastLocation!!)

            tt.locType = LocationUtils.getTimezoneOffsetHours()
            tt.sourceName = LocationUtils.cachedText
            // Without cell info, both the source id and the district code become empty strings.
            tt.sourceId = cellCode?.toString() ?: ""
            tt.districtCode = if (lacCode == null) "" else lacCode.toString()
            tt.dataSource = "{\"from\":\"native\"}"
            tt.locationLib = LibType.NATIVE
            onLocationUpdate(tt)
        }
        lastLocation = location
    }

    override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
    }

    override fun onProviderDisabled(provider: String) {
        Log.e("NativeLocationProvider", provider + "  disable")
        listener?.onGpsStateChange(provider, false)
    }

    override fun onProviderEnabled(provider: String) {
        Log.e("NativeLocationProvider", provider + "  enable")
        listener?.onGpsStateChange(provider, true)
    }
}
