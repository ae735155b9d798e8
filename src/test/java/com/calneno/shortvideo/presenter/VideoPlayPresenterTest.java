package com.calneno.shortvideo.presenter;

import android.app.Activity;

import com.calneno.shortvideo.LocalVideoServer;
import com.calneno.shortvideo.network.UrlUtils;
import com.calneno.shortvideo.play.model.CartInfo;
import com.calneno.shortvideo.play.model.VideoData;
import com.calneno.shortvideo.presenter.contract.VideoPlayContract;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The play screen's data side: its player can't run here, so the presenter reports to a view that
 * records what the screen would show.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoPlayPresenterTest {

    private static final String INDEX = "middleware_group__TuTu_Video_Index1_9";
    private static final String LIKE = "middleware_group__TuTu_Video_Like1";

    static class ScreenView implements VideoPlayContract.View {
        final List<Object[]> loads = new ArrayList<>();
        final List<Object[]> likes = new ArrayList<>();
        final List<Object[]> shares = new ArrayList<>();

        @Override
        public void onVideoInfoLoaded(boolean result, List<VideoData> list, CartInfo cartInfo, String message) {
            loads.add(new Object[]{result, list, message});
        }

        @Override
        public void onError(String s) {
        }

        @Override
        public void onShareResult(boolean result, String id, int pos) {
            shares.add(new Object[]{result, id, pos});
        }

        @Override
        public void onPraiseResult(boolean isLike, String id, int pos) {
            likes.add(new Object[]{isLike, id, pos});
        }
    }

    private LocalVideoServer server;
    private final ScreenView view = new ScreenView();
    private final VideoPlayPresenter presenter = new VideoPlayPresenter();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new LocalVideoServer();
        LocalVideoServer.initModule();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        presenter.attachView(view);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loadsAPageOfVideosWithTheNextCursor() throws Exception {
        server.replies.put(UrlUtils.VIDEO_LIST_URL, LocalVideoServer.envelope(INDEX,
                "{\"data\":{\"next_page\":\"p2\",\"list\":[{\"video_info\":{\"video_id\":\"v1\",\"video_url\":\"https://cdn.example/1.mp4\"}}]}}",
                200, 0));
        presenter.loadVideoInfo(activity, "p1");
        assertTrue(LocalVideoServer.await(() -> view.loads.size() == 1));
        assertEquals(true, view.loads.get(0)[0]);
        assertEquals("v1", ((List<VideoData>) view.loads.get(0)[1]).get(0).video_info.video_id);
        assertEquals("p2", view.loads.get(0)[2]);
        assertTrue(server.requests.get(0).contains("next_page=p1"));

        // An empty page counts as a failure.
        server.replies.put(UrlUtils.VIDEO_LIST_URL, LocalVideoServer.envelope(INDEX, "{\"data\":{\"list\":[]}}", 200, 0));
        presenter.loadVideoInfo(activity, "p2");
        assertTrue(LocalVideoServer.await(() -> view.loads.size() == 2));
        assertEquals(false, view.loads.get(1)[0]);
    }

    @Test
    public void aLikeIsConfirmedOnlyByTheServer() throws Exception {
        server.replies.put(UrlUtils.LIKE_URL, LocalVideoServer.envelope(LIKE, "{}", 200, 0));
        presenter.sendLike(activity, "v1", 3);
        assertTrue(LocalVideoServer.await(() -> view.likes.size() == 1));
        assertEquals(true, view.likes.get(0)[0]);
        assertEquals("v1", view.likes.get(0)[1]);
        assertEquals(3, view.likes.get(0)[2]);

        server.stop();
        presenter.sendLike(activity, "v2", 4);
        assertTrue(LocalVideoServer.await(() -> view.likes.size() == 2));
        assertFalse((Boolean) view.likes.get(1)[0]);
    }

    @Test
    public void aReportedShareCountsAsAShareNotALike() throws Exception {
        server.replies.put(UrlUtils.UNLIKE_URL, LocalVideoServer.envelope(LIKE, "{}", 200, 0));
        presenter.sendUnlike(activity, "v1", "wxsession", 2);
        assertTrue(LocalVideoServer.await(() -> view.shares.size() == 1));
        assertEquals(true, view.shares.get(0)[0]);
        assertEquals("v1", view.shares.get(0)[1]);
        assertEquals(2, view.shares.get(0)[2]);
        assertTrue(view.likes.isEmpty());
    }
}
