package com.zentaFen.feature.homenative;

import com.zentaFen.network.LocalApiServer;
import static com.zentaFen.network.LocalApiServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;
import com.zentaFen.R;
import com.zentaFen.feature.home.HomeActivity;
import com.zentaFen.feature.homenative.chartercar.CharteredAndCustomizedFragment;
import com.zentaFen.feature.homenative.chartercar.CustomizedModel;
import com.zentaFen.feature.homenative.chartercar.bean.CharterCarHeaderBean;
import com.zentaFen.feature.homenative.crc.CrcRentCarFragment;
import com.zentaFen.feature.homenative.feed.FeedWrapperFragment;
import com.zentaFen.feature.homenative.foreign.ForeignRentCarFragment;
import com.zentaFen.feature.homenative.foreign.bean.IntervalBean;
import com.zentaFen.feature.homenative.foreign.bean.Benefit;
import com.zentaFen.feature.homenative.foreign.holder.BenefitHolder;
import com.zentaFen.feature.homenative.motorhome.bean.MHGuideBean;
import com.calneno.common.util.DateUtils;
import com.calneno.common.util.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The home "rent car" tab against a server on this machine: the tab opens the foreign rental
 * page, which lists the rows the server's home response names, led by the search box header.
 */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {
    private static final long FIVE_HOURS = 5 * 60 * 60 * 1000L;
    private HttpServer server;
    private final List<String> requests = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = LocalApiServer.start(exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            if (path.equals("/zijia/book/local_time")) {
                // the server's clock, 5 hours behind the phone's
                LocalApiServer.reply(exchange, "{\"city_local_time_str\":\""
                        + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(System.currentTimeMillis() - FIVE_HOURS) + "\"}");
                return;
            }
            String data = "{}";
            if (path.equals("/app/v4/index/crc") || path.equals("/app/v3/index/intlChartered")) {
                data = "{\"list\":[{\"uiType\":\"interval\"}]}";
            } else if (path.equals("/app/v2/index/zzc")) {
                data = "{\"list\":["
                        + "{\"uiType\":\"interval\",\"data\":{\"height\":\"12\"}},"
                        + "{\"uiType\":\"towRowBanner\",\"data\":{\"title\":\"Guide\"}},"
                        + "{\"uiType\":\"benefit\",\"data\":{\"benefitName\":\"Member deals\",\"perPageItemCount\":\"2\","
                        + "\"listBanner\":[{\"img\":\"https://img.example/1.png\",\"link\":\"https://m.example/a\"},"
                        + "{\"img\":\"https://img.example/2.png\"},{\"img\":\"https://img.example/3.png\"}]}}]}";
            }
            LocalApiServer.reply(exchange, "{\"code\":200,\"data\":" + data + "}");
        });
    }

    @After
    public void tearDown() {
        LocalApiServer.stop(server);
        DateUtils.timeOffset = 0;
    }

    /** Home started and idle: its home tab's MainFragment. */
    private static MainFragment startHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return (MainFragment) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MainFragment).findFirst().orElse(null);
    }

    @Test
    public void theRentCarTabListsTheServersRows() {
        MainFragment main = startHome();

        ForeignRentCarFragment rentCar = (ForeignRentCarFragment) main.zzcFragment.getChildFragmentManager()
                .getFragments().stream().filter(f -> f instanceof ForeignRentCarFragment).findFirst().orElse(null);
        waitFor(() -> rentCar.adapter.getItemCount() == 4);
        assertTrue(requests.contains("/app/v2/index/zzc"));
        assertTrue(rentCar.adapter.getItem(2) instanceof MHGuideBean);
        assertTrue(rentCar.adapter.getItem(3) instanceof Benefit);

        RecyclerView list = rentCar.recyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        BenefitHolder benefit = (BenefitHolder) list.findViewHolderForAdapterPosition(3);
        assertEquals("Member deals", ((TextView) benefit.itemView.findViewById(R.id.titleTv)).getText().toString());
        // two a page
        assertEquals(2, benefit.imageLayout.getChildCount());
    }

    @Test
    public void theDomesticAndCharterTabsLoadTheirOwnPages() {
        MainFragment main = startHome();

        assertEquals(1, main.switchToTab("crc"));
        BaseRentCarFragment crc = rentCarPage(main.crcFragment);
        assertTrue(crc instanceof CrcRentCarFragment);
        // the search box header, then the server's spacer row
        waitFor(() -> crc.adapter.getItemCount() == 2 && crc.adapter.getItem(1) instanceof IntervalBean);
        assertTrue(requests.contains("/app/v4/index/crc"));

        assertEquals(1, main.switchToTab("chartered"));
        BaseRentCarFragment chartered = rentCarPage(main.charteredFragment);
        assertTrue(chartered instanceof CharteredAndCustomizedFragment);
        waitFor(() -> requests.contains("/app/v3/index/intlChartered"));
        assertTrue(chartered.adapter.getItem(0) instanceof CharterCarHeaderBean);
        // the same tab again changes nothing; an unknown one is refused
        assertEquals(0, main.switchToTab("chartered"));
        assertEquals(-1, main.switchToTab("bus"));
    }

    @Test
    public void theDomesticTabKeepsTheServersLocalTime() {
        MainFragment main = startHome();

        main.switchToTab("crc");
        assertTrue(rentCarPage(main.crcFragment) instanceof CrcRentCarFragment);
        waitFor(() -> ZZCLocalStorage.getInstance().getLocalTimeInfo() != null);
        assertTrue(requests.contains("/zijia/book/local_time"));
        // the earliest pickup follows the server's clock, not the phone's
        long behind = System.currentTimeMillis() - ZZCLocalStorage.getInstance().getCrcStorage().getMinAllowedTime();
        assertTrue(String.valueOf(behind), Math.abs(behind - FIVE_HOURS) < 15 * 60 * 1000L);
    }

    /** The customized trip feed, once loaded, leaves the assistant's stored subject ids alone. */
    @Test
    public void theCustomizedFeedKeepsTheAssistantsSubjectIds() {
        SPUtils.putObject("key_subject_id", Collections.singletonList("7"));
        CustomizedModel model = new CustomizedModel();
        model.loadHome();
        waitFor(() -> model.homeItems.getValue() != null);
        assertTrue(requests.contains("/app/v3/index/customizeTrip"));
        assertEquals("[\"7\"]", SPUtils.getString("key_subject_id", null));
    }

    private static BaseRentCarFragment rentCarPage(FeedWrapperFragment wrapper) {
        ShadowLooper.idleMainLooper();
        return wrapper.rentCarFragment;
    }

}
