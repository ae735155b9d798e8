/*
 * Extends the platform location with address, region code, AOI, building, floor, fix-type, source
 * and error fields, all plain mutable properties with fixed defaults that callers fill in after
 * construction.
 */
package com.dralabex.map.location

/**
 * 高德地图定位的extras参数
 * */
class Location : android.location.Location {
    //国家，省份，城市/直辖市、区/县、街道、地址、兴趣点名称、城镇
    var country: String? = null
    var province: String? = null
    var city: String? = null
    var district: String? = null
    var street: String? = null
    var address: String? = null
    var poiName: String? = null
    var town: String? = null

    //区/县编码、城市编码
    var adCode: String? = null
    var cityCode: String? = null

    //所处的AOI信息
    var aoiName: String? = null

    //所处建筑物id
    var buildingId: String? = null

    //楼层（室内地图有效）
    var floor: String? = null

    /**
     * 当前定位的类型
     */
    var locType = 0

    /**
     * 定位精度类型
     */
    var accuracyType = 0

    //传感器信号值
    var dataSource: String? = null

    var isMockLocation = false

    //是否使用Gnss数据,0表示未使用,非0表示使用GNSS数据
    var satelliteCount: Int? = 0

    //错误代码
    var errorCode: Int? = 0

    var sourceName: String = ""
    var sourceId = ""
    var districtCode: String = ""

    var locationLib: LibType = LibType.NONE

    constructor(provider: String) : super(provider)

    /**
     * The superclass copy constructor copies the platform fields only; every property declared
     * here starts at its default.
     */
    constructor(location: android.location.Location) : super(location)
}
