/*
 * Room row in "location_jobs", keyed by a string id, with a retry count and limit.
 */
package com.dralabex.map.location.service.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "location_jobs")
class LocationJobEntity(@PrimaryKey var id: String,var retryCount: Int = 0,var maxRetries: Int = 0) {
}
