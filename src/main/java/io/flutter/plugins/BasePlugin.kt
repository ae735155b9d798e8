/*
 * Base class for plugins that answer Flutter method calls through a shared PluginManager. execute
 * logs each call and hands it to handleMethod, which subclasses override and which returns false
 * for a method it does not handle. Results go back through CallbackContext objects, either the one
 * passed in or one looked up by id, and notifications reach Flutter as an onNotification method
 * call. initialize must run before any helper that reaches the PluginManager.
 */
package io.flutter.plugins

import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment
import io.flutter.Log
import io.flutter.plugin.common.MethodChannel
import org.json.JSONObject

abstract class BasePlugin {
    open fun onDestroy(){}
    fun execute(method: String, args: JSONObject?, callbackContext: CallbackContext): Boolean {
        Log.d("FlutterPlugin","$javaClass --> execute($method, $args, $callbackContext")
        return handleMethod(method, args, callbackContext)
    }
    /**
     * This is the default for unknown methods; overrides fall back here so that unrecognised names
     * report false.
     */
    open fun handleMethod(method: String, args: JSONObject?, callbackContext: CallbackContext): Boolean {
        return false
    }
    fun sendCallback(id: String, result: String) {
        // An id with no pending CallbackContext sends nothing.
        getPluginManager().getCallbackContext(id)?.sendResult(result)
    }
    fun sendCallbackJson(id: String, result: JSONObject) {
        sendCallback(id, result.toString())
    }
    fun sendNotification(notification: String, arguments: String, result: MethodChannel.Result? = null){
        // An empty string becomes an empty arguments object; any other text must be valid JSON, or
        // the JSONObject constructor throws JSONException.
        dispatchNotification(notification, if (arguments.isEmpty()) null else JSONObject(arguments),result)
    }
    fun dispatchNotification(notification: String, arguments: JSONObject?, result: MethodChannel.Result? = null) {
        val payload = JSONObject()
        payload.put("notification", notification)
        if (arguments != null) {
            payload.put("arguments", arguments)
        } else {
            payload.put("arguments", JSONObject())
        }

        // The payload goes over as a string such as {"notification":"x","arguments":{}}, and
        // result, if given, receives Flutter's reply.
        getPluginManager().methodChannel.invokeMethod("onNotification", payload.toString(),result)
    }
    // util
    fun buildError(state: String = "101",message:String = "传入的参数有误"): JSONObject {
        return buildResult(state, message)
    }
    fun buildSuccess(data: Any? = null): JSONObject {
        return buildResult("0", "", data)
    }
    /**
     * State "0" marks success; buildError defaults to state "101" with its default message.
     */
    fun buildResult(state: String, message: String, data: Any? = null): JSONObject {
        val json = JSONObject().put("state", state).put("message", message)
        if (data != null) json.put("data", data)
        return json
    }
    open fun  <T:View> findViewById(id:Int):T?{
        // A Fragment host answers from its own view, or null if it has none; an Activity host
        // answers from itself; any other or null host answers from the activity bound to the
        // PluginManager.
        val activity = getHost().run {
            when(this){
                is Activity->this
                is Fragment-> return view?.findViewById<T>(id)
                else-> getPluginManager().activityPluginBinding.activity
            }
        }
        return activity.findViewById<T?>(id)
    }

    open fun getHost(): IFlutterHost? {
        val flutterEngine = getPluginManager().flutterPluginBinding.flutterEngine
        // Returns null when the engine is not a ZZCFlutterEngine.
        return if (flutterEngine is ZZCFlutterEngine) flutterEngine.host else null
    }
    // initialize
    open fun initialize(pluginManager: PluginManager) {
        setPluginManager(pluginManager)
        Log.d("FlutterPlugin","$javaClass --> initialize($pluginManager)")
    }
    /**
     * Calling getPluginManager before initialize or setPluginManager throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var pluginManager: PluginManager

    fun getPluginManager(): PluginManager {
        return pluginManager
    }
    fun setPluginManager(pluginManager: PluginManager) {
        this.pluginManager = pluginManager
    }
}
