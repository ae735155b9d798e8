package com.calneno.shortvideo.editor;

import android.content.Intent;
import android.os.Looper;

import com.calneno.shortvideo.LocalVideoServer;
import com.calneno.shortvideo.R;
import com.calneno.shortvideo.base.VideoLauncher;
import com.calneno.shortvideo.base.VideoSDK;
import com.calneno.shortvideo.widget.VideoWorkProgressFragment;
import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoInfoReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = TCVideoCutterActivityTest.ShadowInfoReader.class)
public class TCVideoCutterActivityTest {

    /** The device's decoder: clip.mp4 is a one-minute video, anything else can't be read. */
    @Implements(TXVideoInfoReader.class)
    public static class ShadowInfoReader {
        @Implementation
        protected TXVideoEditConstants.TXVideoInfo getVideoFileInfo(String path) {
            if (!path.endsWith("clip.mp4")) return null;
            TXVideoEditConstants.TXVideoInfo info = new TXVideoEditConstants.TXVideoInfo();
            info.duration = 60000;
            return info;
        }
    }

    /** The screen reads the video on its own thread and hands the result to the main thread. */
    private static void awaitLoad(TCVideoCutterActivity activity) throws InterruptedException {
        for (int i = 0; i < 100 && activity.videoInfo == null && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private int maxBefore;

    @Before
    public void setUp() {
        LocalVideoServer.initModule();
        maxBefore = VideoSDK.getInstance().maxDuration;
    }

    @After
    public void tearDown() {
        VideoSDK.getInstance().maxDuration = maxBefore;
    }

    private TCVideoCutterActivity open(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TCVideoCutterActivity.class);
        intent.putExtra(VideoLauncher.KEY_VIDEO_EDITOR_PATH, path);
        return Robolectric.buildActivity(TCVideoCutterActivity.class, intent).setup().get();
    }

    @Test
    public void withoutAVideoTheCutterCloses() {
        TCVideoCutterActivity activity = open("");
        assertTrue(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.video_file_not_exist), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theRangeStaysWithinTheClipAndTheMaxDuration() throws Exception {
        new VideoSDK.Builder().setMaxDuration(15000).apply();
        TCVideoCutterActivity activity = open("/sdcard/clip.mp4");
        awaitLoad(activity);
        assertEquals(0, activity.startTime);
        assertEquals(15000, activity.endTime);
        assertTrue(activity.nextText.isEnabled());

        // Moving the start pulls the end along; moving the end back pushes the start.
        activity.setRange(20000, activity.endTime, true);
        assertEquals(20000, activity.startTime);
        assertEquals(35000, activity.endTime);
        activity.setRange(activity.startTime, 10000, false);
        assertEquals(0, activity.startTime);
        assertEquals(10000, activity.endTime);
        activity.setRange(55000, 90000, true);
        assertEquals(55000, activity.startTime);
        assertEquals(60000, activity.endTime);

        // A range under the minimum length is refused before any editing starts.
        activity.setRange(58000, 60000, true);
        activity.nextText.performClick();
        assertNull(activity.videoEditer);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.video_duration_error_tips, VideoSDK.getInstance().getRecordTimeoutMs() / 1000),
                ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aCutThatFailsAtOnceLeavesNoProgressDialog() throws Exception {
        TCVideoCutterActivity activity = open("/sdcard/clip.mp4");
        awaitLoad(activity);
        // Shown as startCut shows it; the processing fails before the dialog has been added.
        activity.progressFragment = VideoWorkProgressFragment.newInstance(activity.getString(R.string.video_handle_tips));
        activity.progressFragment.show(activity.getSupportFragmentManager(), VideoWorkProgressFragment.TAG);
        TXVideoEditConstants.TXGenerateResult result = new TXVideoEditConstants.TXGenerateResult();
        result.retCode = -1;
        activity.onProcessComplete(result);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.handle_video_error), ShadowToast.getTextOfLatestToast());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(VideoWorkProgressFragment.TAG));
    }

    @Test
    public void anUnreadableVideoClosesTheCutter() throws Exception {
        TCVideoCutterActivity activity = open("/sdcard/broken.mp4");
        awaitLoad(activity);
        assertTrue(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.media_error_tips), ShadowToast.getTextOfLatestToast());
    }
}
