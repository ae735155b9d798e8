package io.flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dralabex.supermap.bookmark.bookmark.BookmarkPlugin;
import com.zentaFen.R;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.account.LoginActivity;
import com.zentaFen.feature.home.HomeActivity;
import com.zentaFen.model.Account;
import com.zentaFen.util.AppUrlUtils;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's Flutter page host: MainFlutterActivity opened from its Intent starts a Flutter route
 * with the app's common props; method calls Dart sends reach the app's plugins (the bridge's
 * RouterPlugin, the search module's search_plugin, zzc_common_utils, article_mention, the
 * background service), which answer from the app and open urls through the app's router.
 */
@RunWith(RobolectricTestRunner.class)
public class MainFlutterActivityTest {
    private static final String PAGE = "https://m.example/trip/7";

    private final Application app = RuntimeEnvironment.getApplication();

    private static Object callFromDart(FlutterEngine engine, String channel, String method, Object args) {
        Object[] reply = {"no reply"};
        engine.getDartExecutor().handleMessageFromDart(channel, new MethodCall(method, args), r -> reply[0] = r);
        shadowOf(Looper.getMainLooper()).idle();
        return reply[0];
    }

    /** The app's router hands a web page to home, which shows it in a tab or opens it. */
    private static void assertOpensPage(Intent started) {
        assertNotNull(started);
        assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(PAGE, started.getStringExtra("home_tab_url"));
    }

    @Test
    public void pageStartsWithCommonPropsAndBridgeRouterOpensUrls() throws Exception {
        MainFlutterActivity activity = Robolectric.buildActivity(MainFlutterActivity.class,
                MainFlutterActivity.buildIntent(app, "https://links.example/zjqCity")).setup().get();

        FlutterEngine engine = activity.getFlutterEngine();
        assertTrue(engine.getDartExecutor().isExecutingDart());
        assertEquals("https://links.example/zjqCity", activity.properties.getString("universalLink"));
        JSONObject common = activity.properties.getJSONObject("nativeCommonProps");
        assertEquals("https://links.example/zjqCity", common.getString("_route"));
        assertEquals("android", common.getString("_sys_type"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.topbarLayout).getVisibility());

        Map<String, Object> call = new HashMap<>();
        call.put("class", "RouterPlugin");
        call.put("method", "openURL");
        call.put("args", new HashMap<>(Map.of("url", PAGE)));
        Object reply = callFromDart(engine, "zzc.flutter.bridge", "callNativePlugin", call);

        assertEquals("0", new JSONObject((String) reply).getString("state"));
        assertOpensPage(shadowOf(activity).getNextStartedActivity());
    }

    private MainFlutterActivity openPage() {
        return Robolectric.buildActivity(MainFlutterActivity.class,
                MainFlutterActivity.buildIntent(app, "https://links.example/zjqCity")).setup().get();
    }

    @Test
    public void routerOpensFlutterLinksOnTheDeclaredPage() {
        AppCompatActivity from = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AppUrlUtils.routeUrl(from, "https://oia.carhire.example/location_picker");
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(MainFlutterActivity.class.getName(), started.getComponent().getClassName());
        // The manifest declares the page, so the system can start it.
        assertNotNull(app.getPackageManager().resolveActivity(started, 0));
    }

    @Test
    public void commonUtilsAreAnsweredByTheAppAtStart() {
        MainFlutterActivity activity = openPage();
        FlutterEngine engine = activity.getFlutterEngine();

        assertEquals(false, callFromDart(engine, "zzc_common_utils", "isLogin", null));
        assertEquals(true, callFromDart(engine, "zzc_common_utils", "login", null));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        Account account = new Account();
        account.setUserId("42");
        ZZCApplication.getInstance().setAccount(account, false);
        assertEquals(true, callFromDart(engine, "zzc_common_utils", "isLogin", null));
        assertEquals("42", callFromDart(engine, "zzc_common_utils", "queryLoginUserId", null));
        assertEquals(ZZCApplication.getInstance().getUserAgent(), callFromDart(engine, "zzc_common_utils", "getUserAgent", null));

        callFromDart(engine, "zzc_common_utils", "openUrl", new HashMap<>(Map.of("url", PAGE)));
        assertOpensPage(shadowOf(activity).getNextStartedActivity());
    }

    /** The bridge test above runs on an engine that has article_mention joined too. */
    @Test
    public void articleMentionLinksOpenThroughTheRouter() {
        MainFlutterActivity activity = openPage();
        callFromDart(activity.getFlutterEngine(), "article_mention", "openUrl", new HashMap<>(Map.of("url", PAGE)));
        assertOpensPage(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void bookmarkRequestsAndDartMessagesReachTheBackgroundService() {
        FlutterEngine engine = openPage().getFlutterEngine();
        List<MethodCall> toDart = new ArrayList<>();
        // Dart's background service: answers each message with a count.
        engine.getDartExecutor().setDartMessageHandler("background_service_plugin", (message, reply) -> {
            toDart.add((MethodCall) message);
            reply.reply(3);
        });

        Object[] favorites = {null};
        BookmarkPlugin.getFavoritesNum(new MethodChannel.Result() {
            @Override public void success(Object result) { favorites[0] = result; }
            @Override public void error(String code, String message, Object details) { favorites[0] = code; }
            @Override public void notImplemented() { favorites[0] = "notImplemented"; }
        });
        assertEquals(3, favorites[0]);
        assertEquals("onMessage", toDart.get(0).method);
        assertEquals(BookmarkPlugin.Companion.getPluginId(), toDart.get(0).argument("serviceId"));
        assertEquals("get_favorite_num", toDart.get(0).argument("action"));

        // A message Dart sends is handed on to the service and its answer comes back.
        assertEquals(3, callFromDart(engine, "background_service_plugin", "onMessage",
                new HashMap<>(Map.of("serviceId", "7", "action", "sync"))));
        assertEquals("sync", toDart.get(1).argument("action"));
    }

    @Test
    public void searchPageOpensTheUrlsItsModuleAsksForWhileShown() throws Exception {
        JSONObject size = new JSONObject().put("width", 1080).put("height", 1920);
        Intent search = MainFlutterActivity.buildIntentWithProperties(app, "https://oia.carhire.example/search_plugin", size, false);
        ActivityController<MainFlutterActivity> page = Robolectric.buildActivity(MainFlutterActivity.class, search).setup();
        MainFlutterActivity activity = page.get();
        assertTrue(activity.properties.has("width"));
        assertEquals(View.GONE, activity.findViewById(R.id.topbarLayout).getVisibility());

        assertEquals(Boolean.TRUE, callFromDart(activity.getFlutterEngine(), "search_plugin", "openURL", PAGE));
        assertOpensPage(shadowOf(activity).getNextStartedActivity());

        FlutterEngine engine = activity.getFlutterEngine();
        page.pause().stop().destroy();
        callFromDart(engine, "search_plugin", "openURL", PAGE);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void searchPageStillOpensUrlsAfterASecondPageItOpenedCloses() {
        Intent search = MainFlutterActivity.buildIntent(app, "https://oia.carhire.example/search_plugin");
        ActivityController<MainFlutterActivity> first = Robolectric.buildActivity(MainFlutterActivity.class, search).setup();
        first.pause().stop();
        ActivityController<MainFlutterActivity> second = Robolectric.buildActivity(MainFlutterActivity.class,
                MainFlutterActivity.buildIntent(app, "https://links.example/zjqCity")).setup();
        second.pause();
        first.restart().start().resume();
        second.stop().destroy();

        callFromDart(first.get().getFlutterEngine(), "search_plugin", "openURL", PAGE);
        assertOpensPage(shadowOf(first.get()).getNextStartedActivity());
    }

    /** A toast (shown as given) or a page pop asked for from Dart is answered, so its future completes. */
    @Test
    public void toastAndPopPageAreAnswered() {
        MainFlutterActivity activity = openPage();
        for (String method : new String[]{"showToast", "popPage"}) {
            Map<String, Object> call = new HashMap<>();
            call.put("class", "UIPlugin");
            call.put("method", method);
            call.put("args", new HashMap<>(Map.of("toast", "Saved 100%")));
            Object reply = callFromDart(activity.getFlutterEngine(), "zzc.flutter.bridge", "callNativePlugin", call);
            assertEquals(method, "{\"state\":\"0\",\"message\":\"\"}", reply);
        }
        assertEquals("Saved 100%", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFlutterPageReadsTheSignedInCookiesOfAPageItWillOpen() throws Exception {
        android.webkit.CookieManager.getInstance().setCookie("https://m.example/", "sid=s42; path=/");
        MainFlutterActivity activity = Robolectric.buildActivity(MainFlutterActivity.class,
                MainFlutterActivity.buildIntent(app, "https://links.example/zjqCity")).setup().get();

        Map<String, Object> call = new HashMap<>();
        call.put("class", "ZZCCookiesPlugin");
        call.put("method", "getCookies");
        call.put("args", new HashMap<>(Map.of("domain", PAGE)));
        JSONObject reply = new JSONObject((String) callFromDart(activity.getFlutterEngine(), "zzc.flutter.bridge", "callNativePlugin", call));

        assertEquals("0", reply.getString("state"));
        assertTrue(reply.toString(), reply.getJSONObject("data").getString("cookies").contains("sid=s42"));
    }
}
