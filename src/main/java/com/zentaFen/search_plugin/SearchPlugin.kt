/*
 * Bridges the Flutter method channel named search_plugin to a process-wide listener. Attaching
 * creates the channel and makes this object its handler. An openURL call hands its string argument
 * to the companion listener and replies true, and any other method replies notImplemented.
 * Detaching clears the handler, so onAttachedToEngine must run first.
 */
package com.zentafen.search_plugin

import androidx.annotation.NonNull
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/** SearchPlugin */
class SearchPlugin: FlutterPlugin, MethodCallHandler {

  private lateinit var channel: MethodChannel

  //watch out for memory leak
  companion object {
    /**
     * Held in the companion, so it outlives every plugin instance until reassigned or set to null.
     */
    var listener: Listener? = null
  }

  interface Listener {
    fun onUrlOpened(url: String?)
  }

  override fun onAttachedToEngine(@NonNull flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "search_plugin")
    channel.setMethodCallHandler(this)
  }

  override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: Result) {
    if (call.method == "openURL") {
      listener?.onUrlOpened(call.arguments<String>())
      // Replies true even when no listener is set.
      result.success(true)
    } else {
      result.notImplemented()
    }
  }

  override fun onDetachedFromEngine(@NonNull binding: FlutterPlugin.FlutterPluginBinding) {
    channel.setMethodCallHandler(null)
  }
}
