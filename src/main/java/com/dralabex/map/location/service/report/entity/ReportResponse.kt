/*
 * Holds a report result: a status, an optional message and a code.
 */
package com.dralabex.map.location.service.report.entity

data class ReportResponse(
    val status: Int,
    val msg: String?,
    val code: Int
)
