/*
 * Holds one process-wide plugin table, filled by init from a Context through the XML parser, and
 * looks up entries by class key, returning null while the table is null or empty.
 */
package io.flutter.plugins

import android.content.Context
import android.os.Handler
import android.os.Looper

object PluginSingleton {
    private val xmlParser = FlutterXmlParser()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun init(context: Context) {
        xmlParser.loadPlugins(context)
    }

    fun getPluginEntry(clsName: String): PluginEntry? {
        val lib = xmlParser.plugins
        return if (lib.isNullOrEmpty()) null else lib[clsName]
    }

    fun refresh() {
        xmlParser.plugins
    }

    fun runOnMainThread(runnable: Runnable) {
        // On the main looper the runnable runs at once; from any other thread it is posted and
        // runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run()
        } else {
            mainHandler.post(runnable)
        }
    }
}
