package com.dralabex.map.location.service.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

/**
 * The location service's database: recorded fixes and location jobs.
 */
@Database(entities = {LocationDBEntity.class, LocationJobEntity.class}, version = 1, exportSchema = false)
public abstract class LocationDB extends RoomDatabase {
    public abstract LocationJobDao getLocationJobDao();

    public abstract LocationDao getLocationDao();
}
