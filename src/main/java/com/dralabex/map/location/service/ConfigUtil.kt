/*
 * Saves LocationServiceConfig as Gson JSON under the key "config" in a private SharedPreferences
 * file. Loading returns a default config when nothing has been stored yet.
 */
package com.dralabex.map.location.service

import android.content.Context
import com.google.gson.Gson

object ConfigUtil {
    private val gson = Gson()

    fun loadConfig(context: Context): LocationServiceConfig {
        val sp = context.getSharedPreferences("dralabexLocationService", Context.MODE_PRIVATE)

        return sp.getString("config", null)?.let {
            gson.fromJson(it, LocationServiceConfig::class.java)
        } ?: LocationServiceConfig()
    }

    fun saveConfig(context: Context, config: LocationServiceConfig) {
        val sp = context.getSharedPreferences("dralabexLocationService", Context.MODE_PRIVATE)
        with(sp.edit()) {
            putString("config", gson.toJson(config))
            // apply writes to disk in the background, but a loadConfig call right after it already
            // sees the new value.
            apply()
        }
    }
}
