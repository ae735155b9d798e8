/*
 * Handles "openURL" by routing the url argument in the current activity and replying with state
 * "0"; other methods go to BasePlugin.
 */
package io.flutter.plugins

import com.zentaFen.util.AppUrlUtils
import org.json.JSONObject

class RouterPlugin : BasePlugin() {
    override fun handleMethod(
        method: String,
        args: JSONObject?,
        callbackContext: CallbackContext
    ): Boolean {
        // Null args get the error reply but still count as handled.
        if (args == null) {
            callbackContext.sendJsonResult(buildError())
            return true
        }
        return when (method) {
            "openURL" -> {
                val url = args.optString("url")
                AppUrlUtils.routeAndOpen(getPluginManager().activityPluginBinding.activity, url)
                callbackContext.sendJsonResult(buildResult("0", ""))
                true
            }
            else -> super.handleMethod(method, args, callbackContext)
        }
    }

}
