package com.zentaFen.feature.homenative.crc;

import static com.zentaFen.network.LocalApiServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.home.HomeActivity;
import com.zentaFen.feature.homenative.MainFragment;
import com.zentaFen.feature.homenative.foreign.bean.AssistantBean;
import com.zentaFen.feature.homenative.foreign.holder.CRCAssistantHolder;
import com.zentaFen.model.Account;
import com.zentaFen.network.LocalApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The home screen's domestic ("crc") tab against a server on this machine: its order assistant
 * card and its location step.
 */
@RunWith(RobolectricTestRunner.class)
public class CrcRentCarFragmentTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;
    /** The lng/lat of each /app/v4/index/crc request, as "lng,lat". */
    private final List<String> crcPlaces = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = LocalApiServer.start(exchange -> {
            String path = exchange.getRequestURI().getPath();
            String data = "{}";
            if (path.equals("/app/v4/index/crc")) {
                Map<String, String> params = LocalApiServer.params(exchange);
                crcPlaces.add(params.get("lng") + "," + params.get("lat"));
                data = "{\"list\":[{\"uiType\":\"CRCOrderAssist\"}]}";
            } else if (path.equals("/app/v1/index/helper")) {
                data = "{\"type\":\"unpaid\",\"car_name\":\"BYD Han\",\"count_down\":\"125\","
                        + "\"action\":{\"text\":\"Pay now\",\"url\":\"https://m.example/pay\"}}";
            }
            LocalApiServer.reply(exchange, "{\"code\":200,\"data\":" + data + "}");
        });
    }

    @After
    public void tearDown() {
        LocalApiServer.stop(server);
    }

    private CrcRentCarFragment openDomesticTab() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MainFragment main = (MainFragment) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MainFragment).findFirst().orElse(null);
        main.switchToTab("crc");
        shadowOf(Looper.getMainLooper()).idle();
        return (CrcRentCarFragment) main.crcFragment.rentCarFragment;
    }

    @Test
    public void anUnpaidOrdersPayTimeCountsDown() {
        Account account = new Account();
        account.setUserId("42");
        account.setLogined(true);
        ZZCApplication.getInstance().setAccount(account, false);

        CrcRentCarFragment crc = openDomesticTab();
        waitFor(() -> crc.adapter.getItemCount() == 2 && crc.adapter.getItem(1) instanceof AssistantBean
                && "BYD Han".equals(((AssistantBean) crc.adapter.getItem(1)).car_name));
        RecyclerView list = crc.recyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        shadowOf(Looper.getMainLooper()).idle();

        CRCAssistantHolder card = (CRCAssistantHolder) list.findViewHolderForAdapterPosition(1);
        assertEquals("剩余02分05秒", card.payTimeText.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("剩余02分04秒", card.payTimeText.getText().toString());
    }

    @Test
    public void withLocationGrantedTheTabLoadsForAFreshFix() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        CrcRentCarFragment crc = openDomesticTab();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.5);
        fix.setLongitude(114.1);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) crc.requireActivity().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        waitFor(() -> crcPlaces.contains("114.1,22.5"));
    }
}
