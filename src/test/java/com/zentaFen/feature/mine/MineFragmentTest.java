package com.zentaFen.feature.mine;

import com.zentaFen.network.LocalApiServer;
import static com.zentaFen.network.LocalApiServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.calneno.common.util.Utils;
import com.elnomex.plugin.BackgroundServicePlugin;
import com.sun.net.httpserver.HttpServer;
import com.zentaFen.R;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.model.Account;

import io.flutter.MainFlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The "account" tab: signed out it shows the sign-in layout; signed in it loads the member centre
 * from the API (a local server here) and shows the error page or signs out on the server's word.
 */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    private HttpServer server;
    private volatile String memberCenterReply;

    @Before
    public void setUp() throws Exception {
        Utils.init(RuntimeEnvironment.getApplication());
        server = LocalApiServer.start(exchange -> {
            String query = String.valueOf(exchange.getRequestURI().getQuery());
            String body = query.contains("ctl=member_center") ? memberCenterReply : "{\"code\":500}";
            LocalApiServer.reply(exchange, body);
        });
        // As if no Flutter page has opened yet.
        BackgroundServicePlugin.staticChannel = null;
    }

    @After
    public void tearDown() {
        LocalApiServer.stop(server);
    }

    private MineFragment showTab() {
        RecommendSwitchActivity host = Robolectric.buildActivity(RecommendSwitchActivity.class).setup().get();
        MineFragment fragment = MineFragment.newInstance("Mine");
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    private static void signIn() {
        Account account = new Account();
        account.setUserId("42");
        account.setLogined(true);
        ZZCApplication.getInstance().setAccount(account, false);
    }

    @Test
    public void signedOutTabShowsTheSignInLayout() {
        MineFragment fragment = showTab();
        assertTrue(fragment.layout instanceof MineLogoutLayoutNew);
        assertTrue(fragment.container.getChildCount() > 0);
    }

    @Test
    public void failedMemberCentreShowsTheErrorPage() throws Exception {
        memberCenterReply = "{\"code\":500,\"message\":\"busy\"}";
        signIn();
        MineFragment fragment = showTab();
        MineLoginLayoutNew layout = (MineLoginLayoutNew) fragment.layout;
        waitFor(() -> layout.errorView != null);
        assertEquals(View.VISIBLE, layout.errorView.getVisibility());
        assertTrue(ZZCApplication.getInstance().getAccount().isLogined());
    }

    @Test
    public void memberCentreRefusalSignsOut() throws Exception {
        memberCenterReply = "{\"code\":202,\"message\":\"signed out\"}";
        signIn();
        showTab();
        waitFor(() -> !ZZCApplication.getInstance().getAccount().isLogined());
        assertFalse(ZZCApplication.getInstance().getAccount().isLogined());
    }
    @Test
    public void memberCentreShowsTheMember() throws Exception {
        memberCenterReply = "{\"code\":0,\"data\":{\"member\":{\"userId\":\"42\",\"wechat\":{},"
                + "\"profile\":{\"nickname\":\"Traveller\",\"grade\":{\"level\":\"gold\",\"levelStr\":\"Gold\"}}},"
                + "\"wallet\":[],\"order\":{}}}";
        signIn();
        MineFragment fragment = showTab();
        waitFor(() -> findText(fragment.container, "Traveller"));
        assertTrue(findText(fragment.container, "Traveller"));
    }

    /** A tab made anew (a new home) slides its own coupon away when its list scrolls. */
    @Test
    public void aNewTabsScrollSlidesItsOwnCoupon() throws Exception {
        memberCenterReply = "{\"code\":500,\"message\":\"busy\"}";
        signIn();
        showTab();
        MineFragment fragment = showTab();
        fragment.couponLayout.setVisibility(View.VISIBLE);

        ((MineLoginLayoutNew) fragment.layout).scrollListener.onScroll(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(fragment.couponLayout.getTranslationX() > 0);
    }

    /** A member without a profile gets the signed-out header; tapping its prompt must not crash. */
    @Test
    public void memberWithoutProfileSurvivesATapOnTheSignInPrompt() throws Exception {
        memberCenterReply = "{\"code\":0,\"data\":{\"member\":{\"userId\":\"42\",\"wechat\":{}},\"wallet\":[],\"order\":{}}}";
        signIn();
        MineFragment fragment = showTab();
        waitFor(() -> {
            View prompt = fragment.container.findViewById(R.id.ll_username_logout);
            return prompt != null && prompt.getVisibility() == View.VISIBLE;
        });
        fragment.container.findViewById(R.id.ll_username_logout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ZZCApplication.getInstance().getAccount().isLogined());
    }

    /**
     * Each time the tab shows, the wallet's favourites cell asks the bookmark service for its
     * count, once a Flutter engine has set up the service's channel; until then it keeps its number.
     */
    @Test
    public void favouritesCellShowsTheCountDartAnswersOnceAnEngineIsUp() throws Exception {
        memberCenterReply = "{\"code\":0,\"data\":{\"member\":{\"userId\":\"42\",\"wechat\":{},\"profile\":{}},"
                + "\"wallet\":[{\"title\":\"Favourites\",\"content\":\"2\",\"customClass\":\"collect_total\"}],\"order\":{}}}";
        signIn();
        MineFragment fragment = showTab();
        waitFor(() -> "2".equals(favouritesCount(fragment)));

        showAgain(fragment);
        assertEquals("2", favouritesCount(fragment));

        FlutterEngine engine = Robolectric.buildActivity(MainFlutterActivity.class,
                MainFlutterActivity.buildIntent(RuntimeEnvironment.getApplication(), "https://links.example/zjqCity")).setup().get().getFlutterEngine();
        // Dart's background service answers the bookmark count.
        engine.getDartExecutor().setDartMessageHandler("background_service_plugin", (message, reply) ->
                reply.reply("get_favorite_num".equals(((MethodCall) message).argument("action")) ? 5 : null));
        showAgain(fragment);
        waitFor(() -> "5".equals(favouritesCount(fragment)));
    }

    /**
     * The wallet cells each show their own count; the favourites cell takes the bookmark service's
     * answer while the tab stays on screen.
     */
    @Test
    public void favouritesCellShowsItsOwnCountThenDartsAnswer() throws Exception {
        FlutterEngine engine = Robolectric.buildActivity(MainFlutterActivity.class,
                MainFlutterActivity.buildIntent(RuntimeEnvironment.getApplication(), "https://links.example/zjqCity")).setup().get().getFlutterEngine();
        List<BinaryMessenger.BinaryReply> pending = new ArrayList<>();
        // Dart's background service answers the bookmark count later, when the test says.
        engine.getDartExecutor().setDartMessageHandler("background_service_plugin", (message, reply) -> {
            if ("get_favorite_num".equals(((MethodCall) message).argument("action"))) pending.add(reply);
        });
        memberCenterReply = wallet("4");
        signIn();
        MineFragment fragment = showTab();
        waitFor(() -> "310".equals(walletCount(fragment.container, "Points")));
        assertEquals("2", walletCount(fragment.container, "Favourites"));
        // Pulled down, the member centre's new answer lays the grid out anew.
        memberCenterReply = wallet("5");
        assertTrue(((MineLoginLayoutNew) fragment.layout).refreshLayout.autoRefresh());
        waitFor(() -> "5".equals(walletCount(fragment.container, "Coupons")));
        assertEquals("2", walletCount(fragment.container, "Favourites"));

        assertFalse(pending.isEmpty());
        for (BinaryMessenger.BinaryReply reply : pending) reply.reply(7);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("7", walletCount(fragment.container, "Favourites"));
    }

    private static String wallet(String coupons) {
        return "{\"code\":0,\"data\":{\"member\":{\"userId\":\"42\",\"wechat\":{},\"profile\":{}},\"wallet\":["
                + "{\"title\":\"Coupons\",\"content\":\"" + coupons + "\",\"customClass\":\"coupon_total\"},"
                + "{\"title\":\"Favourites\",\"content\":\"2\",\"customClass\":\"collect_total\"},"
                + "{\"title\":\"Points\",\"content\":\"310\",\"customClass\":\"point_total\"}],\"order\":{}}}";
    }

    /** The number of the wallet cell labelled so, or null while none shows. */
    private static String walletCount(View view, String label) {
        if (view.getId() == R.id.tv_wallet_text && label.contentEquals(((android.widget.TextView) view).getText())) {
            return ((android.widget.TextView) ((View) view.getParent()).findViewById(R.id.tv_wallet_num)).getText().toString();
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String count = walletCount(group.getChildAt(i), label);
                if (count != null) return count;
            }
        }
        return null;
    }

    private static void showAgain(MineFragment fragment) {
        fragment.getParentFragmentManager().beginTransaction().hide(fragment).commitNow();
        fragment.getParentFragmentManager().beginTransaction().show(fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String favouritesCount(MineFragment fragment) {
        android.widget.TextView num = fragment.container.findViewById(R.id.tv_wallet_num);
        return num == null ? null : num.getText().toString();
    }

    private static boolean findText(View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (findText(group.getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
