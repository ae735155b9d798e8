/*
 * A dialog whose back presses an optional interceptor can consume, and whose hide() does nothing.
 */
package com.dralabex.module.common.fragment

import android.app.Dialog
import android.content.Context

class BaseDialog(
    context: Context,
    themeResId: Int,
    val backInterceptor: (() -> Boolean)? = null
) : Dialog(context, themeResId) {

    override fun hide() {
    }

    override fun onBackPressed() {
        when {
            // A null interceptor gives null, which is not true, so the default handling runs.
            backInterceptor?.invoke() == true -> {
                // intercepted
            }

            else -> super.onBackPressed()
        }
    }
}
