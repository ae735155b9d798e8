package com.zentaFen.feature.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import com.zentaFen.R;
import com.zentaFen.feature.home.HomeActivity;
import com.zentaFen.feature.homenative.search.bean.UserMessage;
import com.zentaFen.feature.react.BookReactActivity;
import com.zentaFen.model.PageCommunication;
import com.zentaFen.network.NetConfig;

import org.apache.cordova.ExposedJsApi;
import org.apache.cordova.ShadowServiceWorkerController;
import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSslErrorHandler;
import org.robolectric.shadows.ShadowWebView;

/**
 * The app's web screen as a link opens it: the page loads from the Intent, talks to the screen
 * through the native bridge and its plugins through Cordova's bridge, receives what other pages
 * hand on once it has finished loading, and opens its links as new pages; a chat page types emoji
 * from its panel into the message; the top bar's "more" icon marks unread messages.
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
    public void thePageSetsItsTabsThroughTheTopbarPlugin() throws Exception {
        BrowserActivity activity = open(BrowserActivity.getIntent(RuntimeEnvironment.getApplication(), URL));
        WebView webView = activity.findViewById(R.id.cordova_webview);
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        JsPromptResult init = new JsPromptResult(result -> { });
        assertTrue(chrome.onJsPrompt(webView, URL, "", "gap_init:0", init));
        int secret = Integer.parseInt(init.getStringResult());
        ExposedJsApi bridge = (ExposedJsApi) shadowOf(webView).getJavascriptInterface("_cordovaNative");

        bridge.exec(secret, "TopbarPlugin", "group_setTopBarTitle", "TopbarPlugin1",
                "[[{\"title\":\"Open\",\"url\":\"" + URL + "\",\"active\":true},"
                        + "{\"title\":\"Done\",\"url\":\"https://m.example/help/done\"}]]");
        shadowOf(Looper.getMainLooper()).idle();

        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(2, tabs.getTabCount());
    }

    @Test
    public void onceThePageHasLoadedItsLinksOpenNewPagesThroughTheRouter() {
        BrowserActivity activity = open(BrowserActivity.getIntent(RuntimeEnvironment.getApplication(), URL));
        WebView webView = activity.findViewById(R.id.cordova_webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageFinished(webView, URL);
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://m.example/help/contact"));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://m.example/help/contact", page.getStringExtra(HomeActivity.EXTRA_TAB_URL));

        assertTrue(client.shouldOverrideUrlLoading(webView, "zentafen://native.to/rn/BookRN?from=help"));
        Intent bundle = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookReactActivity.class.getName(), bundle.getComponent().getClassName());
    }

    @Test
    public void aMiniProgramLinkWhosePathHoldsAPercentSignGoesToTheMiniProgram() {
        BrowserActivity activity = open(BrowserActivity.getIntent(RuntimeEnvironment.getApplication(), URL));
        WebView webView = activity.findViewById(R.id.cordova_webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageFinished(webView, URL);
        assertTrue(client.shouldOverrideUrlLoading(webView,
                "https://m.example/open_wx_mini_program?userName=gh_1a2b&path=pages/sale?off=50%"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aCertificateErrorIsRefusedOnlineAndLeftToTheTesterInTestBuilds() {
        BrowserActivity activity = open(BrowserActivity.getIntent(RuntimeEnvironment.getApplication(), URL));
        WebView webView = activity.findViewById(R.id.cordova_webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        SslError error = new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, URL);
        String environment = NetConfig.getEnvironment();
        try {
            refusedOnlineAskedInTests(webView, client, error);
        } finally {
            NetConfig.setEnvironment(environment);
        }
    }

    private static void refusedOnlineAskedInTests(WebView webView, WebViewClient client, SslError error) {
        NetConfig.setEnvironment(NetConfig.ENV_ONLINE);
        SslErrorHandler online = Shadow.newInstanceOf(SslErrorHandler.class);
        client.onReceivedSslError(webView, online, error);
        ShadowSslErrorHandler onlineShadow = Shadow.extract(online);
        assertTrue(onlineShadow.wasCancelCalled());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        NetConfig.setEnvironment(NetConfig.ENV_TEST);
        SslErrorHandler test = Shadow.newInstanceOf(SslErrorHandler.class);
        client.onReceivedSslError(webView, test, error);
        ShadowSslErrorHandler testShadow = Shadow.extract(test);
        assertFalse(testShadow.wasCancelCalled());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(testShadow.wasProceedCalled());
    }

    /** A new Intent with only the alternate url extra opens that page; one without extras opens none. */
    @Test
    public void aNewIntentOpensItsUrlAsANewPage() {
        ActivityController<BrowserActivity> controller = Robolectric.buildActivity(BrowserActivity.class,
                BrowserActivity.getIntent(RuntimeEnvironment.getApplication(), URL)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        BrowserActivity activity = controller.get();
        shadowOf(activity).clearNextStartedActivities();

        controller.newIntent(new Intent(activity, BrowserActivity.class));
        assertNull(shadowOf(activity).getNextStartedActivity());

        controller.newIntent(new Intent(activity, BrowserActivity.class).putExtra("url", "https://m.example/help/contact"));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertNotNull(page);
        assertEquals("https://m.example/help/contact", page.getStringExtra(HomeActivity.EXTRA_TAB_URL));
    }

    /** The page's message dialog shows though the bridge calls it off the main thread. */
    @Test
    public void thePagesMessageDialogShowsFromTheBridgeThread() throws Exception {
        BrowserActivity activity = open(BrowserActivity.getIntent(RuntimeEnvironment.getApplication(), URL));
        WebView webView = activity.findViewById(R.id.cordova_webview);
        BrowserJavascriptInterface bridge = (BrowserJavascriptInterface) shadowOf(webView).getJavascriptInterface("zentafen");
        Throwable[] failure = {null};
        Thread bridgeThread = new Thread(() -> {
            try {
                bridge.showMessageDialog("Notice", "Your order is confirmed");
            } catch (Throwable t) {
                failure[0] = t;
            }
        });
        bridgeThread.start();
        bridgeThread.join();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(failure[0]);
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withoutAUrlTheScreenCloses() {
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class)).create().get();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aChatPageHasTheEmojiPanelAndAChosenEmojiGoesIntoTheMessage() {
        BrowserActivity activity = open(BrowserActivity.getIntent(RuntimeEnvironment.getApplication(),
                "https://m.example/group/chat?_page=chat&chat_id=7"));
        View panel = activity.findViewById(R.id.panel_root);
        assertEquals(View.GONE, panel.getVisibility());

        activity.findViewById(R.id.send_emoji_check).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, panel.getVisibility());

        GridView grid = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof EmojiconGridFragment && fragment.isResumed()
                    && ((GridView) fragment.getView()).getCount() > 0) {
                grid = (GridView) fragment.getView();
                break;
            }
        }
        assertNotNull(grid);
        Emojicon emoji = (Emojicon) grid.getItemAtPosition(2);
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        EditText message = activity.findViewById(R.id.send_message);
        assertEquals(emoji.getEmoji(), message.getText().toString());
    }

    /** The top bar's "more" icons show, and a new unread-message count marks them until read. */
    @Test
    public void theMoreIconShowsAndMarksUnreadMessages() {
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class,
                BrowserActivity.getIntent(RuntimeEnvironment.getApplication(), "https://m.example/help/faq")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ImageView more = activity.findViewById(R.id.iv_topbar_right);
        ImageView moreTransparent = activity.findViewById(R.id.iv_topbar_right_transparent);
        Drawable read = more.getDrawable().getCurrent();
        assertNotNull(read);
        assertNotNull(moreTransparent.getDrawable().getCurrent());

        UserMessage message = new UserMessage();
        message.total = "2";
        UserMessage.update(message);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, more.getDrawable().getLevel());
        assertNotSame(read, more.getDrawable().getCurrent());
        assertEquals(1, moreTransparent.getDrawable().getLevel());

        UserMessage.resetUnreadCount();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(read, more.getDrawable().getCurrent());
    }
}
