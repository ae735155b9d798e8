/*
 * Settings for the location service, with times in milliseconds: updates every 5 s, every 5 min on
 * Wi-Fi, a keep-alive job every 10 min and a report job every 30 min.
 */
package com.dralabex.map.location.service

data class LocationServiceConfig(
    val interval: Long = 1000 * 5,
    val intervalWifi: Long = 1000 * 60 * 5,
    val keepAliveJobInterval: Long = 1000 * 60 * 10,
    val reportJobInterval: Long = 1000 * 60 * 30,
    val muid: String = "",
    val appType: String = "4",
    val isDev: Boolean = false,
    val delUploadedLocations: Boolean = false,
    val testUserId: String? = null,
    val userAgent: String? = null,
    val startByJobConfig: Boolean = false,
    var lastReportDate: Long = 0
)
