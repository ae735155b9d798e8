package com.zentaFen.common;

import static com.zentaFen.network.LocalApiServer.waitFor;
import static org.junit.Assert.assertEquals;

import com.calneno.react.center.RNCenter;
import com.calneno.shortvideo.publish.PublishTopicActivity;
import com.sun.net.httpserver.HttpServer;
import com.zentaFen.network.LocalApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What the app's start joins: the short video module on the API host of NetConfig's environment,
 * and the React Native centre host once start-up is done.
 */
@RunWith(RobolectricTestRunner.class)
public class ZZCApplicationTest {

    private HttpServer server;
    private final List<String> paths = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = LocalApiServer.start(exchange -> {
            paths.add(exchange.getRequestURI().getPath());
            LocalApiServer.reply(exchange, "{}");
        });
    }

    @After
    public void tearDown() {
        LocalApiServer.stop(server);
    }

    @Test
    public void videoRequestsGoToTheApiHostOfTheStoredEnvironment() {
        // The next start reads the stored test-environment host.
        RuntimeEnvironment.getApplication().onCreate();
        Robolectric.buildActivity(PublishTopicActivity.class).setup();
        waitFor(() -> paths.contains("/video/topic/list"));
    }

    @Test
    public void startUpDoneStartsTheCenterHost() {
        // As the splash screen ends start-up; React Native's native runtime can't load here.
        ZZCInitializer.completeInit();
        assertEquals("ZZCRNCenter", RNCenter.getInstance().getHost().getHostKey());
    }
}
