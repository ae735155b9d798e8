/*
 * Shows or hides the loading view, network error page and top bar of the attached activity, shows
 * toasts and goes back a page, for calls from Flutter. Loading and error-page changes reply
 * through sendCallbackJson under the method's name. When the needed view cannot be found, the
 * reply is a 401 error instead.
 */
package io.flutter.plugins

import android.view.View
import android.view.ViewStub
import com.zentaFen.R
import com.zentaFen.network.NetErrorPage
import com.calneno.common.util.NetworkUtils
import com.calneno.common.util.ToastUtils
import org.json.JSONObject

class UIPlugin : BasePlugin() {

    /**
     * Looked up on first use and cached; it stays null, and is looked up again, while the view is
     * missing.
     */
    private var loadingLayout: View? = null
    /**
     * Inflated from the netErrorLayout ViewStub on first show, then reused.
     */
    private var errorPage: NetErrorPage? = null

    override fun handleMethod(
        method: String,
        args: JSONObject?,
        callbackContext: CallbackContext
    ): Boolean {
        // startLoad, stopLoad and showNetworkFail reply through sendCallbackJson, keyed by method
        // name; showToast and popPage reply through callbackContext.
        when (method) {
            "startLoad" -> {
                setLoadingVisible(true)
                return true
            }
            "stopLoad" -> {
                setLoadingVisible(false)
                return true
            }
            "showToast" -> {
                // A missing key or null args gives an empty or null toast, which is skipped, but
                // success is still sent.
                val toast = args?.optString("toast", "")
                if (!toast.isNullOrEmpty()) {
                    ToastUtils.showShort(toast)
                }
                callbackContext.sendJsonResult(buildSuccess())
                return true
            }
            "popPage" -> {
                getPluginManager().activityPluginBinding.activity.onBackPressed()
                callbackContext.sendJsonResult(buildSuccess())
                return true
            }
            "showNetworkFail" -> {
                setNetErrorVisible(true)
                return true
            }
        }
        return super.handleMethod(method, args, callbackContext)
    }

    private fun setNetErrorVisible(visible: Boolean) {
        // Hiding before the page was ever inflated just reports success, without inflating it.
        if (errorPage == null) {
            if (!visible) {
                sendCallbackJson("showNetworkFail", buildSuccess())
                return
            }

            val stub = findViewById<ViewStub>(R.id.netErrorLayout)
            // A ViewStub can be inflated only once, so the page is kept here for later calls; a
            // missing stub leaves it null and leads to the 401 reply.
            errorPage = stub?.inflate() as NetErrorPage?
            // 点击重试：有网络时隐藏错误页，否则提示网络错误
            errorPage?.setOnErrorPageListener {
                if (NetworkUtils.isConnected()) {
                    setNetErrorVisible(false)
                    sendCallbackJson("showNetworkFail", buildSuccess())
                } else {
                    ToastUtils.showLongRes(R.string.network_error)
                }
            }
        }

        errorPage?.also {
            if (visible) {
                it.visibility = View.VISIBLE
                setTopbarVisible(true)
            } else {
                it.visibility = View.GONE
                sendCallbackJson("showNetworkFail", buildSuccess())
            }
        } ?: sendCallbackJson("showNetworkFail", buildError("401", "尚未支持"))
    }

    private fun setLoadingVisible(visible: Boolean) {
        if (loadingLayout == null) {
            loadingLayout = findViewById(R.id.loadingLayout)
        }

        loadingLayout?.also {
            if (visible) {
                it.visibility = View.VISIBLE
                sendCallbackJson("startLoad", buildSuccess())
            } else {
                it.visibility = View.GONE
                // Stopping the loading view also hides the top bar.
                setTopbarVisible(false)
                sendCallbackJson("stopLoad", buildSuccess())
            }
        }?: sendCallbackJson(if (visible) "startLoad" else "stopLoad", buildError("401", "尚未支持"))
    }

    private fun setTopbarVisible(visible: Boolean) {
        findViewById<View>(R.id.topbarLayout)?.also {
            it.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

}
