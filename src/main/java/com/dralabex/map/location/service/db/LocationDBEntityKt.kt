/*
 * Converts between the stored row and the in-memory Location, field by field in both directions.
 * Several columns pair with Location properties of another name: description holds poiName, road
 * holds buildingId, satellites holds locType, and so on. Both functions use the same pairing in
 * reverse, so a Location saved and read back gets each value in the same property. Neither rowId
 * nor timestamp is carried across.
 */
package com.dralabex.map.location.service.db

import com.dralabex.map.location.Location

fun LocationDBEntity.toLocation(): Location {
    // The provider goes through the constructor, and every other value is copied by assignment.
    return Location(provider).also {
        it.latitude = latitude
        it.longitude = longitude
        it.altitude = altitude
        it.speed = speed
        it.accuracy = accuracy
        it.country = country
        it.province = province
        it.city = city
        it.district = district
        it.street = street
        it.address = address
        it.poiName = description
        // Stored adcode feeding town mirrors the assignment in fromLocation; changing one side
        // alone would move values between properties on a round trip.
        it.town = adcode
        it.adCode = buildingName
        it.cityCode = cityCode
        it.aoiName = aoi
        it.buildingId = road
        it.floor = town
        it.satelliteCount = status
        it.errorCode = quality
        it.sourceName = countryCode
        it.locType = satellites
        it.time = fixTime
        it.sourceId = locationType
        it.districtCode = locationDesc
        it.dataSource = adminArea
        it.isMock = isMock
    }
}

fun Location.fromLocation(): LocationDBEntity {
    return LocationDBEntity().also {
        // A null provider is saved as "unknown", so reading the row back yields a non-null
        // provider.
        it.provider = provider ?: "unknown"
        it.latitude = latitude
        it.longitude = longitude
        it.altitude = altitude
        it.speed = speed
        it.accuracy = accuracy
        it.country = country
        it.province = province
        it.city = city
        it.district = district
        it.street = street
        it.address = address
        it.description = poiName
        it.adcode = town
        it.buildingName = adCode
        it.cityCode = cityCode
        it.aoi = aoiName
        it.road = buildingId
        it.town = floor
        it.status = satelliteCount
        it.quality = errorCode
        it.countryCode = sourceName
        it.satellites = locType
        it.fixTime = time
        it.locationType = sourceId
        it.locationDesc = districtCode
        it.adminArea = dataSource
        it.isMock = isMock
    }
}
