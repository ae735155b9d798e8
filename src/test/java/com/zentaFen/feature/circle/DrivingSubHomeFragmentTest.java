package com.zentaFen.feature.circle;

import com.zentaFen.network.LocalApiServer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calneno.common.ui.PageFrameActivity;
import com.calneno.common.util.GsonUtils;
import com.sun.net.httpserver.HttpServer;
import com.zentaFen.R;
import com.zentaFen.feature.circle.bean.CircleBean;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.circle.holder.CircleHolder;
import com.zentaFen.model.Account;
import com.zentaFen.network.NetConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The community ("chat") tab: its discovery page asks the backend (a server on this machine) for
 * the tabs, the label header and the notes, and lists the notes; a pull asks again with
 * drop_down and shows the server's tips.
 */
@RunWith(RobolectricTestRunner.class)
public class DrivingSubHomeFragmentTest {

    private HttpServer server;
    /** Answers by the gateway path the app puts in its "url" parameter. */
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    /** Each request as "path data". */
    private final List<String> asked = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/social/api/common", exchange -> {
            Map<String, String> params = LocalApiServer.params(exchange);
            String path = params.getOrDefault("url", "");
            asked.add(path + " " + params.getOrDefault("data", ""));
            String answer = answers.get(path);
            LocalApiServer.reply(exchange, answer == null ? "{\"code\":404,\"msg\":\"none\"}" : answer);
        });
        server.start();
        LocalApiServer.pointNetConfigAt(server);
    }

    @After
    public void tearDown() {
        LocalApiServer.stop(server);
    }

    @Test
    public void discoveryListsNotesAndPullAsksAgainWithTips() throws Exception {
        FragmentActivity host = openChatTab();
        DiscoveryFragment page = discoveryPage(host);
        CircleHolder note = (CircleHolder) findNoteHolder(page.recyclerView);
        assertEquals("Ann", note.nameTv.getText().toString());
        assertTrue(note.contentTv.getText().toString().contains("Lake road trip"));
        assertTrue(lastAsked("/note/v2/discover_notes").contains("\"drop_down\":0"));

        page.refreshLayout.autoRefresh();
        assertTrue(await(() -> lastAsked("/note/v2/discover_notes").contains("\"drop_down\":1")));
        TextView tips = host.findViewById(R.id.refreshToastTv);
        assertTrue(await(() -> tips.getVisibility() == View.VISIBLE));
        assertEquals("2 new notes", tips.getText().toString());
        assertEquals(1, countNotes(page));
    }

    /** Follow shows the state the server answers; like counts at once and tells the server. */
    @Test
    public void signedInUserFollowsTheAuthorAndLikesTheNote() throws Exception {
        Account account = new Account();
        account.setUserId("42");
        account.setLogined(true);
        ZZCApplication.getInstance().setAccount(account, false);
        answers.put("/note/v1/follow", "{\"code\":0,\"data\":{\"follow_type\":3}}");
        try {
            FragmentActivity host = openChatTab();
            CircleHolder note = (CircleHolder) findNoteHolder(discoveryPage(host).recyclerView);
            assertEquals(host.getString(R.string.follow_recommend_un_focus), note.followTv.getText().toString());

            note.followTv.performClick();
            assertTrue(await(() -> host.getString(R.string.follow_recommend_focus_each_other).equals(note.followTv.getText().toString())));
            assertTrue(lastAsked("/note/v1/follow").contains("\"user_id\":1"));

            note.itemView.findViewById(R.id.likeLayout).performClick();
            assertEquals("1", note.likeTv.getText().toString());
            assertTrue(await(() -> !lastAsked("/note/v1/like/n1").isEmpty()));
        } finally {
            ZZCApplication.getInstance().setAccount(new Account(), false);
        }
    }

    /** A card that showed a note without a follow button (the user's own) shows it for the next note. */
    @Test
    public void reusedCardShowsTheFollowButtonForTheNextNote() throws Exception {
        FragmentActivity host = openChatTab();
        CircleHolder note = (CircleHolder) findNoteHolder(discoveryPage(host).recyclerView);
        CircleBean ann = note.data;
        CircleBean own = GsonUtils.fromJson("{\"id\":\"n2\",\"content\":\"My trip\",\"add_time\":1700000000,"
                + "\"user\":{\"user_id\":42,\"nickname\":\"Me\",\"follow_type\":-1}}", CircleBean.class);
        own.showFollow = true;

        note.bind(own);
        assertEquals(View.GONE, note.followTv.getVisibility());
        note.bind(ann);
        assertEquals(View.VISIBLE, note.followTv.getVisibility());
    }

    /** Signed in, the follow tab lists the group-chat header and then the notes of followed users. */
    @Test
    public void followTabListsNotesOfFollowedUsers() throws Exception {
        Account account = new Account();
        account.setUserId("42");
        account.setLogined(true);
        ZZCApplication.getInstance().setAccount(account, false);
        answers.put("/note/v2/follow_channel", "{\"code\":0,\"data\":{\"url\":\"https://m.example/chats\",\"list\":[]}}");
        answers.put("/note/v2/follow_notes", "{\"code\":0,\"data\":{\"anchor\":\"f1\",\"list\":["
                + "{\"id\":\"n7\",\"content\":\"Desert camp\",\"add_time\":1700000000,\"user\":{\"user_id\":5,\"nickname\":\"Bo\",\"follow_type\":1}}]}}");
        try {
            FragmentActivity host = openChatTab();
            host.findViewById(R.id.tv_driving_follow).performClick();
            FollowFragment[] page = new FollowFragment[1];
            assertTrue(await(() -> {
                page[0] = (FollowFragment) host.getSupportFragmentManager().findFragmentByTag("zjq_follow_page");
                if (page[0] == null || page[0].adapter == null) return false;
                for (Object item : page[0].adapter.getItems()) {
                    if (item instanceof CircleBean) return true;
                }
                return false;
            }));
            CircleHolder note = (CircleHolder) findNoteHolder(page[0].recyclerView);
            assertEquals("Bo", note.nameTv.getText().toString());
            assertTrue(note.contentTv.getText().toString().contains("Desert camp"));
            assertEquals(View.GONE, note.followTv.getVisibility());
        } finally {
            ZZCApplication.getInstance().setAccount(new Account(), false);
        }
    }

    private FragmentActivity openChatTab() {
        answers.put("/note/v2/label/user", "{\"code\":0,\"data\":{\"list\":[{\"label_id\":\"7\",\"label_title\":\"Hot\",\"is_hot\":\"1\"}]}}");
        answers.put("/note/v2/label/7", "{\"code\":0,\"data\":{}}");
        answers.put("/note/v2/discover_notes", "{\"code\":0,\"data\":{\"tips\":\"2 new notes\",\"anchor\":\"a1\",\"list\":["
                + "{\"id\":\"n1\",\"content\":\"Lake road trip\",\"add_time\":1700000000,\"user\":{\"user_id\":1,\"nickname\":\"Ann\",\"follow_type\":0}}]}}");
        Intent intent = PageFrameActivity.createIntent(RuntimeEnvironment.getApplication(), DrivingSubHomeFragment.class);
        return Robolectric.buildActivity(PageFrameActivity.class, intent).setup().get();
    }

    private static DiscoveryFragment discoveryPage(FragmentActivity host) throws InterruptedException {
        DiscoveryFragment[] page = new DiscoveryFragment[1];
        assertTrue(await(() -> {
            DiscoveryTabsFragment tabs = (DiscoveryTabsFragment) host.getSupportFragmentManager().findFragmentByTag("zjq_discovery_page");
            page[0] = tabs == null ? null : (DiscoveryFragment) tabs.getCurrentFragment();
            return page[0] != null && page[0].adapter != null && countNotes(page[0]) == 1;
        }));
        return page[0];
    }

    private String lastAsked(String path) {
        String last = "";
        for (String request : asked) {
            if (request.startsWith(path + " ")) last = request;
        }
        return last;
    }

    private static int countNotes(DiscoveryFragment page) {
        int count = 0;
        for (Object item : page.adapter.getItems()) {
            if (item instanceof CircleBean) count++;
        }
        return count;
    }

    private static RecyclerView.ViewHolder findNoteHolder(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            if (holder instanceof CircleHolder) return holder;
        }
        throw new AssertionError("no note shown");
    }

    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }
}
