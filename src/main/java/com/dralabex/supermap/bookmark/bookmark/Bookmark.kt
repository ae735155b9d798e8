package com.dralabex.supermap.bookmark.bookmark

class Bookmark(val id: String, val status: Int = 1, val type: String, val time: Int = 0, val memo: String, val userId: String, val info: BaseInfo) {
    fun toMap(): Map<String, Any?> {
        return mapOf(
            "id" to id,
            "status" to status,
            "type" to type,
            "time" to time,
            "memo" to memo,
            "user_id" to userId,
            "info" to info.toMap()
        )
    }

    companion object {
        @JvmStatic
        @Throws(Exception::class)
        fun fromMap(map: Map<String, Any?>): Bookmark {
            val type = map["type"] as String
            val id = map["id"] as String
            val status = map["status"] as Int
            val time = map["time"] as Int
            val memo = map["memo"] as String
            val userId = map["user_id"] as String
            @Suppress("UNCHECKED_CAST")
            val info = convertInfo(type, map["info"] as Map<String, Any?>)
            return Bookmark(id, status, type, time, memo, userId, info)
        }

        @Throws(Exception::class)
        private fun convertInfo(
            type: String,
            map: Map<String, Any?>
        ): BaseInfo {
            return when (type) {
                "attraction" -> {
                    AttractionInfo().fromMap(map)
                }
                "web" -> {
                    WebInfo().fromMap(map)
                }
                "plugin" -> {
                    PluginInfo().fromMap(map)
                }
                else -> {
                    throw Exception("Bookmark type error $type,must be one of [attraction,web,plugin]")
                }
            }
        }
    }
}
