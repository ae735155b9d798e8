package com.calneno.shortvideo.publish;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calneno.shortvideo.LocalVideoServer;
import com.calneno.shortvideo.R;
import com.calneno.shortvideo.base.VideoLauncher;
import com.calneno.shortvideo.network.UrlUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PublishLocationActivityTest {

    private static final String GROUP = "middleware_group__TuTu_Location_Nearby1";

    private LocalVideoServer server;
    private PublishLocationActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        server = new LocalVideoServer();
        LocalVideoServer.initModule();
        server.replies.put(UrlUtils.nearbyLocationUrl, LocalVideoServer.envelope(GROUP,
                "{\"data\":{\"city_info\":{\"id\":31,\"cn_name\":\"Lake City\"},\"list\":["
                        + "{\"poi_uid\":\"p1\",\"cn_name\":\"North Pier\",\"address\":\"1 Quay\",\"line_distance\":\"200m\"},"
                        + "{\"poi_uid\":\"p2\",\"cn_name\":\"Old Mill\",\"address\":\"2 Mill Rd\",\"line_distance\":\"1km\"}]}}", 200, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublishLocationActivity.class);
        intent.putExtra(VideoLauncher.KEY_LAT, 39.9);
        intent.putExtra(VideoLauncher.KEY_LNG, 116.4);
        activity = Robolectric.buildActivity(PublishLocationActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.pull_view);
        assertTrue(LocalVideoServer.await(() -> list.getAdapter() != null && list.getChildCount() == 3));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listsTheCityAndPlacesNearbyAndReturnsThePick() {
        assertTrue(server.requests.get(0).contains("location=39.9,116.4"));
        assertEquals("Old Mill", ((TextView) list.getChildAt(2).findViewById(R.id.item_location_name_tv)).getText().toString());

        list.getChildAt(2).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(VideoLauncher.REQUEST_CODE_LOCATION, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("p2", result.getStringExtra(VideoLauncher.KEY_POI_UID));
        assertEquals("Old Mill", result.getStringExtra(VideoLauncher.KEY_POI_NAME));
        assertEquals(0, result.getIntExtra(VideoLauncher.KEY_CITY_ID, -1));
    }

    @Test
    public void aSearchWithoutResultsOffersTheTypedName() throws Exception {
        server.replies.put(UrlUtils.nearbyLocationUrl, LocalVideoServer.envelope(GROUP, "{\"data\":{\"list\":[]}}", 200, 0));
        ((TextView) activity.findViewById(R.id.publish_location_search_et)).setText("Hidden Cove");
        activity.findViewById(R.id.publish_location_search_tv).performClick();
        assertTrue(LocalVideoServer.await(() -> list.getChildCount() == 1
                && list.getChildAt(0).findViewById(R.id.item_search_create_tv) != null));
        assertTrue(server.requests.get(1).contains("search=Hidden Cove"));

        list.getChildAt(0).performClick();
        assertEquals("Hidden Cove", shadowOf(activity).getResultIntent().getStringExtra(VideoLauncher.KEY_POI_NAME));
        assertEquals("", shadowOf(activity).getResultIntent().getStringExtra(VideoLauncher.KEY_POI_UID));
    }
}
