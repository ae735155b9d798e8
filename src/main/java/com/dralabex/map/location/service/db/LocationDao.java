package com.dralabex.map.location.service.db;

import java.util.List;

/**
 * The recorded fixes table (`locations`).
 */
public interface LocationDao {
    void insertLocation(LocationDBEntity location);

    /** Fixes stored after the time (ms), oldest first. */
    List<LocationDBEntity> getLocationsAfter(long timestamp);

    void deleteLocationsUpTo(long timestamp);
}
