/*
 * Carries a plugin entry's title, description, url, image and region id, and converts them to and
 * from a string-keyed map whose region_id key differs from the field name.
 */
package com.dralabex.supermap.bookmark.bookmark

class PluginInfo : BaseInfo() {
    var title: String? = null
    var description: String? = null
    var url: String? = null
    var image: String? = null
    var regionId: Int = 0

    override fun toMap(): Map<String, Any?> {
        return mapOf(
            "title" to title,
            "description" to description,
            "image" to image,
            "url" to url,
            "region_id" to regionId)
    }

    /**
     * Fills this object in place and returns it for chaining. The string fields accept null or
     * absent keys, but region_id must be an Int or the cast throws.
     */
    override fun fromMap(map: Map<String, Any?>): PluginInfo {
        title = map.get("title") as String?
        description = map.get("description") as String?
        image = map.get("image") as String?
        url = map.get("url") as String?
        regionId = map.get("region_id") as Int
        return this
    }
}
