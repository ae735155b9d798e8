/*
 * One entry of the plugin list stored by Flutter, which fills the plugin spinner.
 */
package com.dralabex.supermap.zzc.test

data class PluginInfo(val pluginId: String, val pluginName: String)
