/*
 * Exposes bookmark operations to native callers by forwarding them to a background service, and
 * registers a Flutter method channel for the same feature. Each companion function builds a
 * BackgroundServiceIntent from pluginId, an operation name and, where needed, a payload such as a
 * bookmark map, an id or a url. It then hands that intent, with the caller's Result, to
 * BackgroundServicePlugin.dispatchMessage. The enable flag is handled differently: it is read and
 * written directly in Flutter's shared preferences file. The plugin instance only listens on
 * bookmark_channel and answers each call there with notImplemented.
 */
package com.dralabex.supermap.bookmark.bookmark

import android.content.Context
import android.util.Log

import androidx.annotation.NonNull

import com.elnomex.plugin.BackgroundServiceIntent
import com.elnomex.plugin.BackgroundServicePlugin

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Functions marked JvmStatic in the companion compile to static methods, so Java code can call
 * them, for example BookmarkPlugin.favorites, without an instance.
 */
class BookmarkPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
    companion object {
        /**
         * Sent as the target of every intent below, paired with one of the operation names that
         * follow.
         */
        val pluginId = "10000021"
        val pluginName = "bookmark"

        /**
         * Same file name the Flutter shared_preferences plugin uses, so the flag written here is
         * visible to Dart code.
         */
        val spName = "FlutterSharedPreferences"

        val method_favorites = "favorites"
        val method_unfavorites = "unfavorites"
        val method_is_favoriites = "is_favorites"
        val method_is_favoriites_by_id = "is_favorites_by_id"
        val method_query = "query"
        val method_update = "update"
        val method_sync = "sync"
        val method_get_recommend_list = "get_recommend_list"
        val method_get_favorite_num = "get_favorite_num"

        // 检查是否可以分析
        val method_check_url_can_analyse = "check_url_can_analyse"

        // 获取url规则
        val method_get_url_analyse_rule = "get_url_analyse_rule"
        val method_get_url_analyse_enable = "get_url_analyse_enable"

        /**
         * The bookmark travels in its toMap form, and the caller's result is passed along to
         * receive the reply.
         */
        @JvmStatic
        fun favorites(bookmark: Bookmark, result: MethodChannel.Result) {
            BackgroundServicePlugin.dispatchMessage(
                BackgroundServiceIntent(
                    pluginId,
                    method_favorites,
                    bookmark.toMap()
                ), result
            )
        }

        /**
         * Sends only the id string as the payload, not a full bookmark.
         */
        @JvmStatic
        fun unfavorites(id: String, result: MethodChannel.Result) {
            BackgroundServicePlugin.dispatchMessage(
                BackgroundServiceIntent(
                    pluginId,
                    method_unfavorites,
                    id
                ), result
            )
        }

        @JvmStatic
        fun isfavorites(bookmark: Bookmark, result: MethodChannel.Result) {
            BackgroundServicePlugin.dispatchMessage(
                BackgroundServiceIntent(
                    pluginId,
                    method_is_favoriites,
                    bookmark.toMap()
                ), result
            )
        }


        /**
         * Fire and forget: the anonymous Result drops success, error and notImplemented alike, so
         * callers learn nothing about the outcome.
         */
        @JvmStatic
        fun sync() {
            BackgroundServicePlugin.dispatchMessage(
                BackgroundServiceIntent(
                    pluginId,
                    method_sync
                ), object : MethodChannel.Result {
                    override fun success(result: Any?) {

                    }

                    override fun error(
                        errorCode: String,
                        errorMessage: String?,
                        errorDetails: Any?
                    ) {

                    }

                    override fun notImplemented() {

                    }

                }
            )
        }

        @JvmStatic
        fun getFavoritesNum(result: MethodChannel.Result) {
            BackgroundServicePlugin.dispatchMessage(
                BackgroundServiceIntent(
                    pluginId,
                    method_get_favorite_num
                ), result
            )
        }

        /**
         * The raw url string is the payload, while getUrlAnalyseRule and getUrlAnalyseEnable below
         * send no payload at all.
         */
        @JvmStatic
        fun checkUrlCanAnalyse(url: String, result: MethodChannel.Result) {
            BackgroundServicePlugin.dispatchMessage(
                BackgroundServiceIntent(
                    pluginId,
                    method_check_url_can_analyse,
                    url
                ), result
            )
        }

        @JvmStatic
        fun getUrlAnalyseRule(result: MethodChannel.Result) {

            BackgroundServicePlugin.dispatchMessage(
                BackgroundServiceIntent(
                    pluginId,
                    method_get_url_analyse_rule
                ), result
            )
        }


        @JvmStatic
        fun getUrlAnalyseEnable(result: MethodChannel.Result) {

            BackgroundServicePlugin.dispatchMessage(
                BackgroundServiceIntent(
                    pluginId,
                    method_get_url_analyse_enable
                ), result
            )
        }

        /**
         * The flutter. prefix matches how the shared_preferences plugin stores its keys, so Dart
         * reads this value as bookmark_enable. apply commits the change in the background without
         * blocking.
         */
        @JvmStatic
        fun setEnable(context: Context, value: Boolean) {
            val sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE)
            val editor = sp.edit()
            editor.putBoolean("flutter.bookmark_enable", value)
            editor.apply()
        }

        /**
         * Returns false until setEnable has written the flag.
         */
        @JvmStatic
        fun isEnable(context: Context): Boolean {
            val sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE)
            return sp.getBoolean("flutter.bookmark_enable", false);
        }
    }

    /**
     * The channel is created on each engine attachment and is not stored, and calls on it reach
     * onMethodCall.
     */
    override fun onAttachedToEngine(@NonNull flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        val channel =
            MethodChannel(flutterPluginBinding.binaryMessenger, "bookmark_channel")
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(@NonNull binding: FlutterPlugin.FlutterPluginBinding) {
    }

    /**
     * Every call gets notImplemented after its method name is logged, so Dart code cannot drive
     * bookmarks through this channel.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        Log.d("BookmarkPlugin", "onMethodCall: ${call.method}")
        result.notImplemented()
    }
}
