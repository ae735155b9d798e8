/*
 * Opens the OrderPhotoUpload SQLite database through OrmLite at schema version 2 and hands out
 * DAOs for the task-info and task-segment entities. One shared instance is built lazily, from
 * either Utils.getContext() or a given context's application context. Tables are not made in
 * onCreate; createTableIfNotExists makes them on demand when a DAO is requested or when
 * ensureTablesCreated runs. onUpgrade adds three columns to the task-info table when coming from
 * version 1, and WAL is turned on each time a connection is configured.
 */
package com.calneno.order.photo.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.calneno.common.util.Utils;

/**
 * 照片上传数据库助手（单例）：
 * 创建任务信息表和任务分段信息表、处理版本升级、提供 DAO，并启用 WAL 模式。
 */

public class OrderPhotoUploadDbHelper
        extends OrmLiteSqliteOpenHelper {
    /**
     * 图片上传数据库;
     * 用于保存图片上传相关的任务;
     */
    public static final String DATABASE_NAME = "OrderPhotoUpload";

    /**
     * 版本号
     * 从1升级到2，添加新字段
     */
    public static final int DATABASE_VERSION = 2;

    public static volatile OrderPhotoUploadDbHelper instance;

    /**
     * Shares the instance field with getInstance, so whichever of the two methods runs first
     * decides which context backs the helper.
     */
    public static synchronized OrderPhotoUploadDbHelper getDefaultInstance() {
        if (null == instance) {
            synchronized (OrderPhotoUploadDbHelper.class) {
                if (instance == null) {
                    instance = new OrderPhotoUploadDbHelper(Utils.getContext());
                }
            }
        }

        return instance;
    }

    public static synchronized OrderPhotoUploadDbHelper getInstance(Context context) {
        if (null == instance) {
            synchronized (OrderPhotoUploadDbHelper.class) {
                if (instance == null && context != null) {
                    // The application context keeps the helper from holding a shorter-lived
                    // context. When there is no instance yet and context is null, nothing is built
                    // and null is returned.
                    instance = new OrderPhotoUploadDbHelper(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    public OrderPhotoUploadDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        // onConfigure runs each time the database opens, before onCreate or onUpgrade; with WAL,
        // readers can run while a write is in progress.
        super.onConfigure(db);
        // 启用WAL模式
        db.enableWriteAheadLogging();
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // 表由ensureTablesCreated()和createDao()创建
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // 版本1升级到版本2：添加新字段
        if (oldVersion < 2) {
            // A failed ALTER is only logged, and any statements after it in this block are
            // skipped. Because no exception escapes, SQLiteOpenHelper still records version 2, so
            // the upgrade is not tried again.
            try {
                // 为task_info表添加新字段
                database.execSQL("ALTER TABLE order_photo_upload_task_info ADD COLUMN media_type INTEGER DEFAULT 0");
                database.execSQL("ALTER TABLE order_photo_upload_task_info ADD COLUMN media_format VARCHAR DEFAULT ''");
                database.execSQL("ALTER TABLE order_photo_upload_task_info ADD COLUMN thumbnail_path VARCHAR DEFAULT ''");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取任务信息Dao
     */
    @SuppressWarnings("unchecked")
    public Dao<OrderPhotoUploadTaskInfo, String> getTaskInfoDao() {
        // Returns null when createDao fails, so callers must check the result.
        return (Dao<OrderPhotoUploadTaskInfo, String>) createDao(OrderPhotoUploadTaskInfo.class);
    }

    /**
     * 获取任务段信息Dao
     */
    @SuppressWarnings("unchecked")
    public Dao<OrderPhotoUploadTaskSegmentInfo, String> getTaskSegmentInfoDao() {
        return (Dao<OrderPhotoUploadTaskSegmentInfo, String>) createDao(OrderPhotoUploadTaskSegmentInfo.class);
    }

    /**
     * 创建表+dao，出错时返回null
     *
     * @param clz 表对应的实体类
     */
    public final <T> Dao<T, ?> createDao(Class<T> clz) {
        try {
            // The DAO is fetched first and the table is then ensured; an exception from either
            // step makes the whole call return null.
            Dao dao = getDao(clz);
            TableUtils.createTableIfNotExists(getConnectionSource(), clz);
            return dao;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 创建表
     */
    public final void createTables() {
        // Both tables are in one try, so if the first create throws, the second is not attempted.
        try {
            // 创建任务信息表
            TableUtils.createTableIfNotExists(getConnectionSource(), OrderPhotoUploadTaskInfo.class);

            // 创建任务分段信息表
            TableUtils.createTableIfNotExists(getConnectionSource(), OrderPhotoUploadTaskSegmentInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 确保表已创建
     */
    public void ensureTablesCreated() {
        createTables();
    }
}
