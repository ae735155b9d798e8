/*
 * Tells whether the current active network uses Wi-Fi transport. It asks ConnectivityManager for
 * the active network and then for that network's capabilities.
 */
package com.dralabex.map.location.service

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

object NetworkUtils {
    private const val TAG = "NetworkUtils"

    fun isWifiConnected(context: Context?): Boolean {
        // A null context, no active network or no capabilities all return false.
        if (context == null) {
            return false
        }
        val connectivityManager = context
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetwork
        if (activeNetwork != null) {
            val networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork)
            if (networkCapabilities != null) {
                // This is true whenever Wi-Fi is one of the network's transports, even if it also
                // has others.
                return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
            }
        }
        return false
    }
}
