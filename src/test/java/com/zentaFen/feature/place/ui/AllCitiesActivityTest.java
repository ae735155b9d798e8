package com.zentaFen.feature.place.ui;

import com.zentaFen.network.LocalApiServer;
import static com.zentaFen.network.LocalApiServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;
import com.zentaFen.R;
import com.zentaFen.feature.place.PlaceApi;
import com.zentaFen.feature.place.event.PickCityEvent;
import com.zentaFen.feature.place.model.bean.Region;
import com.zentaFen.network.NetConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * All cities of a country, as the city map opens it: the backend's (a server on this machine)
 * letter groups are listed with their index, and a tapped city is posted as the chosen city.
 */
@RunWith(RobolectricTestRunner.class)
public class AllCitiesActivityTest {
    private HttpServer server;
    private final List<String> queries = new CopyOnWriteArrayList<>();
    public final List<PickCityEvent> events = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onPickCity(PickCityEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app/v1/basic/cityAll", exchange -> {
            queries.add(String.valueOf(exchange.getRequestURI().getQuery()));
            LocalApiServer.reply(exchange, "{\"code\":200,\"data\":{\"city_all\":["
                    + "{\"letter\":\"L\",\"list\":[{\"city_id\":\"8\",\"city_cn\":\"Lyon\",\"region_id\":\"3\",\"landmark_id\":\"4\"}]},"
                    + "{\"letter\":\"P\",\"list\":[{\"city_id\":\"5\",\"city_cn\":\"Paris\",\"region_id\":\"3\"}]}]}}");
        });
        server.start();
        LocalApiServer.pointNetConfigAt(server);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        LocalApiServer.stop(server);
    }

    @Test
    public void countrysCitiesAreListedByLetterAndATapChoosesOne() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Region country = new Region();
        country.region_id = "3";
        country.region_cn = "France";
        PlaceApi.startAllCitiesActivity(host, true, false, country);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertNotNull(started);

        AllCitiesActivity activity = Robolectric.buildActivity(AllCitiesActivity.class, started).setup().get();
        RecyclerView groups = activity.groupRecyclerView;
        waitFor(() -> groups.getAdapter().getItemCount() == 2);
        assertTrue(queries.get(0).contains("region=3"));
        assertEquals(View.VISIBLE, activity.sideIndexBar.getVisibility());

        groups.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        groups.layout(0, 0, 720, 2000);
        View group = groups.getChildAt(0);
        assertEquals("L", ((TextView) group.findViewById(R.id.nameTv)).getText().toString());
        ((RecyclerView) group.findViewById(R.id.childRv)).getChildAt(0).performClick();

        assertEquals(1, events.size());
        PickCityEvent event = events.get(0);
        assertEquals("8", event.region.city_id);
        assertEquals("city", event.region.landmark_type);
        assertEquals(null, event.region.landmark_id);
        assertTrue("chosen for the return", event.isLocated);
    }

}
