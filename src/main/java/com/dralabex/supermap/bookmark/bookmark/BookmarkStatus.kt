/*
 * Integer change-state codes for bookmarks, kept as companion constants usable as compile-time
 * values.
 */
package com.dralabex.supermap.bookmark.bookmark

public class BookmarkStatus {
    companion object {
        //-1是删除，1是新增，2是修改，9是同步
        const val STATUS_DELETE = -1

        const val STATUS_UPDATE = 2
        const val STATUS_ADD = 1
        const val STATUS_SYNC = 9
    }
}
