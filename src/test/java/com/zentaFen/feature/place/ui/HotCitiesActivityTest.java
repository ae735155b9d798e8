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

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;
import com.zentaFen.R;
import com.zentaFen.feature.place.PlaceApi;
import com.zentaFen.feature.place.event.PickCityEvent;
import com.zentaFen.feature.place.model.bean.Area;
import com.zentaFen.feature.place.model.bean.Region;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The state and hot-city pickers of the city map, answered by the backend (a server on this
 * machine): a state's regions lead to the region's hot cities; an enabled hot city is chosen, a
 * disabled one is not, and "all" leads on to every city of the region.
 */
@RunWith(RobolectricTestRunner.class)
public class HotCitiesActivityTest {
    private HttpServer server;
    private final List<String> queries = new CopyOnWriteArrayList<>();
    public final List<PickCityEvent> events = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onPickCity(PickCityEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        server = LocalApiServer.start(exchange -> {
            String path = exchange.getRequestURI().getPath();
            queries.add(path + "?" + exchange.getRequestURI().getQuery());
            String data = "{}";
            if (path.endsWith("region_all.php")) {
                data = "{\"side\":[\"B\",\"C\"],\"list\":[[{\"region_id\":\"21\",\"region_cn\":\"Bavaria\"}],"
                        + "[{\"region_id\":\"22\",\"region_cn\":\"Crete\"}]]}";
            } else if (path.endsWith("city_hot.php")) {
                data = "{\"hot\":[{\"city_id\":\"1\",\"city_cn\":\"Closed\",\"disable\":1},"
                        + "{\"city_id\":\"2\",\"city_cn\":\"Munich\",\"landmark_id\":\"6\"}],\"all\":\"All cities\"}";
            }
            LocalApiServer.reply(exchange, "{\"code\":200,\"data\":" + data + "}");
        });
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        LocalApiServer.stop(server);
    }

    @Test
    public void aStatesRegionOpensItsHotCities() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Area state = new Area();
        state.name_cn = "South";
        PlaceApi.startAllCountriesActivity(host, false, true, state);
        AllCountriesActivity activity = Robolectric.buildActivity(AllCountriesActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView groups = activity.groupRecyclerView;
        waitFor(() -> groups.getAdapter().getItemCount() == 2);
        assertTrue(queries.get(0).contains("state=South"));

        layout(groups);
        layout(groups.getChildAt(1).findViewById(R.id.childRv)).getChildAt(0).performClick();

        Intent hot = shadowOf(activity).getNextStartedActivity();
        assertEquals(HotCitiesActivity.class.getName(), hot.getComponent().getClassName());
        assertEquals("22", ((Region) hot.getSerializableExtra("bean")).region_id);
        assertTrue(hot.getBooleanExtra("isDiffPlace", false));
        assertTrue(events.isEmpty());
    }

    @Test
    public void onlyAnEnabledHotCityIsChosenAndAllLeadsToEveryCity() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Region region = new Region();
        region.region_id = "22";
        region.region_cn = "Crete";
        PlaceApi.startHotCitiesActivity(host, true, false, region);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertNotNull(started);
        HotCitiesActivity activity = Robolectric.buildActivity(HotCitiesActivity.class, started).setup().get();
        waitFor(() -> activity.childRv.getAdapter().getItemCount() == 2);
        assertTrue(queries.get(0).contains("region=22"));
        assertEquals(View.VISIBLE, activity.lookAllTv.getVisibility());
        assertEquals("All cities", activity.lookAllTv.getText().toString());

        RecyclerView cities = layout(activity.childRv);
        cities.getChildAt(0).performClick();
        assertTrue("a disabled city is not chosen", events.isEmpty());
        cities.getChildAt(1).performClick();
        assertEquals(1, events.size());
        assertEquals("2", events.get(0).region.city_id);
        assertEquals("city", events.get(0).region.landmark_type);
        assertEquals(null, events.get(0).region.landmark_id);

        activity.lookAllTv.performClick();
        Intent all = shadowOf(activity).getNextStartedActivity();
        assertEquals(AllCitiesActivity.class.getName(), all.getComponent().getClassName());
        assertEquals("22", ((Region) all.getSerializableExtra("bean")).region_id);
    }

    private static RecyclerView layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2000);
        return list;
    }

}
