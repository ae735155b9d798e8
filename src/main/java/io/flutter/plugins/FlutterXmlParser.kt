/*
 * Reads plugin declarations from the app's res/xml/flutter.xml into plugins, keyed by feature name
 * in document order. Each feature element becomes a PluginEntry of its name and the value of its
 * param named "package" or "android-package". Parsing walks pull events, and fields that
 * handleStartTag fills carry the current feature until handleEndTag stores it and resets them.
 * loadPlugins does nothing once plugins holds entries.
 */
package io.flutter.plugins

import android.content.Context
import io.flutter.Log
import java.io.IOException
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

//##//////////////////////////////////////////////////////////////////////////
//## FlutterXmlParser
//##//////////////////////////////////////////////////////////////////////////
internal class FlutterXmlParser {
    //-----------------------------------------------------------------------------------
    // Plugins
    //-----------------------------------------------------------------------------------
    val plugins: LinkedHashMap<String, PluginEntry> = LinkedHashMap<String, PluginEntry>()
    fun loadPlugins(context: Context) {
        if (plugins.isEmpty()) {
            // The resource is looked up first under the package of the context's class, then under
            // the app's package name; if neither has it, an error is logged and plugins stays
            // empty.
            val packageName = context.javaClass.getPackage()?.name
            var id = context.getResources().getIdentifier("flutter", "xml", packageName)
            if (id == 0) {
                id = context.getResources().getIdentifier("flutter", "xml", context.getPackageName())
                if (id == 0) {
                    Log.e("FlutterXmlParser", "res/xml/flutter.xml is missing!")
                    return
                }
            }
            parseXml(context.getResources().getXml(id))
        }
    }

    private fun parseXml(parser: XmlPullParser) {
        // -1 matches no event, so the first pass only advances the parser to its first event.
        var eventType = -1
        while (eventType != XmlPullParser.END_DOCUMENT) {
            when(eventType) {
                XmlPullParser.START_TAG-> handleStartTag(parser)
                XmlPullParser.END_TAG-> handleEndTag(parser)
            }
            try {
                eventType = parser.next()
            } catch (e: XmlPullParserException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }
    private var inFeature = false
    private var featureName: String
    private var pluginClassName: String
    private var paramName: String
    private fun handleStartTag(xml: XmlPullParser) {
        val strNode = xml.getName()
        if ("feature" == strNode) {
            inFeature = true
            featureName = xml.getAttributeValue(null, "name")
        } else if (inFeature) {
            if ("param" == strNode) {
                paramName = xml.getAttributeValue(null, "name")
                if ("package" == paramName || "android-package" == paramName) {
                    pluginClassName = xml.getAttributeValue(null, "value")
                }
            }
        }
    }
    private fun handleEndTag(xml: XmlPullParser) {
        if ("feature" == xml.getName()) {
            // For example, <feature name="Search"><param name="android-package"
            // value="a.b.SearchPlugin"/></feature> stores
            // PluginEntry("Search","a.b.SearchPlugin"). A feature without such a param gets an
            // empty class name, and a repeated name replaces the earlier entry but keeps its
            // original position.
            plugins.put(featureName, PluginEntry(featureName,pluginClassName))
            featureName=""
            pluginClassName=""
            inFeature = false
        }
    }
    init {
        inFeature = false
        featureName = ""
        pluginClassName = ""
        paramName = ""
    }
    companion object{
        const val TAG = "FlutterXmlParser"
    }
}
