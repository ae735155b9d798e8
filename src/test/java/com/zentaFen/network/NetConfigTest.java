package com.zentaFen.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.collection.ArrayMap;

import com.calneno.common.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

/**
 * The backend address follows the chosen environment (kept across restarts), and requests are
 * signed over their sorted parameters.
 */
@RunWith(RobolectricTestRunner.class)
public class NetConfigTest {

    @Before
    public void setUp() {
        Utils.init(RuntimeEnvironment.getApplication());
        NetConfig.environment = null;
        NetConfig.proxyHost = null;
    }

    @Test
    public void environmentChoosesHostsAndSurvivesRestart() {
        assertTrue(NetConfig.isOnlineEnv());
        assertEquals("https://book.carhire.example", NetConfig.getBookUrl());

        NetConfig.setEnvironment(NetConfig.ENV_DEVELOP);
        assertEquals("https://m.carhire-dev.example", NetConfig.getBaseUrl());
        assertFalse(NetConfig.isOnlineEnv());

        NetConfig.setEnvironment(NetConfig.ENV_TEST);
        NetConfig.setProxyHost("127.0.0.1:8080");
        NetConfig.environment = null;
        NetConfig.proxyHost = null;
        assertTrue(NetConfig.isTestEnv());
        assertEquals("http://127.0.0.1:8080", NetConfig.getZjqUrl());
        assertEquals("127.0.0.1:8080", NetConfig.getMobileHost());
        assertTrue(NetConfig.getEnvironmentLabel().endsWith("127.0.0.1:8080"));

        NetConfig.setEnvironment("unknown");
        assertTrue(NetConfig.isTestEnv());
    }

    @Test
    public void signatureCoversSortedParameters() {
        ArrayMap<String, String> a = new ArrayMap<>();
        a.put("b", "2");
        a.put("a", "1");
        ArrayMap<String, String> b = new ArrayMap<>();
        b.put("a", "1");
        b.put("b", "2");
        assertEquals(ApiSignUtils.signMap(a), ApiSignUtils.signMap(b));
        assertEquals(ApiSignUtils.md5("a=1&b=2" + ApiSignUtils.getSignKey()), ApiSignUtils.signMap(a));
        b.put("b", "3");
        assertNotEquals(ApiSignUtils.signMap(a), ApiSignUtils.signMap(b));

        ArrayMap<String, String> params = ApiSignUtils.getParams(false);
        assertEquals(ApiSignUtils.SOURCE_ANDROID, params.get("_source"));
        assertTrue(params.containsKey("_t"));
        assertFalse(ApiSignUtils.getParams(true).containsKey("_t"));
    }

    @Test
    public void encryptedDataIsDecryptedAndGarbageGivesNull() throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(ApiSignUtils.aesKeyBytes(), "AES"));
        String data = Base64.encodeToString(cipher.doFinal("{\"shop\":1}".getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        assertEquals("{\"shop\":1}", ApiSignUtils.decryptAes(data, true));
        assertNull(ApiSignUtils.decryptAes("not-encrypted", true));
    }
}
