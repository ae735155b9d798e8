/*
 * Answers addAnalyticsEvent with a bare success result and hands every other method to BasePlugin,
 * which reports it unhandled.
 */
package io.flutter.plugins

import org.json.JSONObject

class AnalyticsPlugin:BasePlugin() {
    override fun handleMethod(method: String, json: JSONObject?, callbackContext: CallbackContext): Boolean {
        when(method){
            "addAnalyticsEvent"-> callbackContext.sendJsonResult(buildSuccess())
            else-> return super.handleMethod(method, json, callbackContext)
        }
        return true
    }
}
