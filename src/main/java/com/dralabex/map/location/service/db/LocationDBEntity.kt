/*
 * Defines the Room row stored in the "locations" table, one per recorded location fix, which the
 * mapping functions alongside fill from and turn back into Location objects.
 */
package com.dralabex.map.location.service.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "locations")
class LocationDBEntity {
    @PrimaryKey(autoGenerate = true)
    var rowId: Int = 0
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var altitude: Double = 0.0
    var speed: Float = 0f
    var accuracy: Float = 0f
    var country: String? = null
    var province: String? = null
    var city: String? = null
    var district: String? = null
    var street: String? = null
    var address: String? = null
    var description: String? = null
    var adcode: String? = null
    var buildingName: String? = null
    var cityCode: String? = null
    var aoi: String? = null
    var road: String? = null
    var town: String? = null
    var satellites: Int = 0
    var fixTime: Long = 0
    /**
     * Default when nothing sets a provider; the mapping from Location writes "unknown" for a null
     * provider instead.
     */
    var provider: String = "unknow"
    var status: Int? = 0
    var quality: Int? = 0
    var countryCode:String = ""
    var locationType:String = ""
    var locationDesc = ""
    var adminArea: String? = null
    var isMock = false
    /**
     * The Location mappings never read or write this field, so it stays 0 unless set directly.
     */
    var timestamp = 0L
}
