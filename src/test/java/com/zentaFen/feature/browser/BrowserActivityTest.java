package com.zentaFen.feature.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.zentaFen.R;
import com.zentaFen.model.PageCommunication;

import org.apache.cordova.ShadowServiceWorkerController;
import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

/**
 * The app's web screen as a link opens it: the page loads from the Intent, talks to the screen
 * through the native bridge, and receives what other pages hand on once it has finished loading.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowServiceWorkerController.class)
public class BrowserActivityTest {

    private static final String URL = "https://m.example/help/faq";

    private BrowserActivity open(Intent intent) {
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void aPageOpensFromItsIntentAndSetsTheTitleThroughTheBridge() {
        BrowserActivity activity = open(BrowserActivity.getIntent(RuntimeEnvironment.getApplication(), URL));
        WebView webView = activity.findViewById(R.id.cordova_webview);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals(URL, shadow.getLastLoadedUrl());
        assertNotNull(shadow.getJavascriptInterface("zentafen"));

        BrowserJavascriptInterface bridge = (BrowserJavascriptInterface) shadow.getJavascriptInterface("zzcNativeBridge");
        bridge.setMBrowserTitle("Help centre");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Help centre", ((TextView) activity.findViewById(R.id.topbarTitleTv)).getText().toString());
    }

    @Test
    public void aMessageFromAnotherPageRunsOnlyOnceThisPageHasLoaded() {
        BrowserActivity activity = open(BrowserActivity.getIntent(RuntimeEnvironment.getApplication(), URL));
        WebView webView = activity.findViewById(R.id.cordova_webview);
        PageCommunication message = new PageCommunication();
        message.setAction("base_pageCommunication");
        message.setJsContent("zzc.trigger('app:destinationChange')");

        EventBus.getDefault().post(message);
        assertNull(shadowOf(webView).getLastEvaluatedJavascript());

        shadowOf(webView).getWebViewClient().onPageFinished(webView, URL);
        EventBus.getDefault().post(message);
        assertEquals("zzc.trigger('app:destinationChange')", shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void withoutAUrlTheScreenCloses() {
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class)).create().get();
        assertTrue(activity.isFinishing());
    }
}
