/*
 * One topic entry in the topics-list response; every field has a default, so JSON keys that are
 * missing stay empty strings.
 */
package com.dralabex.supermap.zzc.test

import com.google.gson.annotations.SerializedName

data class DataItem(
    @SerializedName("pluginId") val pluginId: String = "",
    @SerializedName("backgroundimg") val backgroundimg: String = "",
    @SerializedName("name") val name: String = "",
    @SerializedName("description") val description: String = "",
    @SerializedName("folder_id") val folderId: String = "",
    @SerializedName("url") val url: String = ""
)
