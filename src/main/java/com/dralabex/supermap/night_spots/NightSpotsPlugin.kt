/*
 * Exposes a Flutter method channel named "night_spots" that answers only getPlatformVersion,
 * replying with the Android release string, for example "Android 13".
 */
package com.dralabex.supermap.night_spots

import android.os.Build
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class NightSpotsPlugin: FlutterPlugin, MethodChannel.MethodCallHandler {
  companion object {
    /// The MethodChannel that handles the communication between Flutter and native Android
    private var channel : MethodChannel? = null
  }

  override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    // The channel lives in the companion object, so all instances share it and each attach
    // replaces the stored channel.
    channel = MethodChannel(binding.binaryMessenger, "night_spots")
    channel?.setMethodCallHandler(this)
  }

  override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
    if (call.method == "getPlatformVersion") {
      result.success("Android ${Build.VERSION.RELEASE}")
    } else {
      // Every method name other than getPlatformVersion is reported back to Flutter as not
      // implemented.
      result.notImplemented()
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {

  }
}
