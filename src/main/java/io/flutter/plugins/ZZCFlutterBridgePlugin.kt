/*
 * Connects Flutter to the in-app plugins over the "zzc.flutter.bridge" channel. Engine attach
 * creates the channel and gives the PluginManager its bindings; activity attach loads the plugin
 * table. Each "callNativePlugin" call is checked, its plugin loaded by class key and its args
 * turned into a JSONObject, then it runs with a CallbackContext that replies to the Flutter
 * result. Failures reply 101 for bad arguments, 102 for an unknown plugin and 103 for an unknown
 * method.
 */
package io.flutter.plugins

import io.flutter.Log
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import org.json.JSONObject

/**
 * Flutter 通信插件
 */
class ZZCFlutterBridgePlugin
    : FlutterPlugin, MethodCallHandler, ActivityAware {

    private var methodChannel: MethodChannel? = null
    private var activityBinding: ActivityPluginBinding? = null
    private val pluginManager = PluginManager()

    // Produces a string such as {"state":"102","message":...}, the shape of every error reply sent
    // from here.
    private fun buildResult(state: String, message: String): String {
        val result = JSONObject().put("state", state).put("message", message).toString()
        Log.d("FlutterPlugin", "buildResult --> $result")
        return result
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activityBinding = binding
        pluginManager.activityPluginBinding = binding
        binding.activity.also {
            // Loads the plugin table that loadPlugin reads entries from, again on each activity
            // attach.
            PluginSingleton.init(it)
        }
        Log.d("FlutterPlugin", "onAttachedToActivity --> activity：${binding.activity}")
    }

    override fun onAttachedToEngine(binding: FlutterPluginBinding) {
        pluginManager.flutterPluginBinding = binding
        val channel = MethodChannel(binding.binaryMessenger, "zzc.flutter.bridge")
        channel.setMethodCallHandler(this)
        pluginManager.methodChannel = channel
        methodChannel = channel

        (binding.flutterEngine as? ZZCFlutterEngine)?.also {
            // Lets an engine built as ZZCFlutterEngine reach this bridge's PluginManager through
            // its host.
            it.host.pluginManager = pluginManager
        }

        Log.d("FlutterPlugin", "onAttachedToEngine --> channel：zzc.flutter.bridge")
    }

    override fun onDetachedFromActivity() {
        // Leaving the activity for good destroys all loaded plugins and forgets stored contexts; a
        // configuration change, below, keeps them.
        pluginManager.clearAll()
        activityBinding = null
    }

    override fun onDetachedFromActivityForConfigChanges() {
        activityBinding = null
    }

    override fun onDetachedFromEngine(binding: FlutterPluginBinding) {}

    override fun onMethodCall(call: MethodCall, result: Result) {
        Log.d("FlutterPlugin", "onMethodCall --> method：${call.method}, arguments：${call.arguments}")
        if (call.method != "callNativePlugin") {
            result.notImplemented()
            return
        }

        // Null arguments reply 101 before argument() is used.
        call.arguments ?: run {
            result.success(buildResult("101", "传入的参数有误"))
            return
        }

        val plugin = call.argument<Any>("class")
        val method = call.argument<Any>("method")
        // Both class and method must be strings; a number or a missing value for either replies
        // 101.
        if (plugin == null || plugin !is String || method == null || method !is String) {
            result.success(buildResult("101", "传入的参数有误"))
            return
        }

        val clsName: String = plugin
        val pluginInstance = pluginManager.loadPlugin(clsName)
        if (pluginInstance == null) {
            result.success(buildResult("102", "插件不存在"))
            return
        }

        val args = call.argument<Any>("args")
        val methodName: String = method
        // Whatever the plugin sends back is passed unchanged to result.success.
        val callbackContext = CallbackContext(pluginManager, methodName, object : CallbackContext.Callback {
            override fun onResult(response: String?) {
                result.success(response)
                Log.d("FlutterPlugin", "onResponse --> $response")
            }
        })

        // A JSONObject is used as is, a Map is copied and a String is parsed as a JSON object;
        // other types and parse failures, such as the string "[1]", give null args.
        val jsonArgs = try {
            when(args) {
                is JSONObject -> args
                is Map<*, *> -> JSONObject(args)
                is String -> JSONObject(args)
                else -> null
            }
        } catch (e: Exception) {
            null
        }

        // A false return means the plugin did not handle the method, so 103 is sent through the
        // same context.
        if (!pluginManager.execute(pluginInstance, methodName, jsonArgs, callbackContext)) {
            callbackContext.sendResult(buildResult("103", "插件不存在此方法"))
        }
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activityBinding = binding
        // Restores the binding after a configuration change, so plugins reading
        // activityPluginBinding see the new activity.
        pluginManager.activityPluginBinding = binding
    }
}
