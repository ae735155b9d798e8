/*
 * Wraps a Flutter-side callback for one method call and delivers its result at most once, on the
 * main thread. The id joins the method name and the callback's hash code, for example
 * "login_12345". After sending, the context removes itself from the PluginManager.
 */
package io.flutter.plugins

import android.os.Looper
import io.flutter.Log
import org.json.JSONObject

class CallbackContext(val pluginManager: PluginManager, val method: String, callback: Callback) {
    var pluginClass: Class<out BasePlugin?>? = null
    val callback:Callback
    var sent: Boolean = false
    val callbackId: String
    fun sendResult(result: String?) {
        if (sent) {
            // A second send is only logged and never reaches the callback.
            Log.w("FlutterPlugin", "Attempted to send a second callback for ID: $callbackId")
        } else {
            sent = true
            // 保证回调的一定在UI线程
            if(Looper.myLooper() == Looper.getMainLooper()) {
                callback.onResult(result)
            }else{
                PluginSingleton.run {
                    runOnMainThread {
                        callback.onResult(result)
                    }
                }
            }
            if (sent) {
                // Removal happens right after posting, so it can come before a posted callback has
                // run.
                pluginManager.removeCallbackContext(callbackId)
            }
        }
    }
    fun sendJsonResult(json: JSONObject?) {
        sendResult(json?.toString())
    }
    init {
        this.callback= callback
        this.callbackId = method + "_" + callback.hashCode()

    }
    interface Callback{
        fun onResult(result: String?)
    }
}
