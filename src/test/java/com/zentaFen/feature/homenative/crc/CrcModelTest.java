package com.zentaFen.feature.homenative.crc;

import static com.zentaFen.network.LocalApiServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.zentaFen.feature.homenative.foreign.bean.IntervalBean;
import com.zentaFen.network.LocalApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The domestic rent-car list against a server on this machine, then from the cache once it is gone. */
@RunWith(RobolectricTestRunner.class)
public class CrcModelTest {
    private HttpServer server;
    private final List<String> strategyHeaders = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = LocalApiServer.start(exchange -> {
            strategyHeaders.add(String.valueOf(exchange.getRequestHeaders().getFirst("cachestg")));
            LocalApiServer.reply(exchange, "{\"code\":200,\"data\":{\"list\":[{\"uiType\":\"interval\"}]}}");
        });
    }

    @After
    public void tearDown() {
        LocalApiServer.stop(server);
    }

    @Test
    public void theCachedListIsServedOfflineAfterTheNetworkLoad() {
        CrcModel model = new CrcModel();
        model.fetchRentalsWithStoredLocation();
        waitFor(() -> model.homeItems.getValue() != null);
        assertEquals(1, strategyHeaders.size());

        server.stop(0);
        model.homeItems.setValue(null);
        model.loadCachedData();
        waitFor(() -> model.homeItems.getValue() != null);
        assertTrue(model.homeItems.getValue().get(1) instanceof IntervalBean);
        // the server saw one request, without the strategy header
        assertEquals("[null]", strategyHeaders.toString());
    }
}
