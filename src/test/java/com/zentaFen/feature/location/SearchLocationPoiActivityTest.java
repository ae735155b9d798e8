package com.zentaFen.feature.location;

import com.zentaFen.network.LocalApiServer;
import static com.zentaFen.network.LocalApiServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;
import com.zentaFen.R;
import com.zentaFen.model.LocationPoiInfo;
import com.zentaFen.network.NetConfig;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.maplibre.android.geometry.LatLng;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The place search of the send-location screen: a typed word is searched around the given
 * position on the map backend (a server on this machine), and the tapped place is handed back.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchLocationPoiActivityTest {
    private HttpServer server;
    private final List<String> queries = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/poi/search", exchange -> {
            queries.add(String.valueOf(exchange.getRequestURI().getQuery()));
            LocalApiServer.reply(exchange, "{\"code\":0,\"data\":[{\"cn_name\":\"Cafe\",\"address\":\"Main St 1\","
                    + "\"location\":{\"lat\":31.5,\"lng\":121.5}}]}");
        });
        server.start();
        // A fresh HTTP client: an earlier test in this sandbox may have left its own in place.
        ReflectionHelpers.setStaticField(OkHttpUtils.class, "sInstance", null);
        LocalApiServer.pointNetConfigAt(server);
    }

    @After
    public void tearDown() {
        server.stop(0);
        NetConfig.environment = null;
        NetConfig.proxyHost = null;
    }

    @Test
    public void tappedSearchResultIsHandedBack() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchLocationPoiActivity.class)
                .putExtra("latlng", new LatLng(31.2, 121.4));
        SearchLocationPoiActivity activity = Robolectric.buildActivity(SearchLocationPoiActivity.class, intent)
                .create().start().postCreate(null).visible().get();

        activity.search_content.setText("cafe");
        RecyclerView list = activity.findViewById(R.id.poi_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        assertTrue(queries.get(0).contains("keyword=cafe"));
        assertTrue(queries.get(0).contains("lat=31.2"));

        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1200);
        list.getChildAt(0).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        LocationPoiInfo.DataEntity chosen = (LocationPoiInfo.DataEntity) shadowOf(activity).getResultIntent()
                .getSerializableExtra("mEntity");
        assertEquals("Cafe", chosen.getCn_name());
        assertEquals(121.5, chosen.getLocation().getLng(), 0.0);
    }

}
