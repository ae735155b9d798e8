/*
 * Publishes the app's dynamic launcher shortcuts from the server's desktop config. fetchShortcuts
 * requests the config at most once an hour unless forced, unwraps its "list" field and hands the
 * entries to buildDynamicShortcuts. That method turns each titled entry into a ShortcutInfo with
 * an icon from createIcon and a LinkActivity intent carrying the entry as JSON. An empty result
 * clears dynamic shortcuts, and after each update mutable pinned shortcuts that are not dynamic
 * get disabled. The ShortcutManager and lastFetchTime are the only state shared between calls.
 */
package com.zentaFen.feature.home.launch.shortcuts;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.bumptech.glide.Glide;
import com.google.gson.JsonElement;
import com.zhy.http.okhttp.IOkHttpUtils;
import com.zentaFen.R;
import com.zentaFen.feature.link.LinkActivity;
import com.zentaFen.network.NetConfig;
import com.zentaFen.network.xapi.response.DataSubFieldCallback;
import com.calneno.common.util.DateUtils;
import com.calneno.common.util.GsonUtils;
import com.calneno.common.util.SizeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 3D Touch
 * Shortcuts for Android 7.1+
 */

@RequiresApi(api = Build.VERSION_CODES.N_MR1)
public class ShortcutsManager {


    public final Activity activity;
    /**
     * Fetched once in the constructor and shared by every method; the class targets API 25
     * (N_MR1), where this service exists.
     */
    public final ShortcutManager shortcutManager;

    public ShortcutsManager(Activity activity) {
        this.activity = activity;
        this.shortcutManager = activity.getSystemService(ShortcutManager.class);
    }

    /**
     * Removes all dynamic shortcuts, then disables pinned ones; if the removal succeeds, no pinned
     * shortcut is dynamic any more, so every mutable pinned one qualifies.
     */
    public final void clearDynamicShortcuts() {
        try {
            shortcutManager.removeAllDynamicShortcuts();
        } catch (Exception e) {
            e.printStackTrace();
        }
        disableStaticPinnedShortcuts();
    }

    /**
     * Known keys map to bundled mipmaps and an empty value to the launcher icon; any other value
     * is loaded as an image URL.
     */
    public final Icon createIcon(String url) {
        int resId = 0;
        if (TextUtils.isEmpty(url)) {
            resId = R.mipmap.ic_launcher;
        } else {
            switch (url) {
                case "icon_order":
                    resId = R.mipmap.icon_shortcut_order;
                    break;
                case "icon_search":
                    resId = R.mipmap.icon_shortcut_search;
                    break;
                case "icon_pickcar":
                    resId = R.mipmap.icon_shortcut_pickcar;
                    break;
                case "icon_tips":
                    resId = R.mipmap.icon_shortcut_tips;
                    break;
            }
        }
        if (resId != 0) {
            return Icon.createWithResource(activity, resId);
        }
        try {
            int size = SizeUtils.dp2px(48.0F);
            // Blocks for up to 10 seconds at 48 dp square; Glide refuses a blocking get on the
            // main thread, which is why the fetch callback runs off it. Any failure or timeout
            // falls back to the launcher icon.
            Bitmap bitmap = Glide.with(activity)
                    .asBitmap().load(url)
                    .submit(size, size)
                    .get(10, TimeUnit.SECONDS);
            return Icon.createWithBitmap(bitmap);
        } catch (Exception e) {
            return Icon.createWithResource(activity, R.mipmap.ic_launcher);
        }
    }

    /**
     * 禁用既非不可变、也非动态的固定快捷方式
     */
    public final void disableStaticPinnedShortcuts() {
        // Example: with pinned ids 1 and 2 and a new dynamic set of only 1, id 2 is no longer
        // dynamic and gets disabled while id 1 stays.
        List<ShortcutInfo> pinnedShortcuts = shortcutManager.getPinnedShortcuts();
        if (pinnedShortcuts == null || pinnedShortcuts.isEmpty()) {
            return;
        }
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < pinnedShortcuts.size(); i++) {
            ShortcutInfo pinnedShortcut = pinnedShortcuts.get(i);
            if (pinnedShortcut.isImmutable() || pinnedShortcut.isDynamic()) {
                // 不可修改的快捷方式和动态快捷方式不处理
                continue;
            }
            ids.add(pinnedShortcut.getId());
        }
        if (ids.size() > 0) {
            try {
                shortcutManager.disableShortcuts(ids);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Disables each mutable pinned shortcut whose id is absent from the given list; a null or
     * empty list disables all mutable pinned shortcuts, dynamic or not.
     */
    public final void disablePinnedExcept(List<ShortcutInfo> shortcutInfos) {
        List<ShortcutInfo> pinnedShortcuts = shortcutManager.getPinnedShortcuts();
        if (pinnedShortcuts == null || pinnedShortcuts.isEmpty()) {
            return;
        }
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < pinnedShortcuts.size(); i++) {
            ShortcutInfo pinnedShortcut = pinnedShortcuts.get(i);
            if (pinnedShortcut.isImmutable()) {
                // 不可修改的快捷方式不处理
                continue;
            }
            boolean found = false;
            String pinnedShortcutId = pinnedShortcut.getId();
            if (shortcutInfos != null && !shortcutInfos.isEmpty()) {
                for (int j = 0; j < shortcutInfos.size(); j++) {
                    ShortcutInfo newShortcut = shortcutInfos.get(j);
                    if (TextUtils.equals(pinnedShortcutId, newShortcut.getId())) {
                        found = true;
                        break;
                    }
                }
            }
            if (!found) {
                ids.add(pinnedShortcutId);
            }
        }
        if (ids.size() > 0) {
            try {
                shortcutManager.disableShortcuts(ids);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Goes through the one-hour throttle in fetchShortcuts.
     */
    public void refreshShortcuts() {
        fetchShortcuts(false);
    }

    /**
     * Written in onAfter when a request ends; it starts at 0, so the first unforced call is not
     * throttled.
     */
    public long lastFetchTime;

    public void fetchShortcuts(boolean force) {
        // The request is skipped only when force is false and the last fetch ended under 3,600,000
        // ms (one hour) ago.
        if (!force && (DateUtils.getNowMillis() - lastFetchTime) < 3600000L) {
            return;
        }
        String url = NetConfig.getBookUrl() + "/app/v1/desktop/config";
        // Callbacks run off the main thread, letting buildDynamicShortcuts block in createIcon
        // while loading remote icons.
        IOkHttpUtils.get()
                .url(url)
                .build()
                .setCallbackInMainThread(false)
                .execute(new DataSubFieldCallback<List<ShortcutsBean>>() {

                    @Override
                    public List<ShortcutsBean> convertElement(JsonElement element) throws Exception {
                        // Only an object carrying a "list" field is parsed; anything else converts
                        // to null, and a null list reaching buildDynamicShortcuts clears the
                        // shortcuts.
                        if (element != null && element.isJsonObject()
                                && element.getAsJsonObject().has("list")) {
                            return super.convertElement(element.getAsJsonObject().get("list"));
                        } else {
                            return null;
                        }
                    }

                    @Override
                    public void onResponse(List<ShortcutsBean> response, int id) {
                        super.onResponse(response, id);
                        buildDynamicShortcuts(response);
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        lastFetchTime = DateUtils.getNowMillis();
                    }
                });
    }

    public final void buildDynamicShortcuts(List<ShortcutsBean> response) {
        if (response == null || response.isEmpty()) {
            clearDynamicShortcuts();
            return;
        }

        List<ShortcutInfo> shortcuts = new ArrayList<>();
        int maxCount = shortcutManager.getMaxShortcutCountPerActivity();
        // Stops once maxCount shortcuts are built; null or untitled entries are skipped and do not
        // count toward the limit.
        for (int i = 0; i < response.size() && shortcuts.size() < maxCount; i++) {
            ShortcutsBean shortcutBean = response.get(i);
            if (shortcutBean == null || TextUtils.isEmpty(shortcutBean.title)) {
                continue;
            }
            if (TextUtils.isEmpty(shortcutBean.touchId)) {
                // A missing id becomes the 1-based position in the response, skipped entries
                // included: entries at index 0 and 2 without ids get "1" and "3".
                shortcutBean.touchId = String.valueOf(i + 1);
            }
            Intent intent = LinkActivity.createIntent(activity, shortcutBean.url, ShortcutsBean.TOUCH_EXTRA_KEY);
            // Set after the default id is filled in, so the JSON extra carries the id actually
            // used.
            intent.putExtra(ShortcutsBean.TOUCH_EXTRA_KEY, GsonUtils.toJson(shortcutBean));
            ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(activity, shortcutBean.touchId)
                    .setShortLabel(shortcutBean.title)
                    .setLongLabel(shortcutBean.title)
                    .setIcon(createIcon(shortcutBean.icon))
                    .setIntent(intent)
                    .build();
            shortcuts.add(shortcutInfo);
        }
        // If every entry was filtered out, the result is handled like an empty response.
        if (shortcuts.size() > 0) {
            try {
                shortcutManager.setDynamicShortcuts(shortcuts);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after the new set is applied, so pinned shortcuts for entries no longer
            // published are disabled.
            disableStaticPinnedShortcuts();
        } else {
            clearDynamicShortcuts();
        }

    }

    /**
     * Empty body; calls have no effect.
     */
    public static void logMessage(String msg) {
    }
}
