/*
 * Carries a notification name together with optional JSON arguments.
 */
package io.flutter.plugins

import org.json.JSONObject

class NotificationEvent(val name:String,val arguments:JSONObject?) {
}
