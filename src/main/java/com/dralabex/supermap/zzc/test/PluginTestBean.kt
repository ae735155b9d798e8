/*
 * The top-level topics-list reply; its capitalised JSON keys map here, and message holds the
 * results.
 */
package com.dralabex.supermap.zzc.test

import com.google.gson.annotations.SerializedName

data class PluginTestBean(
	@SerializedName("Desc") val desc: String = "",
	@SerializedName("Message") val message: Message,
	@SerializedName("Code") val code: Int = 0
)
