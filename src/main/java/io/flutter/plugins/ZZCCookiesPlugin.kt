/*
 * Returns the cookies for a domain as {"cookies": ...} in a success reply. A full URL is reduced
 * to its host, and the app host is used when no domain is left.
 */
package io.flutter.plugins

import android.net.Uri
import android.webkit.URLUtil
import org.apache.cordova.util.CookieUtils
import org.json.JSONObject

class ZZCCookiesPlugin : BasePlugin() {
    override fun handleMethod(
        method: String,
        args: JSONObject?,
        callbackContext: CallbackContext
    ): Boolean {
        if (args == null) {
            callbackContext.sendJsonResult(buildError())
            return true
        }
        return when (method) {
            "getCookies" -> {
                var domain: String? = args.optString("domain")
                if (URLUtil.isNetworkUrl(domain)) {
                    try {
                        domain = Uri.parse(domain).host
                    } catch (e: Exception) {
                    }
                }
                // Covers a missing key, for which optString gives "", and a URL without a host.
                if (domain.isNullOrEmpty()) {
                    domain = CookieUtils.getAppHost()
                }
                callbackContext.sendJsonResult(buildSuccess(JSONObject().put("cookies", CookieUtils.getCookie(domain))))
                true
            }
            else -> super.handleMethod(method, args, callbackContext)
        }
    }
}
