/*
 * Serves the two upload tables through a ContentProvider under AUTHORITY. Each request finds its
 * table by matching the URI with URI_MATCHER. A bare table URI uses the caller's selection, while
 * a URI with one more segment replaces that selection with record_id equal to the segment. Writes
 * that change rows notify observers of the request URI. toContentValues turns a task into
 * column-keyed values, and replace swaps one row by record_id inside a transaction. dbHelper is
 * the shared OrderPhotoUploadDbHelper, set in onCreate.
 */
package com.calneno.order.photo.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 照片上传数据的内容提供者：
 * 通过URI访问任务信息表和任务分段信息表，
 * 以 ".../表名/*" 形式的URI按 record_id 操作单条记录。
 */

public class OrderPhotoUploadProvider extends ContentProvider {
    public static final String TAG = "OrderPhotoUploadProvider";

    /**
     * Base of both content URIs below and of the MIME types built by getType.
     */
    public static final String AUTHORITY = "com.calneno.order.photo.provider";
    /**
     * OrderPhotoUploadDbHelper.onUpgrade alters the table under this same name.
     */
    public static final String TASK_INFO_TABLE = "order_photo_upload_task_info";
    public static final String TASK_SEGMENT_TABLE = "order_photo_upload_task_segment_info";
    public static final Uri TASK_INFO_URI = Uri.parse("content://" + AUTHORITY + "/" + TASK_INFO_TABLE);
    public static final Uri TASK_SEGMENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TASK_SEGMENT_TABLE);

    // URI匹配码
    public static final int TASK_INFO_DIR = 1;
    /**
     * DIR codes match the bare table path, and ITEM codes match that path plus exactly one segment
     * of any text.
     */
    public static final int TASK_INFO_ITEM = 2;
    public static final int TASK_SEGMENT_DIR = 3;
    public static final int TASK_SEGMENT_ITEM = 4;

    /**
     * For any URI it does not recognise, match returns NO_MATCH (-1), which getTableName turns
     * into null.
     */
    public static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, TASK_INFO_TABLE, TASK_INFO_DIR);
        // For example, .../order_photo_upload_task_info/A1_C2_P3_L4_1700 matches TASK_INFO_ITEM,
        // but a path with two extra segments matches nothing.
        URI_MATCHER.addURI(AUTHORITY, TASK_INFO_TABLE + "/*", TASK_INFO_ITEM);
        URI_MATCHER.addURI(AUTHORITY, TASK_SEGMENT_TABLE, TASK_SEGMENT_DIR);
        URI_MATCHER.addURI(AUTHORITY, TASK_SEGMENT_TABLE + "/*", TASK_SEGMENT_ITEM);
    }

    /**
     * Set only in onCreate, from the shared helper singleton.
     */
    public OrderPhotoUploadDbHelper dbHelper;

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db == null) {
            return null;
        }

        // 获取表名
        final String tableName = getTableName(uri);
        // An unknown URI gives a null cursor rather than an exception.
        if (tableName == null) {
            return null;
        }

        // 根据URI匹配方式设置查询条件
        int match = URI_MATCHER.match(uri);
        String finalSelection = selection;
        String[] finalSelectionArgs = selectionArgs;

        // For item URIs, any selection and arguments from the caller are dropped, and only the
        // record_id from the path applies.
        if (match == TASK_INFO_ITEM || match == TASK_SEGMENT_ITEM) {
            String recordId = uri.getLastPathSegment();
            finalSelection = "record_id = ?";
            finalSelectionArgs = new String[]{recordId};
        }

        return db.query(tableName, projection, finalSelection, finalSelectionArgs, null, null, sortOrder);
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        // Null values insert nothing and return null.
        if (values == null) {
            return null;
        }

        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db == null) {
            return null;
        }

        // 获取表名
        final String tableName = getTableName(uri);
        if (tableName == null) {
            return null;
        }

        // CONFLICT_REPLACE deletes any row that clashes on a unique or primary key before
        // inserting the new one. The method returns the new row id, or -1 on failure, which the id
        // > 0 check turns into a null result.
        final long id = db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        if (id > 0) {
            if (getContext() != null) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
            // The appended number is the SQLite row id, for example TASK_INFO_URI/5, while item
            // URIs passed to query, update and delete are matched against record_id.
            return ContentUris.withAppendedId(uri, id);
        }

        return null;
    }

    /**
     * This does not override a ContentProvider method, so it is reached only by direct calls on a
     * provider instance, not through a ContentResolver.
     */
    public Uri replace(@NonNull Uri uri, @Nullable ContentValues values) {
        if (values == null) {
            return null;
        }

        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db == null) {
            return null;
        }

        final String tableName = getTableName(uri);
        if (tableName == null) {
            return null;
        }

        // 必须要有recordId才能执行REPLACE操作
        final String recordId = values.getAsString("record_id");
        // Without a record_id there is no row to swap, so nothing is written.
        if (TextUtils.isEmpty(recordId)) {
            return null;
        }

        // The delete and the insert commit together. If the insert returns -1 or throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back the delete, which
        // keeps the old row.
        db.beginTransaction();
        try {
            // 先删除已存在的记录
            db.delete(tableName, "record_id = ?", new String[]{recordId});

            // 再插入新记录
            final long id = db.insert(tableName, null, values);
            if (id > 0) {
                db.setTransactionSuccessful();

                if (getContext() != null) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                // Returning inside try still runs finally, and endTransaction there commits
                // because the transaction was marked successful.
                return ContentUris.withAppendedId(uri, id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

        return null;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values,
                      @Nullable String selection, @Nullable String[] selectionArgs) {
        if (values == null) {
            return 0;
        }

        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db == null) {
            return 0;
        }

        // 获取表名
        final String tableName = getTableName(uri);
        if (tableName == null) {
            return 0;
        }

        // 根据URI匹配方式设置更新条件
        int match = URI_MATCHER.match(uri);
        String finalSelection = selection;
        String[] finalSelectionArgs = selectionArgs;

        // Same rule as in query: an item URI replaces the caller's selection with a lookup by
        // record_id.
        if (match == TASK_INFO_ITEM || match == TASK_SEGMENT_ITEM) {
            String recordId = uri.getLastPathSegment();
            finalSelection = "record_id = ?";
            finalSelectionArgs = new String[]{recordId};
        }

        int count = db.update(tableName, values, finalSelection, finalSelectionArgs);
        // Observers are notified only when at least one row changed.
        if (count > 0 && getContext() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return count;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db == null) {
            return 0;
        }

        final String tableName = getTableName(uri);
        if (tableName == null) {
            return 0;
        }

        int match = URI_MATCHER.match(uri);
        String finalSelection = selection;
        String[] finalSelectionArgs = selectionArgs;

        // For bare table URIs with a null selection, SQLiteDatabase.delete removes every row in
        // the table.
        switch (match) {
            case TASK_INFO_ITEM:
            case TASK_SEGMENT_ITEM:
                // 单项删除，根据recordId
                final String recordId = uri.getLastPathSegment();
                finalSelection = "record_id = ?";
                finalSelectionArgs = new String[]{recordId};
                break;
            default:
                break;
        }

        int count = db.delete(tableName, finalSelection, finalSelectionArgs);
        if (count > 0 && getContext() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return count;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // For example, TASK_INFO_ITEM gives
        // vnd.android.cursor.item/vnd.com.calneno.order.photo.provider.order_photo_upload_task_info.
        switch (URI_MATCHER.match(uri)) {
            case TASK_INFO_DIR:
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + TASK_INFO_TABLE;
            case TASK_INFO_ITEM:
                return "vnd.android.cursor.item/vnd." + AUTHORITY + "." + TASK_INFO_TABLE;
            case TASK_SEGMENT_DIR:
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + TASK_SEGMENT_TABLE;
            case TASK_SEGMENT_ITEM:
                return "vnd.android.cursor.item/vnd." + AUTHORITY + "." + TASK_SEGMENT_TABLE;
            default:
                break;
        }

        return null;
    }

    @Override
    public boolean onCreate() {
        // Returning false reports that the provider failed to load.
        if (getContext() == null) {
            return false;
        }

        // 初始化数据库帮助类
        dbHelper = OrderPhotoUploadDbHelper.getInstance(getContext());

        // 确保表已创建
        if(dbHelper!= null) {
            // Creates both tables at startup, so queries work even if no DAO has been requested
            // yet.
            dbHelper.ensureTablesCreated();
        }

        return dbHelper != null;
    }

    /**
     * 根据URI获取对应的表名
     *
     * @param uri URI
     * @return 表名
     */
    public final String getTableName(Uri uri) {
        // The dir and item forms of each table map to the same table name.
        final int match = URI_MATCHER.match(uri);
        switch (match) {
            case TASK_INFO_DIR:
            case TASK_INFO_ITEM:
                return TASK_INFO_TABLE;
            case TASK_SEGMENT_DIR:
            case TASK_SEGMENT_ITEM:
                return TASK_SEGMENT_TABLE;
            default:
                return null;
        }
    }

    /**
     * 将任务信息转换为ContentValues
     *
     * @param taskInfo 任务信息
     * @return ContentValues
     */
    public static ContentValues toContentValues(OrderPhotoUploadTaskInfo taskInfo) {
        // A null task gives null rather than empty values.
        if (taskInfo == null) {
            return null;
        }

        final ContentValues values = new ContentValues();
        // Keys must equal the table's column names, because insert and replace pass them straight
        // to SQLite.
        values.put("record_id", taskInfo.mRecordId);
        values.put("order_id", taskInfo.mOrderId);
        values.put("photo_category_id", taskInfo.mPhotoCategoryId);
        values.put("photo_action_id", taskInfo.mPhotoActionId);
        values.put("photo_label_id", taskInfo.mPhotoLabelId);
        values.put("photo_import_time", taskInfo.mPhotoImportTime);
        values.put("photo_path", taskInfo.mPhotoPath);
        values.put("photo_compress_path", taskInfo.mPhotoCompressPath);
        values.put("photo_take_time", taskInfo.mPhotoTakeTime);
        values.put("photo_take_place", taskInfo.mPhotoTakePlace);
        values.put("photo_take_latitude", taskInfo.mPhotoTakeLatitude);
        values.put("photo_take_longitude", taskInfo.mPhotoTakeLongitude);
        values.put("photo_take_name", taskInfo.mPhotoTakeName);
        values.put("task_state", taskInfo.mTaskState);
        values.put("task_progress", taskInfo.mTaskProgress);
        values.put("photo_compress_time_start", taskInfo.mPhotoCompressTimeStart);
        values.put("photo_compress_time_end", taskInfo.mPhotoCompressTimeEnd);
        values.put("photo_upload_time_start", taskInfo.mPhotoUploadTimeStart);
        values.put("photo_upload_time_end", taskInfo.mPhotoUploadTimeEnd);
        values.put("photo_upload_id", taskInfo.mPhotoUploadId);
        values.put("photo_upload_token", taskInfo.mPhotoUploadToken);
        values.put("photo_upload_success_url", taskInfo.mPhotoUploadSuccessUrl);

        // These columns are the ones added by OrderPhotoUploadDbHelper.onUpgrade when moving to
        // version 2.
        values.put("media_type", taskInfo.mMediaType);
        values.put("media_format", taskInfo.mMediaFormat);
        values.put("thumbnail_path", taskInfo.mThumbnailPath);

        return values;
    }
}
