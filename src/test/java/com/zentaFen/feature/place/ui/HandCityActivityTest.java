package com.zentaFen.feature.place.ui;

import com.zentaFen.network.LocalApiServer;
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
import com.zentaFen.network.NetConfig;
import com.zhy.http.okhttp.OkHttpUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The city picker: opened for the return city, a typed name is searched on the backend (a server
 * on this machine) and a tapped city is posted as the chosen return city.
 */
@RunWith(RobolectricTestRunner.class)
public class HandCityActivityTest {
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
        server.createContext("/app/v2/basic/searchCity", exchange -> {
            queries.add(String.valueOf(exchange.getRequestURI().getQuery()));
            LocalApiServer.reply(exchange, "{\"status\":0,\"data\":[{\"city_id\":\"5\",\"city_cn\":\"Paris\",\"region_id\":\"2\","
                    + "\"type\":\"city\",\"landmark_id\":\"9\",\"landmark_cn\":\"Centre\"}]}");
        });
        server.start();
        // A fresh HTTP client: an earlier test in this sandbox may have left its own in place.
        ReflectionHelpers.setStaticField(OkHttpUtils.class, "sInstance", null);
        LocalApiServer.pointNetConfigAt(server);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        server.stop(0);
        NetConfig.environment = null;
        NetConfig.proxyHost = null;
    }

    @Test
    public void searchedCityIsPostedAsTheReturnCity() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PlaceApi.startReturnHandCityActivity(host, true, "2", "4", "State");
        Intent started = shadowOf(host).getNextStartedActivity();
        assertNotNull(started);

        HandCityActivity activity = Robolectric.buildActivity(HandCityActivity.class, started)
                .create().start().postCreate(null).visible().get();
        activity.searchEt.requestFocus();
        activity.onSearchFocusChanged(activity.searchEt, true);
        ShadowLooper.idleMainLooper();
        activity.searchEt.setText("Par");
        CitySearchFragment search = (CitySearchFragment) activity.getSupportFragmentManager().findFragmentByTag("search");
        RecyclerView list = search.getView().findViewById(R.id.cityRv);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(queries.get(0).contains("keyword=Par"));

        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1200);
        list.getChildAt(0).performClick();

        assertEquals(1, events.size());
        PickCityEvent event = events.get(0);
        assertEquals("5", event.region.city_id);
        assertEquals("city", event.region.landmark_type);
        assertEquals(null, event.region.landmark_id);
        assertTrue(event.isLocated);
    }

    private static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            // Also moves the clock, so the typing debounce of the search box runs.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
