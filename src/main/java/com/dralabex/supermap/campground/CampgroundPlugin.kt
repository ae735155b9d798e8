/*
 * Registers a method channel named "campground" when attached to a Flutter engine and answers
 * calls on it. Only "getPlatformVersion" gets a result, the Android release string; every other
 * method name is reported as not implemented.
 */
package com.dralabex.supermap.campground

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class CampgroundPlugin: FlutterPlugin, MethodCallHandler {

  companion object {
    /**
     * Kept in the companion object, so every instance shares one channel and a later attach
     * replaces the one stored earlier.
     */
    private var channel: MethodChannel? = null
  }

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "campground")
    channel?.setMethodCallHandler(this)
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    if (call.method == "getPlatformVersion") {
      result.success("Android ${android.os.Build.VERSION.RELEASE}")
    } else {
      result.notImplemented()
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {   }
}
