/*
 * Turns a "postNotification" call into a NotificationEvent posted on the default EventBus,
 * carrying the name and the optional info object; null args get an error reply.
 */
package io.flutter.plugins

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class ZZCNotificationFlutterPlugin : BasePlugin() {
    override fun handleMethod(
        method: String,
        args: JSONObject?,
        callbackContext: CallbackContext
    ): Boolean {
        if (args == null) {
            callbackContext.sendJsonResult(buildError())
            return true
        }
        if (method == "postNotification") {
            val name = args.optString("name")
            val info = args.optJSONObject("info")
            // The success reply is sent before the event is posted; a missing info key or a value
            // that is not an object gives null info.
            callbackContext.sendJsonResult(buildSuccess())
            EventBus.getDefault().post(NotificationEvent(name, info))
            return true
        }
        return super.handleMethod(method, args, callbackContext)
    }
}
