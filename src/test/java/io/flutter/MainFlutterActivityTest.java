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

import com.zentaFen.R;
import com.zentaFen.feature.home.HomeActivity;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The app's Flutter page host: MainFlutterActivity opened from its Intent starts a Flutter route
 * with the app's common props; method calls Dart sends reach the app's plugins (the bridge's
 * RouterPlugin, the search module's search_plugin), which open urls through the app's router.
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
