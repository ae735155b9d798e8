package com.calneno.shortvideo.editor;

import android.Manifest;
import android.database.MatrixCursor;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calneno.shortvideo.AlbumProvider;
import com.calneno.shortvideo.LocalVideoServer;
import com.calneno.shortvideo.R;
import com.calneno.shortvideo.base.VideoLauncher;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ChooseMusicActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void listsLocalMusicAndReturnsAnMp3() throws Exception {
        LocalVideoServer.initModule();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File song = folder.newFile("song.mp3");
        Files.write(song.toPath(), new byte[]{1});
        File voice = folder.newFile("voice.m4a");
        Files.write(voice.toPath(), new byte[]{1});
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DURATION});
        cursor.addRow(new Object[]{2, song.getPath(), "song.mp3", "Harbour Song", "<unknown>", "1", 215500});
        cursor.addRow(new Object[]{1, voice.getPath(), "voice.m4a", "Voice Note", "Me", "1", 20000});
        AlbumProvider.install(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor);

        ChooseMusicActivity activity = Robolectric.buildActivity(ChooseMusicActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.pull_view);
        assertTrue(LocalVideoServer.await(() -> list.getChildCount() == 2));
        TextView author = list.getChildAt(0).findViewById(R.id.item_music_author_tv);
        assertEquals(activity.getString(R.string.music_unknown_tips), author.getText().toString());

        // Only mp3 files can be used as background music.
        list.getChildAt(1).performClick();
        LocalVideoServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.music_format_error), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        list.getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(VideoLauncher.REQUEST_CODE_MUSIC, shadowOf(activity).getResultCode());
        assertEquals(song.getPath(), shadowOf(activity).getResultIntent().getStringExtra(VideoLauncher.KEY_NATIVE_MUSIC_PATH));
        assertEquals(215500, shadowOf(activity).getResultIntent().getLongExtra(VideoLauncher.KEY_NATIVE_MUSIC_DURATION, 0));
        assertEquals("Harbour Song", shadowOf(activity).getResultIntent().getStringExtra(VideoLauncher.KEY_NATIVE_MUSIC_NAME));
    }

    @Test
    public void aSongWithoutAFilePathLeavesTheOthersListed() throws Exception {
        LocalVideoServer.initModule();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File song = folder.newFile("song.mp3");
        Files.write(song.toPath(), new byte[]{1});
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DURATION});
        cursor.addRow(new Object[]{2, null, "pending.mp3", "Pending Song", "Me", "1", 30000});
        cursor.addRow(new Object[]{1, song.getPath(), "song.mp3", "Harbour Song", "Me", "1", 215500});
        AlbumProvider.install(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor);

        ChooseMusicActivity activity = Robolectric.buildActivity(ChooseMusicActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.pull_view);
        assertTrue(LocalVideoServer.await(() -> list.getChildCount() == 1));
    }
}
