package com.dralabex.map.location.service.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * The `locations` table's queries, as Room's compiler writes them for LocationDao.
 */
public final class LocationDao_Impl implements LocationDao {
  private final RoomDatabase __db;
  private final EntityInsertionAdapter<LocationDBEntity> __insertionAdapterOfLocationDBEntity;
  private final SharedSQLiteStatement __preparedStmtOfDeleteLocationsUpTo;

  public LocationDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLocationDBEntity = new EntityInsertionAdapter<LocationDBEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `locations` (`rowId`,`latitude`,`longitude`,`altitude`,`speed`,`accuracy`,`country`,`province`,`city`,`district`,`street`,`address`,`description`,`adcode`,`buildingName`,`cityCode`,`aoi`,`road`,`town`,`satellites`,`fixTime`,`provider`,`status`,`quality`,`countryCode`,`locationType`,`locationDesc`,`adminArea`,`isMock`,`timestamp`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocationDBEntity value) {
        stmt.bindLong(1, value.getRowId());
        stmt.bindDouble(2, value.getLatitude());
        stmt.bindDouble(3, value.getLongitude());
        stmt.bindDouble(4, value.getAltitude());
        stmt.bindDouble(5, value.getSpeed());
        stmt.bindDouble(6, value.getAccuracy());
        if (value.getCountry() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCountry());
        }
        if (value.getProvince() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getProvince());
        }
        if (value.getCity() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getCity());
        }
        if (value.getDistrict() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getDistrict());
        }
        if (value.getStreet() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getStreet());
        }
        if (value.getAddress() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getAddress());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getDescription());
        }
        if (value.getAdcode() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getAdcode());
        }
        if (value.getBuildingName() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getBuildingName());
        }
        if (value.getCityCode() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getCityCode());
        }
        if (value.getAoi() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getAoi());
        }
        if (value.getRoad() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getRoad());
        }
        if (value.getTown() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getTown());
        }
        stmt.bindLong(20, value.getSatellites());
        stmt.bindLong(21, value.getFixTime());
        if (value.getProvider() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getProvider());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindLong(23, value.getStatus());
        }
        if (value.getQuality() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindLong(24, value.getQuality());
        }
        if (value.getCountryCode() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getCountryCode());
        }
        if (value.getLocationType() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getLocationType());
        }
        if (value.getLocationDesc() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getLocationDesc());
        }
        if (value.getAdminArea() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getAdminArea());
        }
        stmt.bindLong(29, value.isMock() ? 1 : 0);
        stmt.bindLong(30, value.getTimestamp());
      }
    };
    this.__preparedStmtOfDeleteLocationsUpTo = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM locations WHERE timestamp <= ?";
      }
    };
  }

  @Override
  public void insertLocation(final LocationDBEntity location) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfLocationDBEntity.insert(location);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<LocationDBEntity> getLocationsAfter(final long timestamp) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM locations WHERE timestamp > ? ORDER BY timestamp", 1);
    _statement.bindLong(1, timestamp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<LocationDBEntity> _result = new ArrayList<>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final LocationDBEntity _item = new LocationDBEntity();
        _item.setRowId(_cursor.getInt(_cursor.getColumnIndexOrThrow("rowId")));
        _item.setLatitude(_cursor.getDouble(_cursor.getColumnIndexOrThrow("latitude")));
        _item.setLongitude(_cursor.getDouble(_cursor.getColumnIndexOrThrow("longitude")));
        _item.setAltitude(_cursor.getDouble(_cursor.getColumnIndexOrThrow("altitude")));
        _item.setSpeed(_cursor.getFloat(_cursor.getColumnIndexOrThrow("speed")));
        _item.setAccuracy(_cursor.getFloat(_cursor.getColumnIndexOrThrow("accuracy")));
        _item.setCountry(_cursor.getString(_cursor.getColumnIndexOrThrow("country")));
        _item.setProvince(_cursor.getString(_cursor.getColumnIndexOrThrow("province")));
        _item.setCity(_cursor.getString(_cursor.getColumnIndexOrThrow("city")));
        _item.setDistrict(_cursor.getString(_cursor.getColumnIndexOrThrow("district")));
        _item.setStreet(_cursor.getString(_cursor.getColumnIndexOrThrow("street")));
        _item.setAddress(_cursor.getString(_cursor.getColumnIndexOrThrow("address")));
        _item.setDescription(_cursor.getString(_cursor.getColumnIndexOrThrow("description")));
        _item.setAdcode(_cursor.getString(_cursor.getColumnIndexOrThrow("adcode")));
        _item.setBuildingName(_cursor.getString(_cursor.getColumnIndexOrThrow("buildingName")));
        _item.setCityCode(_cursor.getString(_cursor.getColumnIndexOrThrow("cityCode")));
        _item.setAoi(_cursor.getString(_cursor.getColumnIndexOrThrow("aoi")));
        _item.setRoad(_cursor.getString(_cursor.getColumnIndexOrThrow("road")));
        _item.setTown(_cursor.getString(_cursor.getColumnIndexOrThrow("town")));
        _item.setSatellites(_cursor.getInt(_cursor.getColumnIndexOrThrow("satellites")));
        _item.setFixTime(_cursor.getLong(_cursor.getColumnIndexOrThrow("fixTime")));
        _item.setProvider(_cursor.getString(_cursor.getColumnIndexOrThrow("provider")));
        _item.setStatus(_cursor.isNull(_cursor.getColumnIndexOrThrow("status")) ? null : _cursor.getInt(_cursor.getColumnIndexOrThrow("status")));
        _item.setQuality(_cursor.isNull(_cursor.getColumnIndexOrThrow("quality")) ? null : _cursor.getInt(_cursor.getColumnIndexOrThrow("quality")));
        _item.setCountryCode(_cursor.getString(_cursor.getColumnIndexOrThrow("countryCode")));
        _item.setLocationType(_cursor.getString(_cursor.getColumnIndexOrThrow("locationType")));
        _item.setLocationDesc(_cursor.getString(_cursor.getColumnIndexOrThrow("locationDesc")));
        _item.setAdminArea(_cursor.getString(_cursor.getColumnIndexOrThrow("adminArea")));
        _item.setMock(_cursor.getInt(_cursor.getColumnIndexOrThrow("isMock")) != 0);
        _item.setTimestamp(_cursor.getLong(_cursor.getColumnIndexOrThrow("timestamp")));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteLocationsUpTo(final long timestamp) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteLocationsUpTo.acquire();
    _stmt.bindLong(1, timestamp);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteLocationsUpTo.release(_stmt);
    }
  }
}
