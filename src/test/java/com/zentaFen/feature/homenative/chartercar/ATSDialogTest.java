package com.zentaFen.feature.homenative.chartercar;

import static com.zentaFen.network.LocalApiServer.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;
import com.zentaFen.R;
import com.zentaFen.feature.home.HomeActivity;
import com.zentaFen.feature.homenative.BaseRentCarFragment;
import com.zentaFen.feature.homenative.MainFragment;
import com.zentaFen.feature.homenative.chartercar.holder.CharterCarHeaderHolder;
import com.zentaFen.network.LocalApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The airport-transfer explanation on the chartered tab: tapping it opens the dialog, and its
 * close button closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class ATSDialogTest {
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        server = LocalApiServer.start(exchange -> LocalApiServer.reply(exchange, "{\"code\":200,\"data\":{}}"));
    }

    @After
    public void tearDown() {
        LocalApiServer.stop(server);
    }

    @Test
    public void theAirportTransferExplanationOpensAndCloses() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        MainFragment main = (MainFragment) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MainFragment).findFirst().orElse(null);
        main.switchToTab("chartered");
        ShadowLooper.idleMainLooper();
        BaseRentCarFragment chartered = main.charteredFragment.rentCarFragment;
        waitFor(() -> chartered.adapter.getItemCount() > 0);

        RecyclerView list = chartered.recyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        CharterCarHeaderHolder header = (CharterCarHeaderHolder) list.findViewHolderForAdapterPosition(0);
        header.itemView.findViewById(R.id.atsDescribeTV).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(header.atsDialog.isShowing());

        header.atsDialog.findViewById(R.id.closeIv).performClick();
        assertFalse(header.atsDialog.isShowing());
    }
}
