package com.zentaFen.feature.circle.publisher;

import com.zentaFen.network.LocalApiServer;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.zentaFen.R;
import com.zentaFen.feature.circle.publisher.circle.CircleItem;
import com.zentaFen.feature.circle.publisher.circle.SubmitResult;
import com.zentaFen.network.NetConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The note publisher: the picked photo is uploaded to the backend (a server on this machine), then
 * the note is submitted with the uploaded picture and the text, and the page returns the result.
 */
@RunWith(RobolectricTestRunner.class)
public class PublisherActivityTest {

    private HttpServer server;
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    /** The "data" of each gateway request, by its "url". */
    private final Map<String, String> sent = new ConcurrentHashMap<>();
    private final List<String> order = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/social/api/common", exchange -> {
            Map<String, String> params = LocalApiServer.params(exchange);
            String url = params.getOrDefault("url", "");
            order.add(url);
            sent.put(url, params.getOrDefault("data", ""));
            String answer = answers.getOrDefault(url, "{\"code\":404,\"msg\":\"none\"}");
            LocalApiServer.reply(exchange, answer);
        });
        server.start();
        LocalApiServer.pointNetConfigAt(server);
    }

    @After
    public void tearDown() {
        LocalApiServer.stop(server);
    }

    @Test
    public void photoIsUploadedThenTheNoteIsSubmittedAndReturned() throws Exception {
        answers.put("/note/v1/image", "{\"code\":0,\"data\":{\"pic\":\"https://img.example/p1.jpg\",\"width\":\"8\",\"height\":\"8\"}}");
        answers.put("/note/v1/note", "{\"code\":0,\"data\":{\"id\":\"n9\",\"content\":\"Sunny coast\"}}");

        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "coast.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        PublisherInfo info = new PublisherInfo();
        info.imgs = new ArrayList<>();
        info.imgs.add(photo.getAbsolutePath());
        info.fromType = "discover";
        Intent intent = PublisherActivity.createIntent(RuntimeEnvironment.getApplication(), info);
        PublisherActivity activity = Robolectric.buildActivity(PublisherActivity.class, intent).setup().get();

        assertTrue(await(() -> activity.imageAdapter.getData().size() == 2));
        ((EditText) activity.findViewById(R.id.contentEt)).setText("  Sunny coast  ");
        activity.findViewById(R.id.submitTv).performClick();

        assertTrue(await(activity::isFinishing));
        assertTrue(order.indexOf("/note/v1/image") < order.indexOf("/note/v1/note"));
        assertTrue(sent.get("/note/v1/note").contains("\"content\":\"Sunny coast\""));
        assertTrue(sent.get("/note/v1/note").contains("https://img.example/p1.jpg"));
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("n9", ((SubmitResult) shadow.getResultIntent().getSerializableExtra("param_data")).id);
    }

    @Test
    public void refusedUploadKeepsThePageOpen() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "road.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        PublisherInfo info = new PublisherInfo();
        info.imgs = new ArrayList<>();
        info.imgs.add(photo.getAbsolutePath());
        PublisherActivity activity = Robolectric.buildActivity(PublisherActivity.class,
                PublisherActivity.createIntent(RuntimeEnvironment.getApplication(), info)).setup().get();
        assertTrue(await(() -> activity.imageAdapter.getData().size() == 2));
        activity.findViewById(R.id.submitTv).performClick();

        assertTrue(await(() -> order.contains("/note/v1/image") && !activity.awaitingUploadResult));
        assertTrue(!order.contains("/note/v1/note"));
        assertTrue(!activity.isFinishing());
    }

    /** A page opened with a circle keeps it: the note goes to that circle. */
    @Test
    public void noteOpenedWithACircleIsSentToThatCircle() throws Exception {
        answers.put("/note/v1/image", "{\"code\":0,\"data\":{\"pic\":\"https://img.example/p2.jpg\",\"width\":\"8\",\"height\":\"8\"}}");
        answers.put("/note/v1/note", "{\"code\":0,\"data\":{\"id\":\"n10\",\"content\":\"Camp night\"}}");
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "camp.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        PublisherInfo info = new PublisherInfo();
        info.imgs = new ArrayList<>();
        info.imgs.add(photo.getAbsolutePath());
        info.circle = new CircleItem();
        info.circle.id = "c7";
        PublisherActivity activity = Robolectric.buildActivity(PublisherActivity.class,
                PublisherActivity.createIntent(RuntimeEnvironment.getApplication(), info)).setup().get();
        assertTrue(await(() -> activity.imageAdapter.getData().size() == 2));
        ((EditText) activity.findViewById(R.id.contentEt)).setText("Camp night");
        activity.findViewById(R.id.submitTv).performClick();

        assertTrue(await(activity::isFinishing));
        assertTrue(sent.get("/note/v1/note").contains("\"group_id\":\"c7\""));
    }

    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }
}
