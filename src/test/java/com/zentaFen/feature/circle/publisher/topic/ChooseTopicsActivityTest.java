package com.zentaFen.feature.circle.publisher.topic;

import com.zentaFen.network.LocalApiServer;
import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;
import com.zentaFen.R;
import com.zentaFen.network.NetConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The topic picker of the publisher: it fetches the topics, and the chosen one goes back on confirm. */
@RunWith(RobolectricTestRunner.class)
public class ChooseTopicsActivityTest {

    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/social/api/common", exchange -> {
            String query = String.valueOf(exchange.getRequestURI().getQuery());
            String answer = query.contains("url=/note/v1/topics")
                    ? "{\"code\":0,\"data\":{\"list\":[{\"id\":\"t1\",\"title\":\"Coast\",\"is_hot\":\"1\"},{\"id\":\"t2\",\"title\":\"Desert\"}]}}"
                    : "{\"code\":404,\"msg\":\"none\"}";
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
    public void chosenTopicIsReturnedOnConfirm() throws Exception {
        ChooseTopicsActivity activity = Robolectric.buildActivity(ChooseTopicsActivity.class,
                ChooseTopicsActivity.createIntent(RuntimeEnvironment.getApplication(), new TopicBean())).setup().get();
        assertTrue(await(() -> activity.adapter.getItemCount() == 2));

        RecyclerView list = activity.recyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        activity.findViewById(R.id.confirmTv).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        TopicBean chosen = (TopicBean) shadow.getResultIntent().getSerializableExtra("param_data");
        assertEquals(1, chosen.selectTopics.size());
        assertEquals("Desert", chosen.selectTopics.get(0).title);
    }

    /** Opened with no bean, which createIntent allows, the picker fetches the topics itself. */
    @Test
    public void withoutABeanTheTopicsAreFetched() throws Exception {
        ChooseTopicsActivity activity = Robolectric.buildActivity(ChooseTopicsActivity.class,
                ChooseTopicsActivity.createIntent(RuntimeEnvironment.getApplication(), null)).setup().get();
        assertTrue(await(() -> activity.adapter.getItemCount() == 2));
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
