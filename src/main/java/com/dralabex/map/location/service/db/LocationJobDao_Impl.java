/*
 * Stores and reads location job rows in the location_jobs table through Room. The constructor
 * prepares two insert adapters (one replacing, one aborting on conflict), a delete-by-entity
 * adapter, an update adapter and two shared delete statements. Every write method wraps its work
 * in a transaction on the shared database. Queries run through pooled statements that are released
 * in finally blocks. Reads map the id, startTime and endTime columns back into entities, and
 * getTimeSpan folds the whole table into a TimeTuple of the smallest startTime and the largest
 * endTime.
 */
package com.dralabex.map.location.service.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LocationJobDao_Impl implements LocationJobDao {
  public final RoomDatabase __db;

  /**
   * Conflict-replacing insert used by insertOrReplaceJobList and insertOrReplaceJobs; a row that
   * conflicts is removed and the new one is written in its place.
   */
  public final EntityInsertionAdapter<LocationJobEntity> __insertionAdapterOfLocationJobEntity;

  /**
   * Aborting insert used only by insertJob; a conflict throws instead of overwriting the existing
   * row.
   */
  public final EntityInsertionAdapter<LocationJobEntity> __insertionAdapterOfLocationJobEntity_1;

  /**
   * Deletes by id alone, so only the entity's id is bound and its other values play no part.
   */
  public final EntityDeletionOrUpdateAdapter<LocationJobEntity> __deletionAdapterOfLocationJobEntity;

  public final EntityDeletionOrUpdateAdapter<LocationJobEntity> __updateAdapterOfLocationJobEntity;

  /**
   * Compiled once and reused across calls; deleteJobById pairs each acquire with a release, and
   * clear does the same with the statement below.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteJobById;

  public final SharedSQLiteStatement __preparedStmtOfClear;

  public LocationJobDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLocationJobEntity = new EntityInsertionAdapter<LocationJobEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `location_jobs` (`id`,`startTime`,`endTime`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocationJobEntity value) {
        // A null id is bound as SQL NULL rather than passed to bindString.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        stmt.bindLong(2, value.getRetryCount());
        stmt.bindLong(3, value.getMaxRetries());
      }
    };
    this.__insertionAdapterOfLocationJobEntity_1 = new EntityInsertionAdapter<LocationJobEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `location_jobs` (`id`,`startTime`,`endTime`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocationJobEntity value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        stmt.bindLong(2, value.getRetryCount());
        stmt.bindLong(3, value.getMaxRetries());
      }
    };
    this.__deletionAdapterOfLocationJobEntity = new EntityDeletionOrUpdateAdapter<LocationJobEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `location_jobs` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocationJobEntity value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    this.__updateAdapterOfLocationJobEntity = new EntityDeletionOrUpdateAdapter<LocationJobEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `location_jobs` SET `id` = ?,`startTime` = ?,`endTime` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocationJobEntity value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        stmt.bindLong(2, value.getRetryCount());
        stmt.bindLong(3, value.getMaxRetries());
        // The id is bound twice, as the new value and as the WHERE key, so an update never changes
        // a row's id, and an entity whose id matches no row updates nothing.
        if (value.getId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getId());
        }
      }
    };
    this.__preparedStmtOfDeleteJobById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM location_jobs WHERE id=?";
        return _query;
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM location_jobs";
        return _query;
      }
    };
  }

  @Override
  public void insertJob(final LocationJobEntity job) {
    // Room's guard that rejects this blocking call while a suspending transaction is active.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If insert throws, for example on an ABORT conflict, setTransactionSuccessful is skipped
      // and endTransaction rolls the insert back.
      __insertionAdapterOfLocationJobEntity_1.insert(job);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteJobs(final LocationJobEntity... job) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple binds and runs the delete once per entity inside this single transaction,
      // so a failure part way leaves none of the deletes committed.
      __deletionAdapterOfLocationJobEntity.handleMultiple(job);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteJobList(final List<LocationJobEntity> jobs) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfLocationJobEntity.handleMultiple(jobs);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateJob(final LocationJobEntity job) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfLocationJobEntity.handle(job);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<LocationJobEntity> getAllJobs() {
    final String _sql = "SELECT * FROM location_jobs";
    // Pooled query with zero bind arguments; it goes back to the pool through release in the
    // finally block, after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // getColumnIndexOrThrow fails before any row is read if the result lacks one of the three
      // columns.
      final int _cursorIndexOfJobId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
      // Presized to the row count; an empty table yields an empty list, never null.
      final List<LocationJobEntity> _result = new ArrayList<LocationJobEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LocationJobEntity _item;
        final String _tmpJobId;
        if (_cursor.isNull(_cursorIndexOfJobId)) {
          _tmpJobId = null;
        } else {
          _tmpJobId = _cursor.getString(_cursorIndexOfJobId);
        }
        final int _tmpRetryCount;
        // The startTime column fills the entity's second constructor argument and endTime its
        // third.
        _tmpRetryCount = _cursor.getInt(_cursorIndexOfStartTime);
        final int _tmpMaxRetries;
        _tmpMaxRetries = _cursor.getInt(_cursorIndexOfEndTime);
        _item = new LocationJobEntity(_tmpJobId,_tmpRetryCount,_tmpMaxRetries);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LocationJobEntity get(final String id) {
    final String _sql = "SELECT * FROM location_jobs WHERE id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Binding NULL makes the id=NULL comparison never true in SQL, so a null id finds no row and
    // the method returns null.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfJobId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
      final LocationJobEntity _result;
      // Only the first matching row is read; with no match the result is null.
      if(_cursor.moveToFirst()) {
        final String _tmpJobId;
        if (_cursor.isNull(_cursorIndexOfJobId)) {
          _tmpJobId = null;
        } else {
          _tmpJobId = _cursor.getString(_cursorIndexOfJobId);
        }
        final int _tmpRetryCount;
        _tmpRetryCount = _cursor.getInt(_cursorIndexOfStartTime);
        final int _tmpMaxRetries;
        _tmpMaxRetries = _cursor.getInt(_cursorIndexOfEndTime);
        _result = new LocationJobEntity(_tmpJobId,_tmpRetryCount,_tmpMaxRetries);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released in finally, so it is
    // handed back even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  public TimeTuple getTimeSpan() {
    // The query selects endTime first and startTime second, so the cursor reads index 0 as the end
    // and index 1 as the start. Without GROUP BY, SQLite returns one row even for an empty table,
    // with both aggregates NULL.
    final String _sql = "SELECT max(endTime) as endTime,min(startTime) as startTime FROM location_jobs";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final TimeTuple _result;
      if(_cursor.moveToFirst()) {
        final int _tmpEndTime;
        _tmpEndTime = _cursor.getInt(0);
        final int _tmpStartTime;
        _tmpStartTime = _cursor.getInt(1);
        // Constructor order is start then end, the reverse of the column order; e.g. rows (start
        // 5, end 9) and (start 3, end 7) give TimeTuple(3, 9).
        _result = new TimeTuple(_tmpStartTime,_tmpEndTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertOrReplaceJobList(final List<LocationJobEntity> jobs) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Replacing insert over the whole list in one transaction, so a conflicting row is
      // overwritten instead of aborting the batch.
      __insertionAdapterOfLocationJobEntity.insert(jobs);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertOrReplaceJobs(final LocationJobEntity... job) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfLocationJobEntity.insert(job);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteJobById(final String id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteJobById.acquire();
    int _argIndex = 1;
    // A null id binds NULL, which matches no row, so nothing is deleted.
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteJobById.release(_stmt);
    }
  }

  /**
   * No type converters are needed because the bound columns are one string and two integers.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
