package com.calneno.shortvideo.publish;

import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calneno.shortvideo.LocalVideoServer;
import com.calneno.shortvideo.R;
import com.calneno.shortvideo.network.UrlUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MyVideoActivityTest {

    private static final String LIST = "middleware_group__TuTu_Video_PageList1_10";
    private static final String DELETE = "middleware_group__TuTu_Video_Delete1";

    private LocalVideoServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalVideoServer();
        LocalVideoServer.initModule();
        server.replies.put(UrlUtils.myVideoUrl, LocalVideoServer.envelope(LIST,
                "{\"data\":{\"next_page\":\"\",\"list\":["
                        + "{\"video_info\":{\"video_id\":\"v1\",\"userid\":\"u1\",\"status\":1}},"
                        + "{\"video_info\":{\"video_id\":\"v2\",\"userid\":\"u1\",\"status\":2,\"reason_content\":\"Blocked\"}}]}}",
                200, 0));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private MyVideoActivity activity;

    /**
     * The rows of server videos; uploads still stored on the device come before them.
     */
    private static List<View> videoRows(RecyclerView list) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.item_my_thumb_iv) != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    private RecyclerView openList() throws InterruptedException {
        activity = Robolectric.buildActivity(MyVideoActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.pull_view);
        assertTrue(LocalVideoServer.await(() -> videoRows(list).size() == 2));
        return list;
    }

    @Test
    public void listsMyVideosWithTheirReviewState() throws Exception {
        List<View> rows = videoRows(openList());
        assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.item_my_play_iv).getVisibility());
        assertEquals(View.GONE, rows.get(0).findViewById(R.id.item_my_sex_warn_fl).getVisibility());
        // A refused video shows its reason instead of the play button.
        assertEquals(View.VISIBLE, rows.get(1).findViewById(R.id.item_my_sex_warn_fl).getVisibility());
        assertEquals(View.GONE, rows.get(1).findViewById(R.id.item_my_play_iv).getVisibility());
    }

    @Test
    public void deletingAVideoRemovesItOnlyWhenTheServerAgrees() throws Exception {
        RecyclerView list = openList();

        int before = activity.fragment.getItemCount();
        server.replies.put(UrlUtils.deleteVideoUrl, LocalVideoServer.envelope(DELETE, "{}", 500, 1));
        videoRows(list).get(0).findViewById(R.id.item_my_delete_iv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_cancel_tv).performClick();
        final String failed = activity.getString(R.string.delete_video_fail_tips);
        assertTrue(LocalVideoServer.await(() -> failed.equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(before, activity.fragment.getItemCount());

        server.replies.put(UrlUtils.deleteVideoUrl, LocalVideoServer.envelope(DELETE, "{}", 200, 0));
        videoRows(list).get(0).findViewById(R.id.item_my_delete_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel_tv).performClick();
        assertTrue(LocalVideoServer.await(() -> activity.fragment.getItemCount() == before - 1));
        assertTrue(server.requests.stream().anyMatch(r -> r.contains("video_id=v1")));
    }
}
