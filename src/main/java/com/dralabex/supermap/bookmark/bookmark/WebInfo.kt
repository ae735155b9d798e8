/*
 * Holds a url and region id, converting them to and from a map that uses the same keys as
 * PluginInfo.
 */
package com.dralabex.supermap.bookmark.bookmark

class WebInfo : BaseInfo(){
    var url:String? = null
    var regionId:Int = 0

    override fun toMap(): Map<String, Any?> {
        return mapOf("url" to url, "region_id" to regionId)
    }

    /**
     * A missing or non-Int region_id makes the cast throw.
     */
    override fun fromMap(map: Map<String, Any?>): WebInfo {
       url = map.get("url") as String?
        regionId = map.get("region_id") as Int
        return this
    }
}
