package com.zentaFen.feature.homenative.feed;

import static com.zentaFen.network.LocalApiServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.dralabex.supermap.framework.FlutterViewController;
import com.dralabex.supermap.zzc.ZZCFlutterPageHomeActivity;
import com.sun.net.httpserver.HttpServer;
import com.zentaFen.R;
import com.zentaFen.feature.home.HomeActivity;
import com.zentaFen.feature.homenative.MainFragment;
import com.zentaFen.network.LocalApiServer;

import io.flutter.plugin.common.MethodCall;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The feed's "add region" button opens the map module's region editor with a fresh id; the map
 * page's answer under that id saves the chosen regions on the (local) server.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedRegionEditorTest {
    private HttpServer server;
    private final List<String> saved = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = LocalApiServer.start(exchange -> {
            if (exchange.getRequestURI().getPath().equals("/app/v2/index/EditRecommendRegion")) {
                saved.add(LocalApiServer.params(exchange).get("region_list"));
            }
            LocalApiServer.reply(exchange, "{\"code\":200,\"data\":{}}");
        });
    }

    @After
    public void tearDown() {
        LocalApiServer.stop(server);
    }

    @Test
    public void theMapPagesChosenRegionsAreSaved() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, HomeActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        FeedWrapperFragment feed = (FeedWrapperFragment) ((MainFragment) home.getTabFragments().get(0)).currentFragment;
        feed.getView().findViewById(R.id.ivAddRegion).performClick();
        String editorUrl = shadowOf(home).getNextStartedActivity().getStringExtra(HomeActivity.EXTRA_TAB_URL);
        String id = Uri.parse(editorUrl).getQueryParameter("id");

        // The region editor, a map page, answers with that id.
        ZZCFlutterPageHomeActivity map = Robolectric.buildActivity(ZZCFlutterPageHomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        FlutterViewController pages = ReflectionHelpers.getField(map, "flutterViewController");
        pages.pageViewState().fv.getFlutterEngine().getDartExecutor().handleMessageFromDart(
                "com.dralabex.supermap/framework/page", new MethodCall("returnChooseRegion",
                        Map.of("id", id, "regions", List.of(Map.of("region_id", 5, "region_type", 1)))), reply -> { });

        waitFor(() -> !saved.isEmpty());
        JSONObject region = new JSONArray(saved.get(0)).getJSONObject(0);
        assertEquals(5, region.getInt("region_id"));
        assertEquals(1, region.getInt("region_type"));
    }
}
