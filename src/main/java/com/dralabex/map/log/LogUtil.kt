/*
 * Process-wide holder for one optional BaseLogger. The log helpers forward to it, and return null
 * without logging until a logger has been set.
 */
package com.dralabex.map.log

object LogUtil {
    private var logger: BaseLogger? = null

    fun setLogger(logger: BaseLogger) {
        this.logger = logger
    }

    @Suppress("unused")
    fun setLoggerInternal(logger: BaseLogger?) {
        this.logger = logger
    }

    fun getLogger(): BaseLogger? {
        return this.logger
    }

    fun logError(message: String): Unit? {
        return logger?.e(message)
    }

    fun logInfo(message: String): Unit? {
        return logger?.i(message)
    }
}
