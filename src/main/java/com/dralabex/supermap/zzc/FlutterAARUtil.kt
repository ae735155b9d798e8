/*
 * Prepares shared app services for the embedded Flutter module. init runs these steps in order:
 * the test-environment flag, network monitoring, the common library context, the app-version
 * check, Mapbox with the given token, and the POI category config. initFlutterEventHelper hands a
 * single listener helper to both the activity and fragment base classes.
 */
package com.dralabex.supermap.zzc

import android.app.Application
import com.dralabex.module.common.LibCommonCtx
import com.dralabex.module.common.network.NetworkMonitor
import com.dralabex.module.common.sharepreference.AppSp
import com.dralabex.sdk.PoiCategoryConfig
import com.dralabex.supermap.base.BaseActivity
import com.dralabex.supermap.base.BaseFragment
import com.dralabex.supermap.base.FlutterListenerHelper
import com.dralabex.supermap.framework.MapboxInitializer
import com.dralabex.supermap.utils.FlutterUtil

object FlutterAARUtil {

    var mainFunctionName: String = "main"

    fun init(context: Application, mapboxToken: String, versionCode: Int, isTestEnv: Boolean) {
        FlutterUtil.setTestEnv(context, isTestEnv)
        NetworkMonitor.getInstance().register(context)
        // The versionCode captured from init's argument is what getVersionCode returns to the
        // common library.
        LibCommonCtx.init(context, object : LibCommonCtx.DralabexMapSDKAppInfo {
            override fun getVersionCode(): Int {
                return versionCode
            }

            override fun getMajiaType(): String {
                return ""
            }

        })
        // The version check runs only after LibCommonCtx.init has received the app info object.
        AppSp.checkAppVersion()
        MapboxInitializer.init(context, mapboxToken)
        PoiCategoryConfig.getInstance(context)
    }

    /**
     * Each call returns a new, empty mutable map.
     */
    fun getExtendData(): Map<String, Any?> {
        val result = mutableMapOf<String, Any?>()
        return result
    }

    /**
     * BaseActivity and BaseFragment both receive the same helper instance.
     */
    fun initFlutterEventHelper(helper: FlutterListenerHelper) {
        BaseActivity.setFlutterListenerHelper(helper)
        BaseActivity.setFlutterListenerHelper(helper)
        BaseFragment.setFlutterListenerHelper(helper)
    }
}
