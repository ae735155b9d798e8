package com.dralabex.supermap.bookmark.bookmark

class AttractionInfo : BaseInfo() {
    var lat = 0.0
    var lng = 0.0
    var poiType: String? = null
    var poiId = 0
    var name: String? = null
    var regionId = 0
    var regionName: String? = null
    var cityName: String? = null
    var cityId = 0
    var image: String? = null
    override fun toMap(): Map<String, Any?> {
        return mapOf(
            "lat" to lat,
            "lng" to lng,
            "poi_type" to poiType,
            "poi_id" to poiId,
            "cn_name" to name,
            "region_id" to regionId,
            "region_name" to regionName,
            "city_name" to cityName,
            "city_id" to cityId,
            "image" to image
        )
    }

    override fun fromMap(map: Map<String, Any?>): AttractionInfo {
        lat = map["lat"] as Double
        lng = map["lng"] as Double
        poiType = map["poi_type"] as String?
        poiId = map["poi_id"] as Int
        name = map["cn_name"] as String?
        regionId = map["region_id"] as Int
        regionName = map["region_name"] as String?
        cityName = map["city_name"] as String?
        cityId = map["city_id"] as Int
        image = map["image"] as String?
        return this
    }
}
