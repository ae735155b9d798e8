/*
 * Keeps one shared manager, created lazily under a lock on first access to instance, that starts
 * and stops every registered provider together and merges their updates. Providers added through
 * addProvider report to one internal listener, which caches the latest fix in lastLocation before
 * forwarding it to the single external callback; providers appended to the providers list directly
 * keep their own listener.
 */
package com.dralabex.map.location

import androidx.annotation.RequiresPermission

class LocationManager {
    var providers = mutableListOf<LocationProvider>()
    var lastLocation: Location? = null
    var callback: OnLocationChangeListener? = null

    private val internalListener : OnLocationChangeListener = object : OnLocationChangeListener {
        override fun onGpsStateChange(provider: String, enable: Boolean) {
            callback?.onGpsStateChange(provider, enable)
        }

        override fun onLocationUpdate(location: Location?) {
            // A null fix is dropped: lastLocation keeps its old value and the callback is not
            // called.
            location ?: return

            lastLocation = location
            callback?.onLocationUpdate(location)
        }
    }

    companion object {
        private val lazyInstance = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { LocationManager() }

        val instance: LocationManager
            get() = lazyInstance.value
    }

    fun addProvider(provider: LocationProvider) {
        provider.listener = internalListener
        providers.add(provider)
    }

    /**
     * 开启定位
     * @param interval : service轮询间隔(毫秒)
     * @param isBackground : 定位更新到通知栏
     * @param isRecording : 用于记录一次定位
     */
    @RequiresPermission(allOf = ["android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"])
    fun startUpdates(interval: Long, isBackground: Boolean, isRecording:Boolean) {
        providers.forEach {
            it.startUpdates(interval, isBackground, isRecording)
        }
    }

    /**
     * 关闭定位
     */
    @RequiresPermission(allOf = ["android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"])
    fun stopUpdates() {
        providers.forEach {
            it.stopUpdates()
        }
    }

}
