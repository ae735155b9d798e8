package com.calneno.shortvideo.publish;

import android.content.Intent;

import com.calneno.shortvideo.LocalVideoServer;
import com.calneno.shortvideo.R;
import com.calneno.shortvideo.base.VideoLauncher;
import com.calneno.shortvideo.network.UrlUtils;
import com.calneno.shortvideo.sql.SqlHelper;
import com.calneno.shortvideo.sql.Tables;
import com.calneno.shortvideo.base.BaseApp;
import com.calneno.shortvideo.upload.UploadCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TCVideoPublishActivityTest {

    private static final String SIGN = "middleware_group__TuTu_Video_UploadSign1";
    private static final String PUBLISH = "middleware_group__TuTu_Video_UploadPublish1_7";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private LocalVideoServer server;
    private File video;
    private File cover;

    @Before
    public void setUp() throws Exception {
        server = new LocalVideoServer();
        LocalVideoServer.initModule();
        video = folder.newFile("clip1.mp4");
        Files.write(video.toPath(), new byte[200 * 1024]);
        cover = folder.newFile("clip1.jpg");
        Files.write(cover.toPath(), new byte[]{1, 2, 3});
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private TCVideoPublishActivity startPublish() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TCVideoPublishActivity.class);
        intent.putExtra(VideoLauncher.KEY_VIDEO_EDITOR_PATH, video.getPath());
        intent.putExtra(VideoLauncher.KEY_VIDEO_THUMB_PATH, cover.getPath());
        intent.putExtra(VideoLauncher.KEY_TOPIC_ID, "12");
        intent.putExtra(VideoLauncher.KEY_TOPIC_NAME, "Lakes");
        return Robolectric.buildActivity(TCVideoPublishActivity.class, intent).setup().get();
    }

    private static List<Tables.UploadRecord> storedRecords() throws InterruptedException {
        final List<Tables.UploadRecord> result = new ArrayList<>();
        final boolean[] done = {false};
        SqlHelper.queryUploadRecordsAsync(BaseApp.application, Tables.UploadRecord.class, records -> {
            result.addAll(records);
            done[0] = true;
        });
        LocalVideoServer.await(() -> done[0]);
        return result;
    }

    @Test
    public void publishSignsUploadsAndPublishesTheVideo() throws Exception {
        server.replies.put(UrlUtils.UPLOAD_SIGN_URL, LocalVideoServer.envelope(SIGN, "{\"data\":{\"signature\":\"sig-1\"}}", 200, 0));
        server.replies.put(UrlUtils.UPLOAD_VIDEO, "{\"code\":0,\"data\":{\"file_id\":\"f-9\",\"video_url\":\"http://cdn.example/v.mp4\",\"cover_url\":\"http://cdn.example/c.jpg\"}}");
        server.replies.put(UrlUtils.UPLOAD_IMAGE, "{\"code\":0,\"data\":{\"url\":\"http://cdn.example/cover2.jpg\"}}");
        server.replies.put(UrlUtils.PUBLISH_VIDEO, LocalVideoServer.envelope(PUBLISH, "{}", 200, 0));

        TCVideoPublishActivity activity = startPublish();
        activity.contentInput.setText("  A quiet lake  ");
        activity.findViewById(R.id.publish_video_publish_tv).performClick();

        assertTrue(LocalVideoServer.await(() -> server.requests.stream().anyMatch(r -> r.startsWith(UrlUtils.PUBLISH_VIDEO))));
        assertTrue(activity.isFinishing());
        assertEquals(VideoLauncher.REQUEST_CODE_VIDEO, shadowOf(activity).getResultCode());
        assertEquals(MyVideoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The video went up with the signature, and the publish names the uploaded file.
        assertTrue(server.bodies.get(UrlUtils.UPLOAD_VIDEO).contains("sig-1"));
        String publish = server.bodies.get(UrlUtils.PUBLISH_VIDEO);
        assertTrue(publish.contains("video_file_id=f-9"));
        assertTrue(publish.contains("cover_url=http%3A%2F%2Fcdn.example%2Fcover2.jpg"));
        assertTrue(publish.contains("topic_id=12"));
        assertTrue(publish.contains("video_desc=A%20quiet%20lake") || publish.contains("video_desc=A+quiet+lake"));

        // A published video leaves no local file and no stored record.
        assertTrue(LocalVideoServer.await(() -> !video.exists() && !cover.exists()));
        assertTrue(storedRecords().isEmpty());
    }

    @Test
    public void aRefusedUploadKeepsTheVideoForARetry() throws Exception {
        server.replies.put(UrlUtils.UPLOAD_SIGN_URL, LocalVideoServer.envelope(SIGN, "{\"data\":{\"signature\":\"sig-2\"}}", 200, 0));
        server.replies.put(UrlUtils.UPLOAD_VIDEO, "{\"code\":7,\"msg\":\"quota\"}");

        final Tables.UploadRecord[] failed = new Tables.UploadRecord[1];
        UploadCenter.OnUploadTaskStateChangedListener listener = new UploadCenter.OnUploadTaskStateChangedListener() {
            @Override
            public void onProgress(Tables.UploadRecord record) {
            }

            @Override
            public void onQueueChanged() {
            }

            @Override
            public void onStateChanged(Tables.UploadRecord record) {
            }

            @Override
            public void onFinished(Tables.UploadRecord record) {
            }

            @Override
            public void onFailed(Tables.UploadRecord record) {
                failed[0] = record;
            }
        };
        UploadCenter.getInstance().addListener(listener);

        TCVideoPublishActivity activity = startPublish();
        activity.findViewById(R.id.publish_video_publish_tv).performClick();

        // The upload center reports the failure; nothing is published, and the stored record waits
        // with its files for a retry.
        assertTrue(LocalVideoServer.await(() -> failed[0] != null));
        List<Tables.UploadRecord> records = storedRecords();
        assertEquals(1, records.size());
        assertEquals("sig-2", records.get(0).signature);
        assertEquals("clip1", failed[0].videoName);
        assertFalse(server.requests.stream().anyMatch(r -> r.startsWith(UrlUtils.PUBLISH_VIDEO)));
        assertTrue(video.exists());
        UploadCenter.getInstance().removeListener(listener);
    }

    @Test
    public void aRefusedSignatureSavesNothing() throws Exception {
        server.replies.put(UrlUtils.UPLOAD_SIGN_URL, LocalVideoServer.envelope(SIGN, "{}", 403, 1));
        TCVideoPublishActivity activity = startPublish();
        activity.findViewById(R.id.publish_video_publish_tv).performClick();

        assertTrue(LocalVideoServer.await(() -> !activity.loadDialog.isShowing()));
        assertFalse(activity.isFinishing());
        assertEquals(1, server.requests.size());
        assertTrue(video.exists());
        assertTrue(storedRecords().isEmpty());
    }
}
