package com.zentaFen.view.PhotoPicker;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zentaFen.model.Album;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone's photos as the photo picker shows them: the albums (media-store buckets) with their
 * newest photo as cover, and the photos of one album, newest first.
 */
public class ImageStore {

    public static final String[] PROJECTION = {
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
    };

    /** One picker cell: a photo (type 0) or the camera tile (type 1). */
    public static class ImageInfo {
        public int type;
        public String path;
        public String bucketId;

        public ImageInfo() {
        }

        public ImageInfo(String path, String bucketId) {
            this.path = path;
            this.bucketId = bucketId;
        }

        public String getPath() {
            return path;
        }
    }

    public static Cursor query(Context context, String bucketId) {
        String selection = TextUtils.isEmpty(bucketId) ? null : MediaStore.Images.Media.BUCKET_ID + "=?";
        String[] args = TextUtils.isEmpty(bucketId) ? null : new String[]{bucketId};
        return context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                selection, args, MediaStore.Images.Media.DATE_ADDED + " DESC");
    }

    /** The photos of an album (all photos for an empty bucket id), newest first. */
    public static List<ImageInfo> getBucketImages(Context context, String bucketId) {
        List<ImageInfo> images = new ArrayList<>();
        try (Cursor cursor = query(context, bucketId)) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (!TextUtils.isEmpty(path)) {
                    images.add(new ImageInfo(path, cursor.getString(1)));
                }
            }
        }
        return images;
    }

    /** The albums in order of their newest photo, each with that photo as cover. */
    public static List<Album> queryAlbums(Context context) {
        Map<String, Album> albums = new LinkedHashMap<>();
        try (Cursor cursor = query(context, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                String bucketId = cursor.getString(1);
                if (TextUtils.isEmpty(path) || bucketId == null) {
                    continue;
                }
                Album album = albums.get(bucketId);
                if (album == null) {
                    album = new Album(bucketId, cursor.getString(2), path, 0);
                    albums.put(bucketId, album);
                }
                album.count++;
            }
        }
        return new ArrayList<>(albums.values());
    }
}
