/*
 * Keeps cached responses in a SQLite table keyed by the upper-case MD5 hex of a key and a sub-key,
 * with content stored as Base64. initDb must run first. It opens the database and registers it by
 * name in a map. getAll and getDataByUrl look the database up by that name and return an empty
 * list or null if it is absent. Rows are read into DioCacheBean objects with their content
 * decoded.
 */
package com.dralabex.supermap.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Base64;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DioCacheDataHelper {

  public static final String HOMEPAGE_DB = "supermap-home-page.db";

  private static final String TABLE_NAME = "cache_dio";
  private static final String COLUMN_KEY = "key";
  private static final String COLUMN_SUB_KEY = "subKey";
  private static final String COLUMN_MAX_AGE_DATE = "max_age_date";
  private static final String COLUMN_MAX_STALE_DATE = "max_stale_date";
  private static final String COLUMN_CONTENT = "content";

  /**
   * Eagerly created single instance shared by all callers; the database map lives on it.
   */
  private static DioCacheDataHelper instance = new DioCacheDataHelper();

  /**
   * Maps a database name to its open connection. Only initDb adds entries, and a second call for
   * the same name replaces the earlier connection.
   */
  private Map<String, SQLiteDatabase> mDbMap = new HashMap<>();

  public static DioCacheDataHelper getIns() {
    return instance;
  }


  public void initDb(Context context) {
    // Opens at version 1 with an empty onUpgrade, so onCreate builds the table only when the
    // database file is new.
    HomepageDBOpenHelper dbOpenHelper = new HomepageDBOpenHelper(context, HOMEPAGE_DB, null, 1);
    SQLiteDatabase dioCacheDb = dbOpenHelper.getWritableDatabase();
    mDbMap.put(HOMEPAGE_DB, dioCacheDb);
  }


  public class HomepageDBOpenHelper extends SQLiteOpenHelper {
    public HomepageDBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                                int version) {
      super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
      db.execSQL(getCreateTableSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
  }

  public static String getCreateTableSql() {
    return getTableCreateSQLString();
  }


  /**
   * Expects the cursor to be already moved onto a row, and returns null only when the result set
   * has no rows at all. The content column is Base64-decoded before it is stored in the bean.
   */
  private DioCacheBean generateDioCacheBean(Cursor cursor) {
    if (cursor.getCount() > 0) {
      DioCacheBean dioCacheBean = new DioCacheBean();
      dioCacheBean.key = cursor.getString(cursor.getColumnIndex(COLUMN_KEY));
      dioCacheBean.subKey = cursor.getString(cursor.getColumnIndex(COLUMN_SUB_KEY));
      dioCacheBean.max_age_date = cursor.getInt(cursor.getColumnIndex(COLUMN_MAX_AGE_DATE));
      dioCacheBean.max_stale_date = cursor.getInt(cursor.getColumnIndex(COLUMN_MAX_STALE_DATE));
      dioCacheBean.content = decode(cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT)));
      return dioCacheBean;
    } else {
      return null;
    }
  }


  /**
   * Each call follows a successful moveToNext, so the count is positive and no null entries are
   * added.
   */
  private List<DioCacheBean> generateDioCacheBeanList(Cursor cursor) {
    List<DioCacheBean> res = new ArrayList<>();
    while (cursor.moveToNext()) {
      DioCacheBean bean = generateDioCacheBean(cursor);
      res.add(bean);
    }
    return res;
  }

  private static String getTableCreateSQLString() {
    // The composite primary key on key and subKey allows at most one row per pair.
    String sql = "CREATE TABLE IF NOT EXISTS " +
      TABLE_NAME + "(" +
      COLUMN_KEY + " text," +
      COLUMN_SUB_KEY + " text," +
      COLUMN_MAX_AGE_DATE + " integer," +
      COLUMN_MAX_STALE_DATE + " integer," +
      COLUMN_CONTENT + " text," +
      "PRIMARY KEY (" + COLUMN_KEY + "," + COLUMN_SUB_KEY + "))";
    return sql;
  }

  private String decode(String content) {
    // Base64.DEFAULT tolerates line breaks in the stored text. The bytes become a String in the
    // platform default charset.
    byte[] binaryContent = Base64.decode(content, Base64.DEFAULT);
    return new String(binaryContent);
  }

  private String encode(String content) {
    return Base64.encodeToString(content.getBytes(), Base64.DEFAULT);
  }

  public List<DioCacheBean> getAll(String whichDb) {
    SQLiteDatabase db = mDbMap.get(whichDb);
    List<DioCacheBean> list = new ArrayList<>();
    if (db != null) {
      String sql = "SELECT * FROM " + TABLE_NAME;
      Cursor cursor = db.rawQuery(sql, null);
      list = this.generateDioCacheBeanList(cursor);
      cursor.close();
    }
    return list;
  }


  /**
   * Each char is cast to a byte, so characters above 255 lose their high bits before hashing. Each
   * digest byte is masked to 0..255 and written as two lowercase hex digits, giving 32 characters:
   * 10 becomes "0a" and byte -1 becomes "ff".
   */
  private String md5(String src) {
    MessageDigest md5 = null;
    try {
      md5 = MessageDigest.getInstance("MD5");
    } catch (Exception e) {
      e.printStackTrace();
      return "";
    }
    char[] chars = src.toCharArray();
    byte[] bytes = new byte[chars.length];
    for (int i = 0; i < chars.length; i++) {
      bytes[i] = (byte) chars[i];
    }
    byte[] md5Bytes = md5.digest(bytes);
    StringBuilder sb = new StringBuilder();
    for (byte b : md5Bytes) {
      int val = ((int) b) & 0xff;
      if (val < 16) {
        sb.append("0");
      }
      sb.append(Integer.toHexString(val));
    }
    return sb.toString();
  }

  /**
   * Key-only lookup, which matches whatever subKey a row has.
   */
  public DioCacheBean getDataByUrl(String whichDb, String key) {
    return this.getDataByUrl(whichDb, key, null);
  }

  public DioCacheBean getDataByUrl(String whichDb, String key, String subKey) {
    SQLiteDatabase db = mDbMap.get(whichDb);
    DioCacheBean res = null;
    if (db != null) {
      // The key column is compared against upper-case hex, so the lowercase output of md5 is
      // upper-cased first.
      String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_KEY + "='" + md5(key).toUpperCase() + "'";
      // With a null or empty subKey only the key is matched, and the first row returned is used
      // whatever its sub-key.
      if (!TextUtils.isEmpty(subKey)) {
        sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_KEY + "='" + md5(key).toUpperCase()
          + "' AND " + COLUMN_SUB_KEY + "='" + md5(subKey).toUpperCase() + "'";
      }
      Cursor cursor = db.rawQuery(sql, null);
      // Only the first matching row is read, and the cursor is closed whether or not a row was
      // found.
      if (cursor.moveToNext()) {
        DioCacheBean dioCacheBean = this.generateDioCacheBean(cursor);
        res = dioCacheBean;
      }
      cursor.close();
    }
    return res;
  }

}
