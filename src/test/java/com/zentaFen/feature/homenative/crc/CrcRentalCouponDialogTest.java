package com.zentaFen.feature.homenative.crc;

import com.zentaFen.network.LocalApiServer;
import static com.zentaFen.network.LocalApiServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;

import com.sun.net.httpserver.HttpServer;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.homenative.crc.bean.CrcRentalCoupon;
import com.zentaFen.feature.homenative.crc.bean.CrcRentalCouponEvent;
import com.zentaFen.network.NetConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The rental coupon dialog of the home tab: a signed-in user claims all coupons at once on the
 * backend (a server on this machine); the claimed ones are marked, the button closes, and the
 * home page hears of the claim and of the dialog's closing.
 */
@RunWith(RobolectricTestRunner.class)
public class CrcRentalCouponDialogTest {
    private HttpServer server;
    private final List<String> queries = new CopyOnWriteArrayList<>();
    public final List<CrcRentalCouponEvent> events = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onCouponEvent(CrcRentalCouponEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app/v1/activity/popupSend", exchange -> {
            queries.add(String.valueOf(exchange.getRequestURI().getQuery()));
            LocalApiServer.reply(exchange, "{\"code\":200,\"data\":{\"success\":[\"c2\"],\"has\":[]}}");
        });
        server.start();
        LocalApiServer.pointNetConfigAt(server);
        EventBus.getDefault().register(this);
        ZZCApplication.getInstance().getAccount().setUserId("42");
    }

    @After
    public void tearDown() {
        ZZCApplication.getInstance().getAccount().setUserId(null);
        EventBus.getDefault().unregister(this);
        LocalApiServer.stop(server);
    }

    @Test
    public void claimAllMarksTheCouponsAndTellsTheHomePage() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CrcRentalCoupon coupons = new CrcRentalCoupon();
        coupons.list = new ArrayList<>();
        coupons.list.add(coupon("c1", "1"));
        coupons.list.add(coupon("c2", "0"));
        CrcRentalCouponDialog dialog = new CrcRentalCouponDialog(activity)
                .withSource(CrcRentalCouponEvent.HOME_COUPON, "0").setRentalCoupon(coupons);
        dialog.show();
        ShadowLooper.idleMainLooper();
        assertEquals(2, dialog.listView.getAdapter().getItemCount());
        assertTrue(dialog.confirmView.isEnabled());

        dialog.confirmView.performClick();
        waitFor(() -> !events.isEmpty());
        assertTrue(queries.get(0).contains("userId=42"));
        assertTrue(queries.get(0).contains("item=-1"));
        assertTrue(coupons.list.get(1).isClaimed());
        assertFalse(dialog.confirmView.isEnabled());
        assertEquals(CrcRentalCouponDialog.UNSELECTED_ID, events.get(0).sourceId);

        dialog.dismiss();
        assertEquals(CrcRentalCouponEvent.CLOSE, events.get(events.size() - 1).action);
    }

    private static CrcRentalCoupon.Coupon coupon(String item, String status) {
        CrcRentalCoupon.Coupon coupon = new CrcRentalCoupon.Coupon();
        coupon.item = item;
        coupon.title = "Coupon " + item;
        coupon.couponStatus = status;
        return coupon;
    }

}
