/*
 * Handles three Cordova actions that drive a pop-up web page. "showWebActivity" parses its first
 * argument into an AlertBean and shows it through AlertWebHandler; the hide and page-finished
 * actions act on an AlertWebFragment host, or, under HomeActivity, post a coupon event carrying
 * the host on the default EventBus.
 */
package org.apache.cordova.plugin

import androidx.fragment.app.FragmentActivity

import com.zentaFen.feature.browser.alert.AlertBean
import com.zentaFen.feature.browser.alert.AlertWebFragment
import com.zentaFen.feature.browser.alert.AlertWebHandler
import com.zentaFen.feature.home.HomeActivity
import com.zentaFen.model.CouponEvent
import com.zentaFen.model.ShowCouponEvent
import com.calneno.common.util.GsonUtils

import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaArgs
import org.apache.cordova.plugin.base.BasePlugin
import org.apache.cordova.plugin.base.PluginResponse
import org.greenrobot.eventbus.EventBus
import org.json.JSONException

class AlertWebPlugin : BasePlugin() {

    @Throws(JSONException::class)
    override fun execute(action: String, args: CordovaArgs, callbackContext: CallbackContext): Boolean {
        // A local copy lets the `is` checks below smart-cast it.
        val host = host
        when (action) {
            "showWebActivity" -> {//展示web页面
                val bean = GsonUtils.fromJson(args.optString(0), AlertBean::class.java)

                // A null bean or one without a url is skipped silently, yet success is still
                // reported.
                if (bean != null && bean.hasUrl()) {
                    val handler = AlertWebHandler()
                    // The cast throws ClassCastException if the activity is not a
                    // FragmentActivity.
                    handler.showAlert(cordova.activity as FragmentActivity, bean)
                }
            }
            "hideWebActivity" -> {//关闭web页面
                // A fragment host wins; the event is posted only otherwise.
                if (host is AlertWebFragment) {
                    host.requestHandlerHide()
                } else if (cordova.activity is HomeActivity) {
                    val cEvent = CouponEvent()
                    cEvent.show = false
                    cEvent.iControllerView = host
                    EventBus.getDefault().post(cEvent)
                }
            }
            "webActivityPageFinished" -> {//web页面加载完成
                if (host is AlertWebFragment) {
                    host.showAndClearHistory()
                } else if (cordova.activity is HomeActivity) {
                    val cEvent = ShowCouponEvent()
                    cEvent.show = true
                    cEvent.iControllerView = host
                    EventBus.getDefault().post(cEvent)

                }
            }
        }
        // Sent for every action, unknown ones included.
        success(action, PluginResponse.success<Any>().toString())

        // Returning true means Cordova never reports an action as unhandled.
        return true
    }
}
