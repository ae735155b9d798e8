package io.flutter.plugins

import android.content.Context
import com.dralabex.supermap.article_mention.ArticleMentionPlugin
import io.flutter.Log
import io.flutter.embedding.engine.FlutterEngine

/**
 * Passes false for automatic plugin registration. Registration is done by reflection in
 * registerPlugins instead.
 */
class ZZCFlutterEngine(context: Context, args: Array<String?>?, val host: IFlutterHost) :
    FlutterEngine(context, args, false) {
    /**
     * 通过反射调用 [GeneratedPluginRegistrant] 的 registerWith 注册插件
     */
    private fun registerPlugins() {
        // Before the generated plugins, so that the bridge plugin's own channel replaces the one
        // init opens for zzc.flutter.bridge.
        ArticleMentionPlugin.init(this)
        // A failure is only logged. The engine stays usable but has no generated plugins
        // registered.
        try {
            val klass = GeneratedPluginRegistrant::class.java
            val klsParams = arrayOf<Class<*>>(FlutterEngine::class.java)
            val m = klass.getDeclaredMethod("registerWith", *klsParams)
            m.invoke(null, this)
        } catch (e: java.lang.Exception) {
            Log.w(
                "ZZCFlutterEngine",
                "Tried to automatically register plugins with FlutterEngine ($this) but could not find and invoke the GeneratedPluginRegistrant."
            )
        }
    }

    /**
     * Runs after host is assigned from the constructor, which onAttachedToEngine relies on during
     * registration.
     */
    init {
        registerPlugins()
    }
}
