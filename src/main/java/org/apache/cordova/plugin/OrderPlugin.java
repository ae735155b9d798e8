/*
 * Forwards an order status change from the web page as an OrderEvent built from the "orderId" and
 * "status" fields of argument 0. The action answers success, or an error response when the object
 * is missing, empty or lacks orderId.
 */
package org.apache.cordova.plugin;

import android.text.TextUtils;

import com.zentaFen.feature.order.OrderEvent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.plugin.base.BasePlugin;
import org.apache.cordova.plugin.base.PluginResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * order_updateStatus
 */
public class OrderPlugin extends BasePlugin {

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {

        if (TextUtils.equals(action, "order_updateStatus")) {

            JSONObject orderInfo = args.optJSONObject(0);
            // Only orderId is required. A missing status becomes "", e.g. {"orderId":"A1"} posts
            // ("A1", ""). The error is still delivered through success.
            if (orderInfo == null || orderInfo.length() == 0 || !orderInfo.has("orderId")) {
                String response = PluginResponse.error().toString();
                success(action, response);
                return true;
            }

            OrderEvent.postEvent(orderInfo.optString("orderId"), orderInfo.optString("status"));

            success(action, PluginResponse.success().toString());
            return true;
        }

        return super.execute(action, args, callbackContext);
    }
}
