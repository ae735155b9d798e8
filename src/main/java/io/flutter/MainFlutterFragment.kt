/*
 * Embeds a Flutter screen as a fragment that runs its own ZZCFlutterEngine, which createFragment
 * builds with texture rendering and an initial route made from a universal link. The Flutter
 * content is wrapped in the flutter_container layout, and its background view is hidden once the
 * first Flutter frame is displayed.
 */
package io.flutter

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.zentaFen.R
import io.flutter.embedding.android.FlutterFragment
import io.flutter.embedding.android.RenderMode
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugins.IFlutterHost
import io.flutter.plugins.PluginManager
import io.flutter.plugins.ZZCFlutterEngine

class MainFlutterFragment : FlutterFragment(),IFlutterHost {
    lateinit var bgView: View
    private var pluginManager: PluginManager? = null
    override fun getPluginManager(): PluginManager? = pluginManager
    override fun setPluginManager(pluginManager: PluginManager?) {
        this.pluginManager = pluginManager
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        var content = super.onCreateView(inflater, container, savedInstanceState)
        // The wrapper is inflated with attachToRoot false because the fragment manager attaches
        // the returned view itself.
        val layout = inflater.inflate(R.layout.flutter_container, container, false) as ViewGroup
        // Index 0 places the Flutter content beneath the container's background view.
        layout.addView(content,0, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        return layout
    }

    override fun onFlutterUiDisplayed() {
        super.onFlutterUiDisplayed()
        bgView.visibility = View.GONE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view passed here is the wrapper returned by onCreateView, which is why the
        // background view can be found in it.
        bgView = view.findViewById<View>(R.id.bgView)!!
    }

    override fun provideFlutterEngine(context: Context): FlutterEngine {
        return ZZCFlutterEngine(context, flutterShellArgs.toArray(),this)
    }

    companion object{
        @JvmStatic fun createFragment(universalLink:String?): Fragment =
            NewEngineFragmentBuilder(MainFlutterFragment::class.java)
                .renderMode(RenderMode.texture)
                .initialRoute(ConstantsKt.buildNativeCommonProps(universalLink).toString())
                .build<FlutterFragment>()
    }
}
