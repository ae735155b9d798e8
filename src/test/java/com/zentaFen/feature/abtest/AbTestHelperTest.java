package com.zentaFen.feature.abtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.calneno.common.util.EncryptUtils;
import com.calneno.common.util.GsonUtils;
import com.zentaFen.common.ZZCApplication;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A/B buckets: the server's config assigns this device a bucket per API path, and the app's HTTP
 * client tells that path's requests the bucket; a new process restores it from the preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class AbTestHelperTest {

    private static final String CAR_LIST = "https://m.example/api/car/list";

    /** The headers the app's client sends for url (answered here, off the network). */
    private static Request send(String url) throws Exception {
        AtomicReference<Request> sent = new AtomicReference<>();
        OkHttpClient client = ZZCApplication.getInstance().getOkHttpClient().newBuilder()
                .addInterceptor(chain -> {
                    sent.set(chain.request());
                    return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                            .code(200).message("OK")
                            .body(ResponseBody.create("{}", MediaType.get("application/json"))).build();
                }).build();
        client.newCall(new Request.Builder().url(url).build()).execute().close();
        return sent.get();
    }

    @Test
    public void theAssignedBucketGoesWithItsPathAndSurvivesARestart() throws Exception {
        String matchKey = EncryptUtils.encryptToString("/api/car/list").toLowerCase();
        // No share for A and all for B: this device lands in B.
        BucketBean bucket = GsonUtils.fromJson("{\"ABTestVersion\":\"v3\",\"dataList\":[{\"matchKey\":\""
                + matchKey + "\",\"version\":\"1\",\"name\":\"carList\",\"config\":[\"0\",\"1\"]}]}", BucketBean.class);
        AbTestHelper.applyConfig(bucket);

        Request carList = send(CAR_LIST);
        assertEquals("B", carList.header("barreTag"));
        assertEquals("v3", carList.header("ABTestVersion"));
        assertNull(send("https://m.example/api/other").header("barreTag"));
        assertEquals("B", AbTestHelper.getBucketParams().get("carList"));

        // A new process starts with nothing in memory and reads the saved config.
        AbTestHelper.version = "";
        AbTestHelper.bucketMap = new HashMap<>();
        AbTestHelper.nameMap = new HashMap<>();
        AbTestHelper.loadLocalConfig();
        assertEquals("B", send(CAR_LIST).header("barreTag"));
        assertEquals("v3", AbTestHelper.getVersion());
    }
}
