package com.zentaFen.feature.homenative.foreign.holder;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calneno.common.util.GsonUtils;
import com.calneno.common.widget.recyclerview.TalentSupportAdapter;
import com.sun.net.httpserver.HttpServer;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.homenative.foreign.bean.AttractionBean;
import com.zentaFen.model.Account;
import com.zentaFen.network.LocalApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * An attraction card of the feed: a signed-in user likes it and the card is bound again.
 */
@RunWith(RobolectricTestRunner.class)
public class AttractionHolderTest {
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // the like is reported to the server; it answers from this machine
        server = LocalApiServer.start(exchange -> LocalApiServer.reply(exchange, "{\"code\":200,\"data\":{}}"));
    }

    @After
    public void tearDown() {
        ZZCApplication.getInstance().setAccount(new Account(), false);
        LocalApiServer.stop(server);
    }

    /** A count shown in units of ten thousand still reads right after the card is bound again. */
    @Test
    public void aLikedCardOfTenThousandBindsAgain() {
        Account account = new Account();
        account.setUserId("42");
        account.setLogined(true);
        ZZCApplication.getInstance().setAccount(account, false);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        TalentSupportAdapter adapter = new TalentSupportAdapter();
        adapter.registerHolder(AttractionHolder.class);
        list.setAdapter(adapter);
        AttractionBean card = GsonUtils.fromJson("{\"content\":\"Opera House\",\"like\":{\"num\":\"12000\",\"hasLike\":\"0\"}}", AttractionBean.class);
        adapter.setItems(Collections.singletonList(card));
        layout(list);

        ((AttractionHolder) list.findViewHolderForAdapterPosition(0)).likeCountText.performClick();
        adapter.notifyItemChanged(0);
        layout(list);
        assertEquals("1.2万", ((AttractionHolder) list.findViewHolderForAdapterPosition(0)).likeCountText.getText().toString());
    }

    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
    }
}
