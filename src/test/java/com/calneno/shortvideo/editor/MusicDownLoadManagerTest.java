package com.calneno.shortvideo.editor;

import com.calneno.shortvideo.LocalVideoServer;
import com.calneno.shortvideo.editor.bgm.MusicDownLoadManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MusicDownLoadManagerTest {

    private LocalVideoServer server;
    private final String[] finished = new String[2];
    private String error;
    private final MusicDownLoadManager.MusicDownloadListener listener = new MusicDownLoadManager.MusicDownloadListener() {
        @Override
        public void onFinish(String filepath, String musicName) {
            finished[0] = filepath;
            finished[1] = musicName;
        }

        @Override
        public void onProgress(int progress) {
        }

        @Override
        public void onDownloadError(String message) {
            error = message;
        }

        @Override
        public void onDownloadStart() {
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new LocalVideoServer();
        LocalVideoServer.initModule();
        MusicDownLoadManager.getInstance().addListener(listener);
    }

    @After
    public void tearDown() {
        MusicDownLoadManager.getInstance().removeListener(listener);
        server.stop();
    }

    @Test
    public void downloadsOnceThenReusesTheSavedFile() throws Exception {
        server.replies.put("music/song.mp3", "MP3DATA");
        String url = "http://127.0.0.1:" + server.server.getAddress().getPort() + "/music/song.mp3";

        MusicDownLoadManager.getInstance().downloadMusic("m1", url, 30, "Song");
        assertTrue(LocalVideoServer.await(() -> finished[0] != null));
        assertEquals("Song", finished[1]);
        assertEquals("MP3DATA", new String(Files.readAllBytes(new File(finished[0]).toPath())));

        finished[0] = null;
        MusicDownLoadManager.getInstance().downloadMusic("m1", url, 30, "Song");
        assertTrue(finished[0] != null);
        assertEquals(1, server.requests.size());
    }

    @Test
    public void aMissingTrackReportsAnError() throws Exception {
        String url = "http://127.0.0.1:" + server.server.getAddress().getPort() + "/music/none.mp3";
        MusicDownLoadManager.getInstance().downloadMusic("m2", url, 30, "None");
        assertTrue(LocalVideoServer.await(() -> error != null));
        assertEquals(null, finished[0]);
    }
}
