package io.flutter.plugins;

import android.util.Log;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers the app's Flutter plugins with an engine (the file Flutter's tool generates).
 */
public final class GeneratedPluginRegistrant {
    private static final String TAG = "GeneratedPluginRegistrant";

    public static void registerWith(@NonNull FlutterEngine flutterEngine) {
        try {
            flutterEngine.getPlugins().add(new io.flutter.plugins.ZZCFlutterBridgePlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin zzc_flutter_bridge, io.flutter.plugins.ZZCFlutterBridgePlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new com.dralabex.supermap.SupermapPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin supermap, com.dralabex.supermap.SupermapPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new com.dralabex.supermap.night_spots.NightSpotsPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin night_spots, com.dralabex.supermap.night_spots.NightSpotsPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new com.dralabex.supermap.call_cars.CallCarsPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin call_cars, com.dralabex.supermap.call_cars.CallCarsPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new com.dralabex.supermap.campground.CampgroundPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin campground, com.dralabex.supermap.campground.CampgroundPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new com.dralabex.supermap.hotel_poi.HotelPoiPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin hotel_poi, com.dralabex.supermap.hotel_poi.HotelPoiPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new com.dralabex.supermap.bookmark.bookmark.BookmarkPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin bookmark, com.dralabex.supermap.bookmark.bookmark.BookmarkPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new com.dralabex.supermap.article_mention.ArticleMentionPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin article_mention, com.dralabex.supermap.article_mention.ArticleMentionPlugin", e);
        }
        try {
            com.elnomex.plugin.BackgroundServicePlugin backgroundService = new com.elnomex.plugin.BackgroundServicePlugin();
            flutterEngine.getPlugins().add(backgroundService);
            // The service's static channel (bookmark dispatches, Dart's onMessage), on every engine.
            backgroundService.registerWithExecutor(flutterEngine.getDartExecutor());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin background_service, com.elnomex.plugin.BackgroundServicePlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new com.zentafen.search_plugin.SearchPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin search_plugin, com.zentafen.search_plugin.SearchPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new com.calneno.data_tracker.zzc_data_tracker.ZzcDataTrackerPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin zzc_data_tracker, com.calneno.data_tracker.zzc_data_tracker.ZzcDataTrackerPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new com.calneno.flutter.common.utils.zzc_common_utils.ZzcCommonUtilsPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin zzc_common_utils, com.calneno.flutter.common.utils.zzc_common_utils.ZzcCommonUtilsPlugin", e);
        }
    }
}
