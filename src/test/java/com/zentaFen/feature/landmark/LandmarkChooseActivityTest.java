package com.zentaFen.feature.landmark;

import com.zentaFen.network.LocalApiServer;
import static com.zentaFen.network.LocalApiServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;
import com.zentaFen.R;
import com.zentaFen.feature.place.event.PickCityEvent;
import com.zentaFen.feature.place.model.bean.Region;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The landmark picker: opened for a pick-up city, it asks the backend (a server on this machine)
 * for the city's landmarks, lists their groups, and a tap on one posts it as the pick-up place.
 */
@RunWith(RobolectricTestRunner.class)
public class LandmarkChooseActivityTest {
    private HttpServer server;
    private final List<String> queries = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app/v1/basic/landmark", exchange -> {
            queries.add(String.valueOf(exchange.getRequestURI().getQuery()));
            LocalApiServer.reply(exchange, "{\"code\":200,\"data\":{\"info\":{\"city_cn\":\"City\",\"region\":\"3\"},\"list\":["
                    + "{\"name\":\"Airports\",\"type\":\"airport\",\"list\":[{\"id\":\"11\",\"cn\":\"T1\",\"en\":\"T1\",\"lat\":\"1.0\",\"lng\":\"2.0\"}]},"
                    + "{\"name\":\"Stations\",\"type\":\"train\",\"list\":[{\"id\":\"12\",\"cn\":\"Central\",\"en\":\"Central\",\"lat\":\"1.5\",\"lng\":\"2.5\"}]}]}}");
        });
        server.start();
        // A fresh HTTP client: an earlier test in this sandbox may have left its own in place.
        ReflectionHelpers.setStaticField(OkHttpUtils.class, "sInstance", null);
        EventBus.getDefault().register(this);
        LocalApiServer.pointNetConfigAt(server);
    }

    @After
    public void tearDown() {
        server.stop(0);
        EventBus.getDefault().unregister(this);
        NetConfig.environment = null;
        NetConfig.proxyHost = null;
    }

    @Test
    public void pickUpCityLandmarksAreListedByGroup() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Region region = new Region();
        region.city_id = "7";
        region.city_cn = "City";
        region.region_id = "3";
        LandmarkChooseActivity.startWithRegion(host, 0, 0, false, region);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertNotNull(started);

        ActivityController<LandmarkChooseActivity> controller = Robolectric.buildActivity(LandmarkChooseActivity.class, started)
                .create().start().postCreate(null).visible();
        LandmarkChooseActivity activity = controller.get();
        waitFor(() -> activity.findViewById(R.id.rv_landmark_type) != null
                && ((RecyclerView) activity.findViewById(R.id.rv_landmark_type)).getAdapter() != null
                && ((RecyclerView) activity.findViewById(R.id.rv_landmark_type)).getAdapter().getItemCount() >= 2);

        assertTrue(queries.get(0).contains("city_id=7"));
        assertEquals("7", activity.getDataKey());

        // A tap on a landmark of the second group chooses it for the pick-up and closes the screen.
        controller.resume();
        RecyclerView groups = activity.findViewById(R.id.rv_landmark_data);
        groups.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        groups.layout(0, 0, 720, 2000);
        RecyclerView stations = groups.getChildAt(1).findViewById(R.id.rv_landmark_data);
        stations.getChildAt(0).performClick();

        assertEquals(1, events.size());
        assertEquals("12", events.get(0).region.landmark_id);
        assertEquals("Central", events.get(0).region.landmark_cn);
        assertTrue(activity.isFinishing());
    }

    /** A city without landmarks opens the picker with no group selected instead of crashing it. */
    @Test
    public void cityWithoutLandmarksOpensWithNothingSelected() {
        server.removeContext("/app/v1/basic/landmark");
        server.createContext("/app/v1/basic/landmark", exchange -> LocalApiServer.reply(exchange,
                "{\"code\":200,\"data\":{\"info\":{\"city_cn\":\"Town\",\"region\":\"3\"},\"list\":[]}}"));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Region region = new Region();
        region.city_id = "8";
        region.city_cn = "Town";
        region.region_id = "3";
        LandmarkChooseActivity.startWithRegion(host, 0, 0, false, region);
        Intent started = shadowOf(host).getNextStartedActivity();

        LandmarkChooseActivity activity = Robolectric.buildActivity(LandmarkChooseActivity.class, started)
                .create().start().postCreate(null).visible().get();
        waitFor(() -> activity.dataViewModel.chooseData != null);
        ShadowLooper.idleMainLooper();

        assertEquals(-1, activity.dataViewModel.chooseData.selectedPosition);
        assertFalse(activity.isFinishing());
    }

    public final List<PickCityEvent> events = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onPickCity(PickCityEvent event) {
        events.add(event);
    }

}
