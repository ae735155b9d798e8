/*
 * Wraps Cordova's LOG so every message goes out under the one tag ZZC_LOG, and manages the global
 * log level. initLogLevel reads a level name from SPUtils under the same ZZC_LOG key and applies
 * it without writing it back. The default is VERBOSE in the dev environment and ERROR otherwise.
 * The public setLogLevel overloads apply a level and store it, so the choice is picked up by the
 * next initLogLevel.
 */
package com.zentaFen.util;

import com.calneno.common.util.SPUtils;

import org.apache.cordova.LOG;

public class LogUtils extends LOG {
    /**
     * Throws, so the class is used only through its static methods.
     */
    public LogUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * Serves both as the log tag and as the SPUtils key for the stored level name.
     */
    public static final String DEBUG_TAG = "ZZC_LOG";

    // ============
    // == Logger ==
    // ============

    public static void debug(final String message) {
        LOG.d(DEBUG_TAG, message);
    }

    public static void debugWithThrowable(final String message, final Throwable e) {
        LOG.d(DEBUG_TAG, message, e);
    }

    public static void debugWithArgs(final String message, final Object... args) {
        LOG.d(DEBUG_TAG, message, args);
    }

    public static void error(final String message) {
        LOG.e(DEBUG_TAG, message);
    }

    public static void errorWithThrowable(final String message, final Throwable e) {
        LOG.e(DEBUG_TAG, message, e);
    }

    public static void errorWithArgs(final String message, final Object... args) {
        LOG.e(DEBUG_TAG, message, args);
    }

    /**
     * Handle the thrown exception.
     */
    public static void logException(Throwable e) {
        errorWithThrowable("Exception", e);
    }

    /**
     * Maps LOG.LOGLEVEL back to a name. Any value other than DEBUG, INFO, WARN or ERROR yields
     * "VERBOSE". applyLogLevel uses this to store numeric levels as names that initLogLevel can
     * read back.
     */
    public static String getLogLevelName() {
        String levelName = "VERBOSE";

        if (LOG.LOGLEVEL == LOG.DEBUG) {
            levelName = "DEBUG";
        } else if (LOG.LOGLEVEL == LOG.INFO) {
            levelName = "INFO";
        } else if (LOG.LOGLEVEL == LOG.WARN) {
            levelName = "WARN";
        } else if (LOG.LOGLEVEL == LOG.ERROR) {
            levelName = "ERROR";
        }

        return levelName;
    }

    public static void info(final String message) {
        LOG.i(DEBUG_TAG, message);
    }

    public static void infoWithThrowable(final String message, final Throwable e) {
        LOG.i(DEBUG_TAG, message, e);
    }

    public static void infoWithArgs(final String message, final Object... args) {
        LOG.i(DEBUG_TAG, message, args);
    }

    public static void initLogLevel() {
        String defaultLogLevel = AppUtils.isDevEnv() ? "VERBOSE" : "ERROR";

        // DEBUG < INFO < WARN < ERROR
        String levelName = SPUtils.getString(DEBUG_TAG, defaultLogLevel);

        // keepInSp is false because the value has just been read from storage.
        applyLogLevelName(levelName, false);
    }

    /**
     * True when LOG's current level lets DEBUG output through.
     */
    public static boolean isDebugEnabled() {
        return LOG.isLoggable(LOG.DEBUG);
    }

    /**
     * The name is derived after setLogLevel, so the stored value reflects the level actually in
     * effect.
     */
    public static void applyLogLevel(int level, boolean keepInSp) {
        LOG.setLogLevel(level);
        // DEBUG < INFO < WARN < ERROR
        if (keepInSp) {
            SPUtils.putString(DEBUG_TAG, getLogLevelName());
        }
    }

    /**
     * Unlike applyLogLevel, this stores the given string exactly as passed.
     */
    public static void applyLogLevelName(final String levelName, boolean keepInSp) {
        LOG.setLogLevel(levelName);

        // DEBUG < INFO < WARN < ERROR
        if (keepInSp) {
            SPUtils.putString(DEBUG_TAG, levelName);
        }
    }

    public static void verbose(final String message) {
        LOG.v(DEBUG_TAG, message);
    }

    public static void verboseWithThrowable(final String message, final Throwable e) {
        LOG.v(DEBUG_TAG, message, e);
    }

    public static void verboseWithArgs(final String message, final Object... args) {
        LOG.v(DEBUG_TAG, message, args);
    }

    public static void warn(final String message) {
        LOG.w(DEBUG_TAG, message);
    }

    public static void warnWithThrowable(final String message, final Throwable e) {
        LOG.w(DEBUG_TAG, message, e);
    }

    public static void warnWithArgs(final String message, final Object... args) {
        LOG.w(DEBUG_TAG, message, args);
    }

    /**
     * Applies the numeric level and stores its name.
     */
    public static void setLogLevel(final int logLevel) {
        applyLogLevel(logLevel, true);
    }

    /**
     * Applies the level by name and stores that name.
     */
    public static void setLogLevel(final String logLevel) {
        applyLogLevelName(logLevel, true);
    }
}
