/*
 * Forwards analytics events from Flutter to a tracker the host app installs through
 * setDataTracker. It listens on the zzc_data_tracker channel once attached to the engine. Only the
 * track method is handled, passing its eventName and eventProperties arguments on.
 */
package com.calneno.data_tracker.zzc_data_tracker;

import android.util.Log;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public class ZzcDataTrackerPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
  /**
   * Static, so one tracker is shared by every plugin instance and engine.
   */
  public static DataTracker zzcDataTracker;

  public ZzcDataTrackerPlugin(){

  }

  public static void setDataTracker(DataTracker dataTracker) {
    zzcDataTracker = dataTracker;
  }

  public MethodChannel channel;

  @Override
  public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
    channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "zzc_data_tracker");
    channel.setMethodCallHandler(this);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    if (call.method.equals("track")) {
      if (zzcDataTracker != null) {
        zzcDataTracker.track((String) call.argument("eventName"), (Map<String, Object>) call.argument("eventProperties"));
      } else {
        Log.d("ZzcDataTrackerPlugin", "dataTracker is null");
      }
      // Replies success even when no tracker is set, so Flutter callers see no error for a dropped
      // event.
      result.success("success");
    }  else {
      result.notImplemented();
    }
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
    channel.setMethodCallHandler(null);
  }

  public interface DataTracker{
    void track(String eventName, Map<String, Object> eventProperties);
  }
}
