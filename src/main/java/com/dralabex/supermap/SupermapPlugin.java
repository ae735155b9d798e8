/*
 * Registers a Flutter method channel named "supermap" on each engine attach and handles its calls.
 * Only "getPlatformVersion" is answered, with "Android " followed by the OS release; every other
 * method gets notImplemented.
 */
package com.dralabex.supermap;

import android.os.Build;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class SupermapPlugin implements MethodChannel.MethodCallHandler, FlutterPlugin {

  public static boolean enableENStyleJson = false;
  private static MethodChannel channel;

  @Override
  public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
    // The channel is held in a static field, so each new attach replaces the previously stored
    // channel.
    channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "supermap");
    channel.setMethodCallHandler(this);
  }

  @Override
  public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {

  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    if (call.method.equals("getPlatformVersion")) {
      result.success("Android " + Build.VERSION.RELEASE);
    } else {
      result.notImplemented();
    }
  }

}
