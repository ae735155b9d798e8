package com.zentaFen.feature.orderphoto.v2;

import com.zentaFen.network.LocalApiServer;
import static com.zentaFen.network.LocalApiServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;
import com.zentaFen.R;
import com.zentaFen.feature.orderphoto.v2.upload.OrderPhotoUploadActivityNew;
import com.zentaFen.network.NetConfig;
import com.zentaFen.util.AppUrlUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The order-photo home: the router opens it for an order, it asks the backend (a server on this
 * machine) for that order's categories and lists them under a header, and an empty answer shows
 * the retry view.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderPhotoMainActivityTest {
    private HttpServer server;
    private final List<String> queries = new CopyOnWriteArrayList<>();
    private volatile String answer;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/order_photo/home", exchange -> {
            queries.add(String.valueOf(exchange.getRequestURI().getQuery()));
            LocalApiServer.reply(exchange, answer);
        });
        server.start();
        LocalApiServer.pointNetConfigAt(server);
    }

    @After
    public void tearDown() {
        server.stop(0);
        NetConfig.environment = null;
        NetConfig.proxyHost = null;
    }

    @Test
    public void routedScreenListsTheOrdersCategories() {
        answer = "{\"status\":0,\"data\":{\"title\":\"Photo helper\",\"subTitleDesc\":\"Each side\",\"categoryList\":["
                + "{\"categoryId\":\"c1\",\"categoryName\":\"Pick-up\",\"actions\":["
                + "{\"actionId\":\"a1\",\"actionName\":\"Outside\",\"actionType\":\"1\",\"photosNumber\":\"4\"},"
                + "{\"actionId\":\"a2\",\"actionName\":\"Inside\",\"actionType\":\"2\",\"photosNumber\":\"2\"}]}]}}";
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppUrlUtils.routeUrl(host, "zentafen://native.to/order/photo?order_id=O1");
        Intent started = shadowOf(host).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(OrderPhotoMainActivity.class.getName(), started.getComponent().getClassName());

        OrderPhotoMainActivity activity = open(started);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);

        assertTrue(queries.get(0).contains("order_id=O1"));
        assertEquals("Photo helper", activity.titleView.getText().toString());
    }

    @Test
    public void emptyAnswerShowsRetryThatAsksAgain() {
        answer = "{\"status\":0,\"data\":{\"title\":\"Photo helper\",\"categoryList\":[]}}";
        OrderPhotoMainActivity activity = open(OrderPhotoMainActivity.getIntent(RuntimeEnvironment.getApplication(), "O2"));
        waitFor(() -> activity.findViewById(R.id.tv_retry) != null);

        View retry = activity.findViewById(R.id.tv_retry);
        assertEquals(View.VISIBLE, retry.getVisibility());
        retry.performClick();
        waitFor(() -> queries.size() == 2);
    }

    /** An action whose labels carry legend pictures is handed to its upload page whole. */
    @Test
    public void actionWithLegendPicturesOpensItsUploadPage() {
        answer = "{\"status\":0,\"data\":{\"title\":\"Photo helper\",\"categoryList\":["
                + "{\"categoryId\":\"c1\",\"categoryName\":\"Pick-up\",\"actions\":["
                + "{\"actionId\":\"a1\",\"actionName\":\"Outside\",\"actionType\":\"1\",\"photosNumber\":\"1\",\"labelList\":["
                + "{\"labelId\":\"l1\",\"labelName\":\"Front\",\"labelLegendTitle\":\"Like this\","
                + "\"labelLegendImgs\":[{\"title\":\"Front\",\"imageUrl\":\"https://img.example/front.jpg\"}]}]}]}]}}";
        OrderPhotoMainActivity activity = open(OrderPhotoMainActivity.getIntent(RuntimeEnvironment.getApplication(), "O3"));
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2
                && activity.findViewById(R.id.big_bg_1) != null);

        activity.findViewById(R.id.big_bg_1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderPhotoUploadActivityNew.class.getName(), started.getComponent().getClassName());
        Parcel parcel = Parcel.obtain();
        started.writeToParcel(parcel, 0);
        parcel.recycle();
    }

    /**
     * Created, started and shown, not resumed: resuming reaches the UMeng SDK, whose jar fails
     * bytecode verification on this JVM.
     */
    private static OrderPhotoMainActivity open(Intent intent) {
        return Robolectric.buildActivity(OrderPhotoMainActivity.class, intent).create().start().postCreate(null).visible().get();
    }

}
