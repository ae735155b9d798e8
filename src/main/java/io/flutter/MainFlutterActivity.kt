/*
 * Hosts a full-screen Flutter page whose initial route string carries JSON page properties, which
 * the companion builds from a universal link plus optional extra properties. onCreate parses that
 * route back into properties, which feed the analytics page properties, then shows an edge-to-edge
 * top bar unless the enableTopBar extra is false. The Flutter view is wrapped in a
 * flutter_container layout whose background view stays visible until the first Flutter frame
 * appears. While resumed, the page holds the shared SearchPlugin listener, so search results open
 * through AppUrlUtils.routeAndOpen from here.
 */
package io.flutter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.sensorsdata.analytics.android.sdk.SubScreenAutoTracker
import com.sensorsdata.analytics.android.sdk.eventbuilder.SATracker
import com.zentaFen.R
import com.zentaFen.tool.analytics.PageAnalytics
import com.zentaFen.util.AppUrlUtils
import com.zentaFen.util.SystemBarInsetsUtils
import com.zentafen.search_plugin.SearchPlugin
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugins.IFlutterHost
import io.flutter.plugins.PluginManager
import io.flutter.plugins.ZZCFlutterEngine
import org.json.JSONObject

@PageAnalytics
class MainFlutterActivity : FlutterActivity(), IFlutterHost, SubScreenAutoTracker {
    private var pluginManager: PluginManager? = null
    override fun getPluginManager(): PluginManager? = pluginManager
    override fun setPluginManager(pluginManager: PluginManager?) {
        this.pluginManager = pluginManager
    }
    private lateinit var bgView:View
    lateinit var properties:JSONObject
    // The search module asks this page to open the urls its results link to.
    private val searchListener = object : SearchPlugin.Listener {
        override fun onUrlOpened(url: String?) {
            AppUrlUtils.routeAndOpen(this@MainFlutterActivity, url)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing or non-JSON initial route leaves properties empty, so the page still opens.
        properties = try {
            initialRoute?.let { JSONObject(it) } ?: JSONObject()
        }catch (e:Exception){
            JSONObject()
        }
        // These lookups come after super.onCreate, which installs the content through the
        // overridden setContentView below; before that the container views do not exist.
        bgView = findViewById<View>(R.id.bgView)!!
        findViewById<View>(R.id.loadingLayout)!!.visibility = View.GONE

        // Intents from buildIntent carry no enableTopBar extra, so the default of true shows the
        // bar.
        if(intent.getBooleanExtra("enableTopBar",true)){
            val topbar = findViewById<View>(R.id.topbarLayout)!!
            SystemBarInsetsUtils.makeWindowEdgeToEdge(this)
            SystemBarInsetsUtils.applyHeightInsets(topbar, resources.getDimensionPixelSize(R.dimen.app_topbar_height))
            topbar.visibility = View.VISIBLE
            findViewById<View>(R.id.iv_back)!!.setOnClickListener { onBackPressed() }
        }
        SearchPlugin.listener = searchListener
    }

    override fun onResume() {
        super.onResume()
        // SearchPlugin.listener is one shared slot; taking it again on resume hands it back to
        // this page when it returns to the front over another instance.
        SearchPlugin.listener = searchListener
    }

    override fun onDestroy() {
        super.onDestroy()
        // The slot is cleared only when it still holds this page's listener, so destroying an
        // older page does not drop a newer page's listener.
        if (SearchPlugin.listener === searchListener) SearchPlugin.listener = null
    }


    override fun onFlutterUiDisplayed() {
        super.onFlutterUiDisplayed()
        bgView.visibility = View.GONE
    }

    override fun getTrackProperties(): JSONObject {
        return SATracker.page()
            .objModule("unknown")
            .url(properties.getString("universalLink"))
            .title(getTrackTitle(this).toString())
            .build()
    }

    /**
     * Returns "flutter" for any context, including null.
     */
    fun getTrackTitle(context: Context?): CharSequence {
        return "flutter"
    }

    override fun provideFlutterEngine(context: Context): FlutterEngine {
        // Each activity creates its own ZZCFlutterEngine from the shell args and passes itself as
        // the third argument.
        return ZZCFlutterEngine(context, flutterShellArgs.toArray(),this)
    }

    override fun setContentView(view: View?) {
        val container = layoutInflater.inflate(R.layout.flutter_container, null) as ViewGroup
        // Index 0 puts the Flutter view beneath the container's other children, such as the
        // background view and top bar, which draw over it.
        container.addView(view,0, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        super.setContentView(container)
    }

    /**
     * Lets the companion call the NewEngineIntentBuilder constructor with MainFlutterActivity as
     * the target class.
     */
    class EngineIntentBuilder :FlutterActivity.NewEngineIntentBuilder{
        constructor(activityClass: Class<MainFlutterActivity>) : super(activityClass)
    }

    companion object{
        @JvmStatic fun buildIntent(context: Context, universalLink:String?): Intent =
            EngineIntentBuilder(MainFlutterActivity::class.java)
            .initialRoute(ConstantsKt.buildNativeCommonProps(universalLink).toString())
            .build(context)
        /**
         * The caller's properties are merged over the common props, so their keys win and nested
         * objects are merged rather than replaced.
         */
        @JvmStatic fun buildIntentWithProperties(context: Context, universalLink:String?, properties:JSONObject?, enableTopBar:Boolean = true): Intent =
            EngineIntentBuilder(MainFlutterActivity::class.java)
                .initialRoute(mergeJson(JSONObject(ConstantsKt.buildNativeCommonProps(universalLink).toString()),properties).toString())
                .build(context)
                .putExtra("enableTopBar",enableTopBar)
    }
}
