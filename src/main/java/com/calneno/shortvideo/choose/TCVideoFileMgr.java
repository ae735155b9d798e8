/*
 * Queries the device media store for videos. It keeps only readable, non-empty .mp4 files longer
 * than one second whose path does not contain "/videoCache". One lazily created instance holds the
 * application's ContentResolver. loadVideos is a blocking query, which the picker fragment runs on
 * its worker thread, and results come back in descending id order.
 */
package com.calneno.shortvideo.choose;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;

public class TCVideoFileMgr {
    public static final String TAG = "TCVideoFileMgr";

    /**
     * Created on first use inside getInstance's double-checked block.
     */
    public static TCVideoFileMgr instance;

    public final ContentResolver contentResolver;

    public TCVideoFileMgr(Context context) {
        // Holding the application context's resolver means the shared instance keeps no reference
        // to the caller's activity.
        this.contentResolver = context.getApplicationContext().getContentResolver();
    }

    /**
     * Only the first caller's context is used; contexts passed on later calls are ignored.
     */
    public static TCVideoFileMgr getInstance(Context context) {
        if (instance == null) {
            synchronized (TCVideoFileMgr.class) {
                if (instance == null) {
                    instance = new TCVideoFileMgr(context);
                }
            }
        }
        return instance;
    }


    //加载视频列表
    public ArrayList<TCVideoFileInfo> loadVideos() {
        ArrayList<TCVideoFileInfo> videoList = new ArrayList<>();
        //加载本地视频列表
        String[] videoArgs = new String[]{
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DURATION
        };
        // There is no selection filter, so every video row is read. Ordering by _ID descending
        // puts the most recently inserted rows first.
        Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                videoArgs, null, null, MediaStore.Video.Media._ID + " desc");
        // A null cursor yields an empty list rather than an error.
        if (cursor == null) {
            return videoList;
        }
        if (cursor.moveToFirst()) {
            do {
                TCVideoFileInfo videoFileInfo = new TCVideoFileInfo();
                videoFileInfo.setFilePath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
                String filePath = videoFileInfo.getFilePath();
                // Inside a do-while, continue jumps to the moveToNext test, so a skipped row does
                // not end the loop.
                if (filePath == null) {
                    continue;
                }
                File file = new File(filePath);
                boolean canRead = file.canRead();
                long size = file.length();
                // A deleted or unreadable file fails canRead, and a zero-byte file fails the size
                // check; either one drops the row.
                if (!canRead || size == 0) {//视频损坏或者路径错误
                    continue;
                }
                videoFileInfo.setFileName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)));
                long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                // Durations of 1000 ms or less are dropped, so exactly one second is filtered out.
                if (duration <= 1000) {//小于1s 认为是无效视频，过滤掉
                    continue;
                }
                videoFileInfo.setDuration(duration);

                //过滤下非MP4的视频，和缓存目录的视频
                if (videoFileInfo.getFileName() == null || !videoFileInfo.getFileName().endsWith(".mp4")
                        || filePath.contains("/videoCache")) {
                    continue;
                }
                videoList.add(videoFileInfo);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return videoList;
    }
}
