package com.dralabex.supermap.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.dralabex.supermap.article_mention.ArticleMentionPlugin;
import com.dralabex.supermap.bookmark.bookmark.BookmarkPlugin;
import com.elnomex.plugin.BackgroundServicePlugin;
import com.zentafen.search_plugin.SearchPlugin;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugins.NotificationEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * OnlyFlutterActivity started from its Intent runs a cached engine with the app's plugins
 * registered; method calls sent from Dart reach the plugins and their replies come back.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlyFlutterActivityTest {
    private FlutterEngine engine;
    private final List<NotificationEvent> notifications = new ArrayList<>();

    @Subscribe
    public void onNotification(NotificationEvent event) {
        notifications.add(event);
    }

    @Before
    public void setUp() {
        FlutterEngineCache.getInstance().clear();
        // As if this map page is the first Flutter page the app opens.
        BackgroundServicePlugin.staticChannel = null;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnlyFlutterActivity.class)
                .setData(Uri.parse("https://m.example/flutter/page?c=1&exEngineId=t"))
                .putExtra("mainRunFunction", "main");
        Robolectric.buildActivity(OnlyFlutterActivity.class, intent).setup().get();
        engine = FlutterEngineCache.getInstance().get("only_flutter_activity_maint");
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        OnlyFlutterActivity.setCallback(null);
        EventBus.getDefault().unregister(this);
        SearchPlugin.Companion.setListener(null);
        BackgroundServicePlugin.staticChannel = null;
    }

    private Object callFromDart(String channel, String method, Object args) {
        Object[] reply = {"no reply"};
        engine.getDartExecutor().handleMessageFromDart(channel, new MethodCall(method, args), r -> reply[0] = r);
        return reply[0];
    }

    private Map<String, Object> bridgeArgs(String plugin, String method, Map<String, Object> args) {
        Map<String, Object> call = new HashMap<>();
        call.put("class", plugin);
        call.put("method", method);
        call.put("args", args);
        return call;
    }

    /** Started with only its entry function and no link, the page opens its route with an empty url. */
    @Test
    public void withoutALinkTheCallbackGetsAnEmptyUrl() {
        List<String> opened = new ArrayList<>();
        OnlyFlutterActivity.setCallback(new OnlyFlutterActivity.Callback() {
            @Override
            public void onOpenUrl(String routeName, String url) {
                opened.add(routeName + " " + url);
            }
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnlyFlutterActivity.class)
                .putExtra("mainRunFunction", "main");

        Robolectric.buildActivity(OnlyFlutterActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("main "), opened);
    }

    @Test
    public void bridgeCallReachesNativePluginAndRepliesSuccess() throws Exception {
        Map<String, Object> args = new HashMap<>();
        args.put("name", "tripSaved");
        args.put("info", new HashMap<>(Map.of("id", 7)));

        Object reply = callFromDart("zzc.flutter.bridge", "callNativePlugin",
                bridgeArgs("ZZCNotificationFlutterPlugin", "postNotification", args));

        assertEquals("0", new JSONObject((String) reply).getString("state"));
        assertEquals(1, notifications.size());
        assertEquals("tripSaved", notifications.get(0).getName());
        assertEquals(7, notifications.get(0).getArguments().getInt("id"));
    }

    @Test
    public void bridgeReportsUnknownPluginMethodAndBadArguments() throws Exception {
        Object unknownPlugin = callFromDart("zzc.flutter.bridge", "callNativePlugin",
                bridgeArgs("NoSuchPlugin", "postNotification", new HashMap<>()));
        assertEquals("102", new JSONObject((String) unknownPlugin).getString("state"));

        Object unknownMethod = callFromDart("zzc.flutter.bridge", "callNativePlugin",
                bridgeArgs("ZZCNotificationFlutterPlugin", "noSuchMethod", new HashMap<>()));
        assertEquals("103", new JSONObject((String) unknownMethod).getString("state"));

        Map<String, Object> noMethod = new HashMap<>();
        noMethod.put("class", "ZZCNotificationFlutterPlugin");
        Object badArgs = callFromDart("zzc.flutter.bridge", "callNativePlugin", noMethod);
        assertEquals("101", new JSONObject((String) badArgs).getString("state"));

        assertNull(callFromDart("zzc.flutter.bridge", "otherMethod", null));
        assertTrue(notifications.isEmpty());
    }

    /** Bookmark messages Dart sends the background service are handed on to it and answered. */
    @Test
    public void bookmarkMessageReachesTheBackgroundService() {
        engine.getDartExecutor().setDartMessageHandler("background_service_plugin", (message, reply) -> reply.reply(3));

        Object reply = callFromDart("background_service_plugin", "onMessage",
                new HashMap<>(Map.of("serviceId", BookmarkPlugin.Companion.getPluginId(), "action", "get_favorite_num")));

        assertEquals(3, reply);
    }

    @Test
    public void searchPluginOpensTheUrlDartAsksFor() {
        List<String> opened = new ArrayList<>();
        SearchPlugin.Companion.setListener(opened::add);

        Object reply = callFromDart("search_plugin", "openURL", "https://m.example/search?q=camp");

        assertEquals(Boolean.TRUE, reply);
        assertEquals(List.of("https://m.example/search?q=camp"), opened);
    }

    @Test
    public void articleMentionOpensUrlThroughItsHandler() {
        List<String> opened = new ArrayList<>();
        ArticleMentionPlugin.init(engine);
        ArticleMentionPlugin.setOnMethodCallHandler(new ArticleMentionPlugin.OnMethodCallHandler() {
            @Override
            public void openUrl(String url) {
                opened.add(url);
            }
        });

        callFromDart("article_mention", "openUrl", new HashMap<>(Map.of("url", "https://m.example/article/1")));

        assertEquals(List.of("https://m.example/article/1"), opened);
    }
}
