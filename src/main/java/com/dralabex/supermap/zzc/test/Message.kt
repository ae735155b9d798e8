/*
 * Result wrapper holding the total count and the topic entries; data may be null.
 */
package com.dralabex.supermap.zzc.test

import com.google.gson.annotations.SerializedName

data class Message(
    @SerializedName("total") val total: Int = 0,
    @SerializedName("data") val data: List<DataItem>?
)
