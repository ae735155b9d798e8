package com.calneno.shortvideo.publish;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calneno.shortvideo.LocalVideoServer;
import com.calneno.shortvideo.R;
import com.calneno.shortvideo.base.VideoLauncher;
import com.calneno.shortvideo.network.UrlUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PublishTopicActivityTest {

    private static final String GROUP = "middleware_group__TuTu_Topic_GetReleaseList1";

    private LocalVideoServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalVideoServer();
        LocalVideoServer.initModule();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loadsTopicsAndReturnsThePickedOne() throws Exception {
        server.replies.put(UrlUtils.topicListUrl, LocalVideoServer.envelope(GROUP,
                "{\"data\":{\"list\":[{\"topic_id\":7,\"topic_title\":\"Lakes\",\"being_involved_num\":3},"
                        + "{\"topic_id\":9,\"topic_title\":\"Roads\"}]}}", 200, 0));
        ActivityController<PublishTopicActivity> controller = Robolectric.buildActivity(PublishTopicActivity.class).setup();
        final PublishTopicActivity activity = controller.get();
        final RecyclerView list = activity.findViewById(R.id.pull_view);

        assertTrue(LocalVideoServer.await(() -> list.getAdapter() != null && list.getChildCount() == 2));
        // The request was signed.
        assertTrue(server.requests.get(0).contains("_sign="));
        View second = list.getChildAt(1);
        assertEquals("Roads", ((android.widget.TextView) second.findViewById(R.id.item_topic_name_tv)).getText().toString());

        second.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(VideoLauncher.REQUEST_CODE_TOPIC, shadowOf(activity).getResultCode());
        assertEquals(9, shadowOf(activity).getResultIntent().getIntExtra(VideoLauncher.KEY_TOPIC_ID, 0));
        assertEquals("Roads", shadowOf(activity).getResultIntent().getStringExtra(VideoLauncher.KEY_TOPIC_NAME));
    }

    @Test
    public void aRefusedListShowsTheEmptyView() throws Exception {
        server.replies.put(UrlUtils.topicListUrl, LocalVideoServer.envelope(GROUP, "{}", 500, 1));
        PublishTopicActivity activity = Robolectric.buildActivity(PublishTopicActivity.class).setup().get();
        final View empty = activity.findViewById(R.id.recycle_empty_layout);
        assertTrue(LocalVideoServer.await(() -> empty.getVisibility() == View.VISIBLE));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
