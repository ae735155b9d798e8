/*
 * Connects Java code and Dart over the method channel named by CHANNEL_NAME. Incoming onMessage
 * calls are unpacked into a BackgroundServiceIntent and sent straight back to Dart through
 * dispatchMessage on staticChannel. The caller's Result is passed along, so Dart's reply answers
 * the original call. staticChannel must be set by setUpChannel, directly or via
 * registerWithExecutor, before dispatchMessage or sendInitialConfig run, or they throw a
 * NullPointerException.
 */
package com.elnomex.plugin;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class BackgroundServicePlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

  public static final String CHANNEL_NAME = "background_service_plugin";
  /// The local reference to the channel that can be used to communicate between Dart and Java
  public MethodChannel methodChannel;

  /// Channel used by [dispatchMessage] and [sendInitialConfig]. It is set in [setUpChannel],
  /// either to a new channel on the given [DartExecutor] or to [methodChannel].
  public static MethodChannel staticChannel;

  public FlutterPluginBinding pluginBinding;
  public boolean fromExecutor = false;

  /**
   * Builds the argument map with keys serviceId, action and data, which Dart reads by name and
   * which match the keys onMethodCall reads.
   */
  public static void dispatchMessage(BackgroundServiceIntent intent, MethodChannel.Result result) {
    Map<String, Object> callInput = new HashMap<>();
    callInput.put("serviceId", intent.serviceId);
    callInput.put("action", intent.action);
    callInput.put("data", intent.data);

    staticChannel.invokeMethod("onMessage", callInput, result);
  }

  public static void sendInitialConfig(Object config, MethodChannel.Result result) {
    staticChannel.invokeMethod("setInitialConfig", config, result);
  }

  public void registerWithExecutor(DartExecutor executor) {
    setUpChannel(executor, true);
  }

  /**
   * With setStaticChannel false, staticChannel takes methodChannel, which stays null unless
   * setUpChannelFromBinding or setUpChannelFromMessenger ran first.
   */
  public void setUpChannel(DartExecutor executor, boolean setStaticChannel) {
    if (setStaticChannel) {
      staticChannel = new MethodChannel(executor, CHANNEL_NAME);
      staticChannel.setMethodCallHandler(this);
    } else{
      staticChannel = methodChannel;
    }
    fromExecutor = true;
  }


  public final void setUpChannelFromBinding(FlutterPluginBinding binding) {
    methodChannel = new MethodChannel(binding.getFlutterEngine().getDartExecutor(), CHANNEL_NAME);
    methodChannel.setMethodCallHandler(this);
  }

  public final void setUpChannelFromMessenger(BinaryMessenger messenger) {
    methodChannel = new MethodChannel(messenger, CHANNEL_NAME);
    methodChannel.setMethodCallHandler(this);
  }

  @Override
  public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
    setUpChannelFromBinding(flutterPluginBinding);
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    /// Once a channel has been set up through [setUpChannel], the handler stays registered.
    if (!fromExecutor && methodChannel != null) {
      methodChannel.setMethodCallHandler(null);
      methodChannel = null;
    }
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    if (call.method.equals("onMessage")) {
      // The casts expect Dart to send strings; a missing key gives null, and the intent is built
      // with that null.
      String serviceId = (String) call.argument("serviceId");
      String action = (String) call.argument("action");
      Object data = call.argument("data");

      BackgroundServiceIntent intent = new BackgroundServiceIntent(serviceId, action, data);
      dispatchMessage(intent, result);
    } else {
      // Any method name other than onMessage, including setInitialConfig, is reported back as not
      // implemented.
      result.notImplemented();
    }
  }
}
