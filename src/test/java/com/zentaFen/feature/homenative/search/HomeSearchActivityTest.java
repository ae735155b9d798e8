package com.zentaFen.feature.homenative.search;

import com.zentaFen.network.LocalApiServer;
import static com.zentaFen.network.LocalApiServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;
import com.zentaFen.R;
import com.zentaFen.feature.home.HomeActivity;
import com.zentaFen.network.NetConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The home search page against a search server on this machine: the default page lists the
 * history and hot words the server sends, typing shows its suggestions, and the search key opens
 * the search page for the keyword.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeSearchActivityTest {
    private HttpServer server;
    private final List<String> requests = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/zzc/app/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path + "?" + exchange.getRequestURI().getQuery());
            String data;
            if (path.endsWith("home-search-recommend")) {
                data = "{\"searchUrl\":\"https://search.example/s\","
                        + "\"history\":{\"title\":\"History\",\"list\":[{\"content\":\"Kyoto\"}]},"
                        + "\"hotWord\":{\"title\":\"Hot\",\"list\":[{\"content\":\"Sapporo\"},{\"content\":\"Naha\"}]}}";
            } else if (path.endsWith("home-search-associate")) {
                data = "{\"keyword\":\"Osaka\",\"searchUrl\":\"https://search.example/s\","
                        + "\"list\":[{\"content\":\"Osaka Station\",\"subContent\":\"Osaka\"}]}";
            } else {
                data = "{}";
            }
            LocalApiServer.reply(exchange, "{\"code\":200,\"data\":" + data + "}");
        });
        server.start();
        LocalApiServer.pointNetConfigAt(server);
    }

    @After
    public void tearDown() {
        LocalApiServer.stop(server);
    }

    private HomeSearchActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeSearchActivity.class)
                .putExtra("keyword", "Tokyo");
        HomeSearchActivity activity = Robolectric.buildActivity(HomeSearchActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.searchRv);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        layout(list);
        return activity;
    }

    @Test
    public void searchShowsTheServersWordsAndOpensTheSearchPage() {
        HomeSearchActivity activity = open();
        assertEquals("Tokyo", activity.searchEditText.getHint().toString());
        RecyclerView list = activity.findViewById(R.id.searchRv);
        View history = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("History", ((TextView) history.findViewById(R.id.tvTitle)).getText().toString());
        View hot = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Hot", ((TextView) hot.findViewById(R.id.tvTitle)).getText().toString());

        activity.searchEditText.setText("Osaka");
        RecyclerView suggestions = activity.findViewById(R.id.searchGoRv);
        // the suggestion, then the "more" entry for the keyword
        waitFor(() -> suggestions.getVisibility() == View.VISIBLE && suggestions.getAdapter().getItemCount() == 2);
        assertTrue(requests.contains("/api/zzc/app/home-search-associate?keyword=Osaka"));

        activity.searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertNotNull(opened);
        // routed through home, which opens the page
        assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
        Uri url = Uri.parse(opened.getStringExtra(HomeActivity.EXTRA_TAB_URL));
        assertEquals("Osaka", url.getQueryParameter("keyword"));
        assertEquals("search.example", url.getHost());
    }

    @Test
    public void theClearEntryAsksTheServerToClearTheHistory() {
        HomeSearchActivity activity = open();
        RecyclerView history = ((RecyclerView) activity.findViewById(R.id.searchRv))
                .findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rvHistory);
        layout(history);
        // the past search, then the clear entry
        assertEquals(2, history.getAdapter().getItemCount());
        history.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> requests.contains("/api/zzc/app/home-search-history-clear?null"));
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 2000);
    }

}
