package com.calneno.common.tool.net;

import android.os.Looper;

import com.calneno.common.framework.livevw.RxLifeViewModel;
import com.calneno.common.tool.net.response.BaseResponseObserver;
import com.calneno.common.tool.net.response.IHttpResponse;
import com.calneno.common.util.Utils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Observable;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Header;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ApiBuilderTest {

    public static class Reply implements IHttpResponse<String> {
        public int code;
        public String message;
        public String data;

        @Override
        public boolean isSuccess() {
            return code == 0;
        }

        @Override
        public String getMessage() {
            return message;
        }

        @Override
        public String getData() {
            return data;
        }
    }

    public interface Api {
        @GET("city")
        Observable<Reply> city();

        @GET("price")
        retrofit2.Call<Reply> price(@Header("cachestg") String strategy);
    }

    public HttpServer server;
    public final AtomicInteger hits = new AtomicInteger();
    public Api api;

    @Before
    public void setUp() throws Exception {
        Utils.init(RuntimeEnvironment.getApplication());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/city", exchange -> respond(exchange, "{\"code\":0,\"data\":\"Berlin\"}"));
        server.createContext("/price", exchange -> respond(exchange, "{\"code\":0,\"data\":\"" + hits.get() + "\"}"));
        server.start();
        api = new ApiBuilder<Api>(Api.class) {
            @Override
            public void configure(ZHttpClient httpClient) {
            }
        }.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/").build();
    }

    public void respond(com.sun.net.httpserver.HttpExchange exchange, String body) throws java.io.IOException {
        hits.incrementAndGet();
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void aReplyReachesTheObserverOfAViewModelOnTheMainThread() throws Exception {
        RxLifeViewModel viewModel = new RxLifeViewModel();
        List<String> results = new ArrayList<>();
        List<Boolean> onMain = new ArrayList<>();
        api.city().subscribe(new BaseResponseObserver<Reply, String>(viewModel) {
            @Override
            public void onSuccess(String data) {
                results.add(data);
                onMain.add(Looper.myLooper() == Looper.getMainLooper());
            }
        });
        for (int i = 0; i < 100 && results.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(1, results.size());
        assertEquals("Berlin", results.get(0));
        assertTrue(onMain.get(0));
        assertEquals(1, viewModel.disposables.size());
    }

    @Test
    public void aCachedReplyIsServedWithoutTheNetworkWhenOnlyTheCacheIsAsked() throws Exception {
        Response<Reply> nothingCached = api.price("cachestg:onlycache").execute();
        assertEquals(504, nothingCached.code());
        assertEquals(0, hits.get());

        Response<Reply> fetched = api.price("cachestg:cache1hour").execute();
        assertEquals("0", fetched.body().data);
        assertEquals(1, hits.get());

        Response<Reply> cached = api.price("cachestg:onlycache").execute();
        assertEquals("0", cached.body().data);
        assertEquals(1, hits.get());

        Response<Reply> network = api.price("cachestg:network").execute();
        assertEquals("1", network.body().data);
        assertEquals(2, hits.get());
    }
}
