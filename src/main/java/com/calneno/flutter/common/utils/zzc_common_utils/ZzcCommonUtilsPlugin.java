/*
 * Lets Flutter code on the zzc_common_utils channel query login state, user data and the user
 * agent from the host app, or ask it to log in or open a URL. Every call is answered through a
 * static listener the host installs with setEventListener. onMethodCall just delegates to
 * handleMethodCall.
 */
package com.calneno.flutter.common.utils.zzc_common_utils;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class ZzcCommonUtilsPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

  public static void setEventListener(ZzcCommonUtilsEventListener listener) {
    eventListener = listener;
  }

  public static ZzcCommonUtilsEventListener eventListener;

  public MethodChannel channel;

  @Override
  public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
    channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "zzc_common_utils");
    channel.setMethodCallHandler(this);
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    handleMethodCall(call, result);
  }

  public final void handleMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    // Until a listener is set, every call, known methods included, answers notImplemented.
    if (eventListener == null) {
      result.notImplemented();
      return;
    }
    switch (call.method) {
      case "getMUID":
        result.success(eventListener.getMUID());
        break;
      // Replies true as soon as the listener's login returns, whatever the login outcome.
      case "login":
        eventListener.login();
        result.success(true);
        break;
      case "isLogin":
        result.success(eventListener.isLogin());
        break;
      case "queryLoginUserId":
        result.success(eventListener.queryLoginUserId());
        break;
      case "queryLoginCookies":
        result.success(eventListener.queryLoginCookies());
        break;
      case "getUserAgent":
        result.success(eventListener.getUserAgent());
        break;
      case "openUrl":
        // The url argument is passed on as is and is null if Flutter did not send it.
        eventListener.openUrl((String) call.argument("url"));
        result.success(null);
        break;
      default:
        result.notImplemented();
        break;
    }
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
    channel.setMethodCallHandler(null);
  }
}
