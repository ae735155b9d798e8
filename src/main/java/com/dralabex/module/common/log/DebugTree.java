/*
 * Prints to Logcat as Timber's debug tree does, except that assert-priority (wtf) messages are
 * logged as warnings.
 */
package com.dralabex.module.common.log;

import android.util.Log;

import timber.log.Timber;

public class DebugTree extends Timber.DebugTree {

    @Override
    public void log(int priority, String tag, String message, Throwable t) {
        if (priority == 7) {
            priority = Log.WARN;
        }
        super.log(priority, tag, message, t);
    }
}
