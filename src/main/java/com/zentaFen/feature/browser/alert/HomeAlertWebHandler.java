/*
 * Home-screen alert handler backed by an AlertCache stored as JSON in the "ZZCPopupActivities"
 * preferences under showWebActivity. bindCache builds the alert from the cache. Each confirmed
 * show records its time and then updates or removes the stored entry.
 */
package com.zentaFen.feature.browser.alert;

import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.calneno.common.util.DateUtils;
import com.calneno.common.util.GsonUtils;
import com.calneno.common.util.SPUtils;

public class HomeAlertWebHandler extends AlertWebHandler {
    private static final String SHOW_WEB_ACTIVITY_KEY = "showWebActivity";

    AlertCache alertCache;
    public long lastShowTime;

    /**
     * Returns null when nothing is stored.
     */
    public static AlertCache getCachedAlert() {
        SharedPreferences sharedPreferences = SPUtils.getPreferences("ZZCPopupActivities");
        String cachedData = sharedPreferences.getString(SHOW_WEB_ACTIVITY_KEY, null);

        if (!TextUtils.isEmpty(cachedData)) {
            return GsonUtils.fromJson(cachedData, AlertCache.class);
        }

        return null;
    }

    @Override
    public void scheduleShow(boolean needSureShow) {
        if (!needSureShow) {
            return;
        }

        pendingShow = true;
        super.scheduleShow(true);

        // Needs alertBean, which bindCache sets, before a confirmed show.
        alertBean.lastPopupTime = DateUtils.currentTimeMillis();

        if (alertCache != null) {
            alertCache.markShown();

            SharedPreferences sharedPreferences = SPUtils.getPreferences("ZZCPopupActivities");
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Removed once expired, as a ONCE popup is right after its show. Otherwise it is
            // rewritten only if still stored, so an entry removed elsewhere isn't recreated.
            if (alertCache.isExpired()) {
                editor.remove(SHOW_WEB_ACTIVITY_KEY).apply();
            } else if (sharedPreferences.contains(SHOW_WEB_ACTIVITY_KEY)) {
                editor.putString(SHOW_WEB_ACTIVITY_KEY, GsonUtils.toJson(alertCache)).apply();
            }
        }
    }

    public void bindCache(@NonNull AlertCache alertCache, Runnable postInit) {
        this.alertCache = alertCache;

        alertBean = new AlertBean();

        alertBean.url = alertCache.url;
        alertBean.showPopup = true;
        // showCurrentAlert passes this same bean, so without this flag showAlert would find
        // nothing to load and return false.
        pendingLoad = true;
        lastShowTime = DateUtils.currentTimeMillis();

        if (postInit != null) {
            postInit.run();
        }
    }
}
