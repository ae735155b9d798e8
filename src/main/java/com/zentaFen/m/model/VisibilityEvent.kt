/*
 * Pairs a status string with an optional detail; the companion holds four status strings, and the
 * nested annotation keeps source retention only.
 */
package com.zentafen.m.model

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * 模块的可见性事件
 */
class VisibilityEvent(val status: String, val detail: String? = null) {

    /**
     * Has no members or targets, so nothing is checked against it.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class VisibilityStatus

    companion object {
        const val STATUS_HIDE = "hide"//隐藏当前module
        const val STATUS_SHOW = "show"//显示当前module
        const val STATUS_SLEEP = "sleep"//休眠
        const val STATUS_ACTIVE = "active"//激活
    }
}
