package com.calneno.shortvideo.choose;

import android.content.Intent;
import android.database.MatrixCursor;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.calneno.shortvideo.AlbumProvider;
import com.calneno.shortvideo.LocalVideoServer;
import com.calneno.shortvideo.R;
import com.calneno.shortvideo.base.VideoLauncher;
import com.calneno.shortvideo.base.VideoSDK;
import com.calneno.shortvideo.editor.TCVideoCutterActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ChooseVideoActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File video(String name) throws Exception {
        File file = folder.newFile(name);
        Files.write(file.toPath(), new byte[]{0, 0, 0, 1});
        return file;
    }

    @Test
    public void listsAlbumVideosAndSendsAPickToTheCutter() throws Exception {
        LocalVideoServer.initModule();
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DURATION});
        File lake = video("lake.mp4");
        File shortClip = video("short.mp4");
        cursor.addRow(new Object[]{3, lake.getPath(), "lake.mp4", 30000});
        cursor.addRow(new Object[]{2, shortClip.getPath(), "short.mp4", 2000});
        cursor.addRow(new Object[]{1, video("movie.avi").getPath(), "movie.avi", 30000});
        cursor.addRow(new Object[]{0, "/missing/gone.mp4", "gone.mp4", 30000});
        AlbumProvider.install(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cursor);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseVideoActivity.class);
        intent.putExtra(VideoLauncher.KEY_RELEASE_SOURCE, "feed");
        intent.putExtra(VideoLauncher.KEY_TOPIC_ID, "12");
        intent.putExtra(VideoLauncher.KEY_TOPIC_NAME, "Lakes");
        ChooseVideoActivity activity = Robolectric.buildActivity(ChooseVideoActivity.class, intent).setup().get();
        final RecyclerView list = activity.findViewById(R.id.pull_view);
        // Only readable mp4 files longer than a second are offered.
        assertTrue(LocalVideoServer.await(() -> list.getChildCount() >= 2
                && list.getChildAt(1).findViewById(R.id.item_choose_thumb_iv) != null));
        assertEquals(2, list.getAdapter().getItemCount() - (list.getChildCount() > 2 ? 1 : 0));

        // A clip under the minimum length is refused.
        list.getChildAt(1).findViewById(R.id.item_choose_thumb_iv).performClick();
        LocalVideoServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.video_duration_error_tips, VideoSDK.getInstance().getRecordTimeoutMs() / 1000),
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        list.getChildAt(0).findViewById(R.id.item_choose_thumb_iv).performClick();
        ShadowActivity.IntentForResult cutter = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TCVideoCutterActivity.class.getName(), cutter.intent.getComponent().getClassName());
        assertEquals(lake.getPath(), cutter.intent.getStringExtra(VideoLauncher.KEY_VIDEO_EDITOR_PATH));
        assertEquals("12", cutter.intent.getStringExtra(VideoLauncher.KEY_TOPIC_ID));

        // The editor's publish result closes the chooser with it.
        shadowOf(activity).receiveResult(cutter.intent, VideoLauncher.REQUEST_CODE_VIDEO, null);
        assertTrue(activity.isFinishing());
        assertEquals(VideoLauncher.REQUEST_CODE_VIDEO, shadowOf(activity).getResultCode());
    }
}
