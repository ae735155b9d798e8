/*
 * Exposes a Flutter method channel named "call_cars" that answers "getPlatformVersion" with the
 * Android release string and reports every other method as not implemented. Both the embedding
 * attach path and the static registerWith path build the channel and bind a handler; no channel is
 * kept, so detaching does nothing.
 */
package com.dralabex.supermap.call_cars

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry.Registrar

class CallCarsPlugin: FlutterPlugin, MethodCallHandler {

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    val channel = MethodChannel(flutterPluginBinding.binaryMessenger, "call_cars")
    channel.setMethodCallHandler(this)
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    if (call.method == "getPlatformVersion") {
      // For example, on an Android 13 device this returns "Android 13".
      result.success("Android ${android.os.Build.VERSION.RELEASE}")
    } else {
      result.notImplemented()
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
  }

  companion object {
    /**
     * Makes registerWith callable as a plain static method from Java registrant code.
     */
    @JvmStatic
    fun registerWith(registrar: Registrar) {
      val channel = MethodChannel(registrar.messenger(), "call_cars")
      channel.setMethodCallHandler(CallCarsPlugin())
    }
  }

}
