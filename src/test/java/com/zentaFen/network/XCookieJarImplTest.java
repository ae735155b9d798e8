package com.zentaFen.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zhy.http.okhttp.cookie.store.PersistentCookieStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/** The app client's cookies: a response's cookies go with later requests to matching urls only. */
@RunWith(RobolectricTestRunner.class)
public class XCookieJarImplTest {

    @Test
    public void responseCookiesGoWithMatchingRequestsOnly() {
        XCookieJarImpl jar = new XCookieJarImpl(new PersistentCookieStore(RuntimeEnvironment.getApplication()));
        HttpUrl login = HttpUrl.get("https://m.carhire.example/account/login");
        Cookie session = Cookie.parse(login, "cdb_uid=42; Path=/; Max-Age=3600");
        Cookie scoped = Cookie.parse(login, "step=2; Path=/account");
        Cookie gone = Cookie.parse(login, "old=1; Path=/; Max-Age=0");
        jar.saveFromResponse(login, Arrays.asList(session, scoped, gone));

        List<Cookie> home = jar.loadForRequest(HttpUrl.get("https://m.carhire.example/index"));
        assertEquals(1, home.size());
        assertEquals("cdb_uid", home.get(0).name());

        assertEquals(2, jar.loadForRequest(HttpUrl.get("https://m.carhire.example/account/info")).size());
        assertTrue(jar.loadForRequest(HttpUrl.get("https://book.carhire.example/")).isEmpty());
    }
}
