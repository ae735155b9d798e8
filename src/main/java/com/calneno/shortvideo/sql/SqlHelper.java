/*
 * Wraps an OrmLite SQLite helper for the shortVideo database behind static methods that save,
 * delete, count and query entity rows. The Context-taking wrappers resolve the process-wide
 * instance through getInstance and pass it to the worker methods near the end of the class. The
 * Async variants run those same workers in an AsyncTask and hand any result to a listener in
 * onPostExecute. The save, delete and query workers create the entity's table if it is absent,
 * because onCreate builds none. Most workers swallow any Throwable and return an empty list, null,
 * false or zero instead of throwing.
 */
package com.calneno.shortvideo.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.calneno.shortvideo.base.BaseApp;
import com.calneno.shortvideo.base.VideoSDK;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * a extend of OrmLite
 */
public class SqlHelper extends OrmLiteSqliteOpenHelper {
    public static final String DB_NAME = "shortVideo";
    /**
     * Opening a database stored with a lower version makes OrmLite call onUpgrade; version 2 is
     * the level at which musicId exists in upload_record.
     */
    public static final int DB_VERSION = 2;

    public SqlHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Leaves a fresh database with no tables at all; each worker creates its entity's table
     * through TableUtils.createTableIfNotExists on first use.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // tables are created on demand
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Only databases below version 2 get the musicId column added; a fresh install never
        // reaches this branch.
        if (oldVersion < 2) {
            //升级低版本数据库的逻辑代码
            try {
                // The DAO is taken from the singleton helper rather than from the database and
                // connectionSource passed in.
                SqlHelper helper = SqlHelper.getInstance(BaseApp.application);
                Dao<Tables.UploadRecord, ?> dao = helper.getDao(Tables.UploadRecord.class);
                // The column defaults to 0, matching the defaultValue on UploadRecord.musicId; if
                // upload_record does not exist yet the statement fails, the exception is printed
                // and ignored, and the table is later created with the column already in it.
                dao.executeRawNoArgs("ALTER TABLE 'upload_record' ADD musicId VARCHAR(200) DEFAULT 0");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lazy singleton guarded by the class lock; it keeps only the application context, so no
     * Activity passed in is retained.
     */
    public static synchronized SqlHelper getInstance(Context ctx) {
        if (instance == null) {
            instance = new SqlHelper(ctx.getApplicationContext());
        }
        return instance;
    }

    /**
     * Filled once by getInstance; assigning it directly replaces the helper that every static
     * method uses.
     */
    public static SqlHelper instance;

    /**
     * The worker reads object[0] to choose the DAO, so an empty call returns here before reaching
     * it.
     */
    public static <T> void saveOrUpdate(Context ctx, T... object) {
        if (object.length == 0) {
            return;
        }
        saveOrUpdateEntities(getInstance(ctx), object);
    }

    public static <T> void removeEntities(Context ctx, T... object) {
        if (object.length == 0) {
            return;
        }
        deleteEntities(getInstance(ctx), object);
    }

    /**
     * Runs on the caller's thread; deleteAllAsync is the background form.
     */
    public static <T> void deleteAllByClass(Context context, Class<T> tClass) {
        deleteAllOfClass(getInstance(context), tClass);
    }

    public static <T> List<T> queryAllByClass(Context context, Class<T> tClass) {
        return queryAll(getInstance(context), tClass);
    }

    /**
     * Counts only rows whose userId equals the current VideoSDK user, not every row of the class.
     */
    public static <T> int countForUserByContext(Context context, Class<T> tClass) {
        return countForUser(getInstance(context), tClass);
    }

    /**
     * Every element must share the class of array[0], since that class alone picks the DAO.
     */
    public static void saveOrUpdateArray(SqlHelper sqlHelper, Object[] array) {
        saveOrUpdateEntities(sqlHelper, array);
    }

    public static <T, ID> T queryByIdWithContext(Context context, Class<T> tClass, ID id) {
        return queryById(getInstance(context), tClass, id);
    }

    public static boolean deleteSingle(SqlHelper sqlHelper, Object object) {
        return deleteSingleChecked(sqlHelper, object);
    }

    public static void deleteArray(SqlHelper sqlHelper, Object[] array) {
        deleteEntities(sqlHelper, array);
    }

    public static <T, ID> List<T> queryByIdsWithContext(Context context, Class<T> tClass, ID... ids) {
        return queryByIds(getInstance(context), tClass, ids);
    }

    public static List queryByIdsFromHelper(SqlHelper sqlHelper, Class tClass, Object[] ids) {
        return queryByIds(sqlHelper, tClass, ids);
    }

    public static List queryAllFromHelper(SqlHelper sqlHelper, Class tClass) {
        return queryAll(sqlHelper, tClass);
    }

    public static void deleteAllFromHelper(SqlHelper sqlHelper, Class tClass) {
        deleteAllOfClass(sqlHelper, tClass);
    }

    /**
     * Fire-and-forget: there is no callback, and a failed write is swallowed by
     * saveOrUpdateEntities.
     */
    public static <T> void saveOrUpdateAsync(Context ctx, T... object) {
        if (object.length == 0) {
            return;
        }
        final SqlHelper sqlHelper = getInstance(ctx);

        new AsyncTask<T, Void, Void>() {
            @Override
            public Void doInBackground(T... params) {
                saveOrUpdateArray(sqlHelper, params);
                return null;
            }
        }.execute(object);
    }

    public static <T> void deleteAsync(Context ctx, T... object) {
        if (object.length == 0) {
            return;
        }
        final SqlHelper sqlHelper = getInstance(ctx);

        new AsyncTask<T, Void, Void>() {
            @Override
            public Void doInBackground(T... params) {
                deleteArray(sqlHelper, params);
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }
        }.execute(object);
    }

    public static <T> void deleteAllAsync(Context ctx, Class<T> tClass) {
        final SqlHelper sqlHelper = getInstance(ctx);

        new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                deleteAllFromHelper(sqlHelper, tClass);
                return null;
            }
        }.execute();
    }

    public interface OnDeleteListener {
        void onDeleted(boolean success);
    }

    /**
     * A null object returns at once, so the callback is never invoked in that case.
     */
    public static <T> void deleteWithCallback(Context ctx, final OnDeleteListener callback, T object) {
        if (object == null) {
            return;
        }
        final SqlHelper sqlHelper = getInstance(ctx);

        new AsyncTask<T, Void, Boolean>() {
            @Override
            public Boolean doInBackground(T... params) {
                // Deletes the captured object, which is the same value handed to execute below.
                return deleteSingle(sqlHelper, object);
            }

            @Override
            public void onPostExecute(Boolean aVoid) {
                if (callback != null) {
                    // Runs on the main thread; true only when exactly one row was removed.
                    callback.onDeleted(aVoid);
                }
            }
        }.execute(object);
    }

    public interface OnQueryListener<T> {
        void onResult(List<T> result);
    }


    /**
     * query all records from one class
     *
     * @param ctx
     * @param tClass
     * @param listener
     * @param <T>
     */
    public static <T> void queryAllAsync(Context ctx, Class<T> tClass, final OnQueryListener<T> listener) {
        // The listener is called without a null check, so callers must supply one.
        final SqlHelper sqlHelper = getInstance(ctx);

        new AsyncTask<Void, Void, List<T>>() {
            @Override
            public List<T> doInBackground(Void... params) {
                return queryAllFromHelper(sqlHelper, tClass);
            }

            @Override
            public void onPostExecute(List<T> aVoid) {
                listener.onResult(aVoid);
            }
        }.execute();
    }

    /**
     * according to id to query record
     *
     * @param ctx
     * @param tClass
     * @param listener
     * @param ids
     * @param <T>
     * @param <ID>
     */
    public static <T, ID> void queryByIdsAsync(Context ctx, Class<T> tClass,
                                               final OnQueryListener<T> listener, ID... ids) {
        final SqlHelper sqlHelper = getInstance(ctx);

        new AsyncTask<ID, Void, List<T>>() {
            @Override
            public List<T> doInBackground(ID... params) {
                // The ids travel through execute as params; the list holds one entry per id, null
                // where no row matched.
                return queryByIdsFromHelper(sqlHelper, tClass, params);
            }

            @Override
            public void onPostExecute(List<T> aVoid) {
                listener.onResult(aVoid);
            }
        }.execute(ids);
    }

    /**
     * The query is fixed to UploadRecord; tClass only selects the DAO and table.
     */
    public static void queryUploadRecordsAsync(Context ctx, final Class<Tables.UploadRecord> tClass,
                                               final OnQueryListener<Tables.UploadRecord> listener) {
        final SqlHelper sqlHelper = getInstance(ctx);

        new AsyncTask<Void, Void, List<Tables.UploadRecord>>() {
            @Override
            public List<Tables.UploadRecord> doInBackground(Void... params) {
                try {
                    Dao<Tables.UploadRecord, ?> dao = sqlHelper.getDao(tClass);
                    TableUtils.createTableIfNotExists(sqlHelper.getConnectionSource(), tClass);
                    // Passing false to orderBy sorts videoName descending; only the current user's
                    // records are returned, and any failure yields an empty list.
                    return dao.queryBuilder()
                            .orderBy("videoName", false)
                            .where().eq("userId", VideoSDK.getInstance().getUserIdOrDefault()).query();
                } catch (Throwable e) {
                }
                return Collections.emptyList();
            }

            @Override
            public void onPostExecute(List<Tables.UploadRecord> aVoid) {
                listener.onResult(aVoid);
            }
        }.execute();
    }

    /**
     * Each element is created or updated by its id column, videoName for UploadRecord; there is no
     * transaction, so an exception midway keeps the rows already written and skips the rest.
     */
    public static <T> void saveOrUpdateEntities(SqlHelper sqlHelper, T... object) {
        try {
            Class clz = object[0].getClass();
            Dao<T, ?> dao = sqlHelper.getDao(clz);
            TableUtils.createTableIfNotExists(sqlHelper.getConnectionSource(), clz);
            for (T t : object) {
                dao.createOrUpdate(t);
            }
        } catch (Throwable e) {
        }
    }


    /**
     * Rows are matched by each element's id, so an element whose id is not stored deletes nothing.
     */
    public static <T> void deleteEntities(SqlHelper sqlHelper, T... object) {
        try {
            Class clz = object[0].getClass();
            Dao<T, ?> dao = sqlHelper.getDao(clz);
            TableUtils.createTableIfNotExists(sqlHelper.getConnectionSource(), clz);
            for (T t : object) {
                dao.delete(t);
            }
        } catch (Throwable e) {
        }
    }

    public static <T> boolean deleteSingleChecked(SqlHelper sqlHelper, T object) {
        try {
            Class clz = object.getClass();
            Dao<T, ?> dao = sqlHelper.getDao(clz);
            TableUtils.createTableIfNotExists(sqlHelper.getConnectionSource(), clz);
            // delete returns the number of rows removed: 0 when nothing matched, which gives
            // false, as does any exception.
            int result = dao.delete(object);
            return result == 1;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Loads every row and deletes them one call at a time; if queryAll fails it returns an empty
     * list and nothing is deleted.
     */
    public static <T> void deleteAllOfClass(SqlHelper sqlHelper, Class<T> c) {
        List<T> all = queryAll(sqlHelper, c);
        for (T t : all) {
            deleteEntities(sqlHelper, t);
        }
    }

    public static <T, ID> T queryById(SqlHelper sqlHelper, Class<T> tClass, ID id) {
        try {
            Dao dao = sqlHelper.getDao(tClass);
            TableUtils.createTableIfNotExists(sqlHelper.getConnectionSource(), tClass);
            // queryForId returns null when no row has this id, so null means either no match or an
            // error.
            return (T) dao.queryForId(id);
        } catch (Throwable e) {
            return null;
        }
    }

    public static <T, ID> List<T> queryByIds(SqlHelper sqlHelper, Class<T> tClass, ID... ids) {
        try {
            Dao dao = sqlHelper.getDao(tClass);
            TableUtils.createTableIfNotExists(sqlHelper.getConnectionSource(), tClass);
            List<T> r = new ArrayList<>();
            // One query per id; a failure on any id discards the partial list and returns an empty
            // one.
            for (ID id : ids) {
                r.add((T) dao.queryForId(id));
            }
            return r;
        } catch (Throwable e) {
            return Collections.emptyList();
        }
    }

    public static <T> List<T> queryAll(SqlHelper sqlHelper, Class<T> c) {
        try {
            Dao<T, ?> dao = sqlHelper.getDao(c);
            TableUtils.createTableIfNotExists(sqlHelper.getConnectionSource(), c);
            return dao.queryForAll();
        } catch (Throwable e) {
        }
        return Collections.emptyList();
    }

    public static <T> int countForUser(SqlHelper sqlHelper, Class<T> c) {
        try {
            Dao<T, ?> dao = sqlHelper.getDao(c);
            TableUtils.createTableIfNotExists(sqlHelper.getConnectionSource(), c);
            // countOf returns a long, narrowed to int below.
            long cnt = dao.queryBuilder().where().eq("userId", VideoSDK.getInstance().getUserIdOrDefault()).countOf();
            return (int) cnt;
        } catch (Throwable e) {
        }
        return 0;
    }

    /**
     * Creates upload_record without waiting for a first query or save; failures are printed and
     * ignored.
     */
    public static void createUploadTable(){
        try {
            TableUtils.createTableIfNotExists(SqlHelper.getInstance(BaseApp.application).getConnectionSource(),
                    Tables.UploadRecord.class);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Unlike the workers, this lets SQLException reach the caller instead of swallowing it.
     */
    public static <T> Dao<T,?> obtainDao(Context context , Class<T> clazz) throws SQLException{
        SqlHelper sqlHelper = SqlHelper.getInstance(context);
        Dao<T, ?> dao = sqlHelper.getDao(clazz);
        TableUtils.createTableIfNotExists(sqlHelper.getConnectionSource(),clazz);
        return dao;
    }
}
