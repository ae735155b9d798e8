/*
 * Helpers shared by the push providers for configuration strings, app meta-data, Bundle-to-JSON
 * conversion and Android notification channels. getConfigString is the central lookup: a map set
 * through setOverrides wins, and otherwise the key is read as a string resource of the app's own
 * package. The channel helpers build on it. They use the configured channel_id and fall back to
 * channel_id_default. A missing configured channel is created only after a temporary test channel
 * shows its importance is above zero.
 */
package com.calneno.push.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class Utils {

    /**
     * Static and process-wide; null means no overrides, and a key mapped to null still overrides
     * the resource and yields null.
     */
    private static Map<String, String> overrides;

    /**
     * Nested Bundles become nested JSONObjects through recursion; other values are put as they
     * are, and a value that put rejects is dropped. For example, {a: 1, b: {c: "x"}} becomes
     * {"a":1,"b":{"c":"x"}}.
     */
    public static JSONObject bundleToJson(Bundle b) {
        if (b == null) return null;
        JSONObject o = new JSONObject();
        for (String s : b.keySet()) {
            Object v = b.get(s);
            if (v instanceof Bundle) {
                v = Utils.bundleToJson((Bundle) v);
            }
            try {
                o.put(s, v);
            } catch (Exception ignored) {
            }
        }
        return o;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static NotificationChannel createChannel(NotificationManager notificationManager, String channelId, String channelName, String description) {
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.setDescription(description);
        notificationChannel.enableVibration(true);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationManager.createNotificationChannel(notificationChannel);
        // The channel is read back from the manager so the returned object shows what the system
        // stored, including a lowered importance on an existing id.
        notificationChannel = notificationManager.getNotificationChannel(channelId);
        return notificationChannel;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static NotificationChannel getDefaultChannel(Context context) {
        // This returns null when channel_id is missing or when its creation is refused by the
        // importance check below, and only then is the fallback tried.
        NotificationChannel notificationChannel = getOrCreateChannel(context, getConfigString(context, "channel_id"));
        if (notificationChannel == null) {
            //如果获取不到通知渠道则使用默认的通知渠道
            notificationChannel = getOrCreateChannel(context, getConfigString(context, "channel_id_default"));
        }
        return notificationChannel;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static NotificationChannel getOrCreateChannel(Context context, String channelId) {
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        // Returns null when there is no NotificationManager or the id is empty, which also covers
        // a missing config string.
        if (notificationManager == null || TextUtils.isEmpty(channelId)) {
            return null;
        }
        NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelId);
        if (notificationChannel != null) {
            return notificationChannel;
        }

        String defaultCid = getConfigString(context, "channel_id");
        String name = getConfigString(context,"channel_name");
        String description = getConfigString(context,"channel_description");
        // The temporary-channel test runs only for the configured channel_id; channel_id_default
        // and other ids are created directly.
        if (TextUtils.equals(defaultCid, channelId)) {
            //先创建临时渠道检查其重要性，若不大于0则删除并不再创建
            NotificationChannel tmpChannel = createChannel(notificationManager, "push_channel_temp", name, description);
            if (tmpChannel == null) {
                return null;
            }
            // An importance of 0 or below is treated as notifications being off, so the real
            // channel is not created and getDefaultChannel falls back to channel_id_default.
            if (tmpChannel.getImportance() <= 0) {
                notificationManager.deleteNotificationChannel("push_channel_temp");
                return null;
            }
            // The temporary channel is deleted in both branches, so it does not remain after the
            // check.
            notificationManager.deleteNotificationChannel("push_channel_temp");
        }

        //创建通知渠道
        NotificationChannel channel = createChannel(notificationManager, channelId, name, description);
        return channel;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static NotificationChannelGroup createChannelGroup(NotificationManager notificationManager, String groupId, String groupName) {
        NotificationChannelGroup notificationChannelGroup = new NotificationChannelGroup(groupId, groupName);
        notificationManager.createNotificationChannelGroup(notificationChannelGroup);
        return notificationChannelGroup;
    }

    /**
     * Returns null for a null context, a missing package manager or an unknown package;
     * appInfo.metaData is itself null when the manifest declares none.
     */
    public static Bundle getMetaData(Context context) {
        try {
            if (context == null) {
                return null;
            }
            final PackageManager pm = context.getPackageManager();
            if (pm == null) {
                return null;
            }
            ApplicationInfo appInfo = pm.getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo == null) {
                return null;
            }
            return appInfo.metaData;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return null;
    }

    public static String getMetaString(Context context, String name) {
        Bundle data = getMetaData(context);
        if (data != null) {
            Object value = data.get(name);
            if (value != null) {
                // Non-string values are converted with toString, so an integer meta-data value of
                // 123 returns "123".
                return value.toString();
            }
        }
        return null;
    }

    public static String getChannelId(Context context) {
        // Starts from channel_id_default, so devices below API 26, or a failed channel lookup,
        // still get that id.
        String channelId = Utils.getConfigString(context, "channel_id_default");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = Utils.getDefaultChannel(context);
            if (notificationChannel != null) {
                String cid = notificationChannel.getId();
                if (!TextUtils.isEmpty(cid)) {
                    channelId = cid;
                }
            }
        }
        return channelId;
    }

    public static int getResourceId(Context context, String name, String defType) {
        try {
            String packageName = context.getPackageName();
            // getIdentifier returns 0, not -1, for an unknown name; -1 comes only from an
            // exception here.
            return context.getResources().getIdentifier(name, defType, packageName);
        } catch (Exception e) {
            return -1;
        }
    }

    public static String getConfigString(Context context, String key) {
        try {
            if(overrides != null) {
                if(overrides.containsKey(key)) {
                    return overrides.get(key);
                }
            }
            // An unknown key gives id 0, so getString throws and the catch below returns null; in
            // every case a missing key yields null.
            int resId = getResourceId(context, key, "string");
            if (resId == -1) {
                return null;
            }
            return context.getResources().getString(resId);
        } catch (Exception ignored) {
        }
        return null;
    }

    public static void setOverrides(Map<String, String> overrides) {
        Utils.overrides = overrides;
    }

    /**
     * Copies each top-level key of src onto target and replaces matching keys; if a put fails, the
     * loop stops and the remaining keys are skipped.
     */
    public static void copyJson(JSONObject src, JSONObject target) {
        try {
            for(Iterator<String> iterator = src.keys(); iterator.hasNext();) {
                String key = iterator.next();
                target.put(key, src.get(key));
            }
        } catch (Exception ignored) {
        }
    }
}
