/*
 * Declares an open Flutter activity with a nested data class of search parameters.
 */
package com.zentafen.search_plugin

import io.flutter.embedding.android.FlutterActivity

open class SearchActivity : FlutterActivity() {

    /**
     * The coordinates and isTest are var and can change after construction; the rest are fixed.
     */
    data class SearchArguments(
        val width: Int,
        val height: Int,
        val muid: String,
        val userId: String,
        var userLat: Double,
        var userLng: Double,
        var isTest: Boolean
    )

}
