/*
 * Keeps the BasePlugin instances loaded for one bridge and the CallbackContext of each call.
 * loadPlugin builds a plugin on first use, by reflection from the entry PluginSingleton holds for
 * a class key, then initializes it with this manager and caches it. execute records the call's
 * context and hands the call to the plugin. Contexts are later found by id, or by method name as a
 * fallback.
 */
package io.flutter.plugins

import android.text.TextUtils
import io.flutter.Log
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodChannel
import org.json.JSONObject

/**
 * 管理应用内插件
 */
class PluginManager {

    /** plugin handles last context */
    private val callbacks = LinkedHashMap<String, CallbackContext>()
    /** loaded plugins */
    private val plugins = LinkedHashMap<String, BasePlugin>()

    /**
     * These three are assigned by the bridge plugin when it attaches; reading one before that
     * throws UninitializedPropertyAccessException.
     */
    lateinit var flutterPluginBinding: FlutterPlugin.FlutterPluginBinding
    lateinit var activityPluginBinding: ActivityPluginBinding
    lateinit var methodChannel: MethodChannel

    /**
     * Each cached plugin gets onDestroy before the maps are cleared, so the next loadPlugin for a
     * key builds a fresh instance.
     */
    fun clearAll() {
        for (kv in plugins) {
            kv.value.onDestroy()
        }
        plugins.clear()
        callbacks.clear()
    }

    fun execute(
        plugin: BasePlugin,
        method: String,
        args: JSONObject?,
        callbackContext: CallbackContext
    ): Boolean {
        callbackContext.pluginClass = plugin.javaClass
        // The context is registered before the plugin runs, so it can already be looked up while
        // the call is handled; an equal callbackId replaces the older entry.
        callbacks[callbackContext.callbackId] = callbackContext
        return plugin.execute(method, args, callbackContext)
    }

    fun getCallbackContext(id: String): CallbackContext? {
        if (id.isEmpty()) return null
        val context = callbacks[id]
        return context ?: findCallbackContext(id)
    }

    /**
     * Removes every context whose method equals the argument and re-adds only the last match, at
     * the end of the order; with two "startLoad" contexts, the earlier one is dropped.
     */
    private fun findCallbackContext(method: String): CallbackContext? {
        var context: CallbackContext? = null
        val iterator = callbacks.iterator()
        while (iterator.hasNext()) {
            val kv = iterator.next()
            if (kv.value.method == method) {
                context = kv.value
                iterator.remove()
            }
        }
        context?.also {
            callbacks[it.callbackId] = it
            return it
        }
        return null
    }

    fun getPlugin(clsName: String): BasePlugin? {
        return plugins[clsName]
    }

    fun loadPlugin(clsName: String): BasePlugin? {
        var plugin = getPlugin(clsName)
        if (plugin == null) {
            val entry = PluginSingleton.getPluginEntry(clsName)
            entry?.let { e ->
                try {
                    if (!TextUtils.isEmpty(e.cls)) {
                        // Only a BasePlugin subclass is created, through its no-argument
                        // constructor; a failure is logged and leaves plugin null, so nothing is
                        // cached and null is returned.
                        Class.forName(e.cls).takeIf { BasePlugin::class.java.isAssignableFrom(it) }?.apply {
                            plugin = newInstance() as BasePlugin
                        }
                    }
                } catch (ex: Exception) {
                    Log.d("FlutterPlugin", "Error adding plugin " + e.cls + ".", ex)
                }
                plugin?.also {
                    it.initialize(this)
                    plugins[clsName] = it
                }
            }
        }
        return plugin
    }

    fun removeCallbackContext(id: String): CallbackContext? {
        return if (id.isEmpty()) null else callbacks.remove(id)
    }
}
