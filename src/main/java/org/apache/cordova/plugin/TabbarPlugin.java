/*
 * Lets the web page drive the native bottom tab bar by posting TabbarEvent objects on the default
 * EventBus, each marked with setFrom(2). base_updateBaseTabbar turns "1" flags into a list of tab
 * ids to reload. base_updateTabbarBadge and account_updateUserUnreadCount both set the badge on
 * the account tab. onTabbarSelected registers the page so that native code can later report the
 * selected tab through onTabbarSelected(String). The three update actions return true without
 * sending a response.
 */
package org.apache.cordova.plugin;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.zentaFen.model.TabbarEvent;

import java.util.ArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.plugin.base.BasePlugin;
import org.apache.cordova.plugin.base.PluginResponse;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

/**
 * 底部tabbar 插件
 */
public class TabbarPlugin extends BasePlugin {

    private final static String ACTION_STATE_CHANGED = "onTabbarSelected";
    private final static String BADGE_ACCOUNT = "account";// 我的

    @Override
    public boolean execute(String action, CordovaArgs data, CallbackContext callbackContext) throws JSONException {

        if (TextUtils.equals(action, "base_updateBaseTabbar")) {
            // Each argument that is exactly the string "1" adds one tab id. Index 3 is checked
            // before index 2, so with all five flags set the list is home, member, kf, chat,
            // account. Flags such as "true" or 1 as a number read as "1" only if optString gives
            // that text.
            ArrayList<String> reloadIds = new ArrayList<>();
            if (TextUtils.equals("1", data.optString(0))) {
                // 首页
                reloadIds.add("home");
            }

            if (TextUtils.equals("1", data.optString(1))) {
                // 服务
                reloadIds.add("member");
            }

            if (TextUtils.equals("1", data.optString(3))) {
                // 客服
                reloadIds.add("kf");
            }
            if (TextUtils.equals("1", data.optString(2))) {
                // 消息
                reloadIds.add("chat");
            }

            if (TextUtils.equals("1", data.optString(4))) {
                // 我的
                reloadIds.add("account");
            }

            // When no flag is set, no event is posted, but the action is still reported as
            // handled.
            if (!reloadIds.isEmpty()) {
                TabbarEvent event = new TabbarEvent();
                event.setFrom(2);
                event.setReloadIds(reloadIds);

                EventBus.getDefault().post(event);
            }

            return true;

        }

        if (TextUtils.equals(action, "base_updateTabbarBadge")) {
            String id = data.optString(0);
            // Only the account badge is handled; any other id, including an empty one, posts
            // nothing but still returns true.
            if (!TextUtils.isEmpty(id) && id.equals(BADGE_ACCOUNT)) {
                TabbarEvent event = new TabbarEvent();
                event.setFrom(2);

                TabbarEvent.Badge badge = new TabbarEvent.Badge();
                badge.id = id;
                // A missing or null second argument leaves the badge hidden without calling
                // getBoolean, which would throw a JSONException for a null entry.
                badge.visible = !data.isNull(1) && data.getBoolean(1);
                badge.text = data.optString(2);

                event.setBadge(badge);
                EventBus.getDefault().post(event);
            }
            return true;
        } else if (TextUtils.equals(action, "account_updateUserUnreadCount")) {
            if (!data.isNull(0)) {
                TabbarEvent event = new TabbarEvent();
                event.setFrom(2);

                TabbarEvent.Badge badge = new TabbarEvent.Badge();
                badge.id = BADGE_ACCOUNT;
                // The badge shows only when the argument is the string "1"; values such as "0" or
                // "5" hide it, and a null argument posts no event at all.
                badge.visible = TextUtils.equals(data.optString(0), "1");

                event.setBadge(badge);
                EventBus.getDefault().post(event);
            }
            return true;
        } else if (TextUtils.equals(action, ACTION_STATE_CHANGED)) {
            success(action, PluginResponse.success().toString(), callbackContext.hasListener());
            return true;
        }

        return super.execute(action, data, callbackContext);
    }

    public boolean hasLoginStatusListener() {
        return hasListener(ACTION_STATE_CHANGED);
    }

    /**
     * Called from native code when a tab is selected; the call is ignored unless the page
     * registered onTabbarSelected. For example, an id of home sends {"tabId":"home"}.
     */
    public void onTabbarSelected(String id) {
        if (!hasLoginStatusListener()) {
            return;
        }

        // The JSON is built and sent on the Cordova thread pool, not on the caller's thread.
        cordova.getThreadPool().execute(() -> {
            final JsonObject jsonResult = new JsonObject();
            jsonResult.addProperty("tabId", id);
            listener(ACTION_STATE_CHANGED, jsonResult.toString());
        });
    }

}
