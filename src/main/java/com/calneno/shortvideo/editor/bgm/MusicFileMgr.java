/*
 * Lists audio files from the device's external media store for use as background music.
 * getMusicFiles queries MediaStore for tracks of at least 10000 ms, highest id first, and per row
 * drops entries with no path, an unreadable or zero-length file, no display name, or a path
 * containing "/videoCache". Surviving rows are copied into MusicFileInfo objects. The
 * ContentResolver is taken from BaseApp.application when the singleton is built, so the
 * application must be set before the first getInstance.
 */
package com.calneno.shortvideo.editor.bgm;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import com.calneno.shortvideo.base.BaseApp;

import java.io.File;
import java.util.ArrayList;

public class MusicFileMgr {
    public final ContentResolver resolver;
    private MusicFileMgr(){
        resolver = BaseApp.application.getContentResolver();
    }

    /**
     * INSTANCE, and with it the resolver, is created when this holder class is first used.
     */
    public static class MusicFileMgrHolder {
        public static MusicFileMgr INSTANCE = new MusicFileMgr();
        public static MusicFileMgr getInstance() {
            return INSTANCE;
        }
    }

    public static MusicFileMgr getInstance(){
        return MusicFileMgrHolder.getInstance();
    }

    public ArrayList<MusicFileInfo> getMusicFiles() {
        ArrayList<MusicFileInfo> musicFileInfos = new ArrayList<>();
        String[] projection = new String[]{
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.DURATION
        };

        String where = MediaStore.Audio.Media.DURATION + ">=?";
        String[] selectionArgs = new String[] {"10000"}; //only audio of at least 10000 ms
        String sortOrder = MediaStore.Audio.Media._ID + " desc";

        // query may return null, for example when the provider is unavailable; that case yields an
        // empty list.
        Cursor cur = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, where, selectionArgs, sortOrder);
        if (cur == null) {
            return musicFileInfos;
        }

        if (cur.moveToFirst()) {
            do {
                MusicFileInfo info = new MusicFileInfo();
                int id = cur.getInt(cur.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                info.setFileId(id);
                String filePath = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                // In a do-while, continue jumps to the moveToNext condition, so skipped rows still
                // advance the cursor.
                if(filePath == null){
                    continue;
                }
                info.setFilePath(filePath);
                String path = info.getFilePath();
                File file = new File(path);
                boolean isReadable = file.canRead();
                long fileSize = file.length();
                if(!isReadable || fileSize == 0){
                    continue;
                }
                info.setFileName(cur.getString(cur.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)));
                info.setFileAuthor(cur.getString(cur.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)));
                info.setMusicName(cur.getString(cur.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));
                info.setAlbumId(cur.getString(cur.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID)));
                long duration = cur.getLong(cur.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                // Negative durations from the store are clamped to 0.
                if(duration < 0){
                    duration = 0;
                }
                info.setDuration(duration);

                // Paths containing "/videoCache" are left out even when they pass every other
                // check.
                if(info.getFileName() != null && !path.contains("/videoCache")){
                    musicFileInfos.add(info);
                }
            } while (cur.moveToNext());
        }
        cur.close();
        return musicFileInfos;
    }
}
