/*
 * Static facade over Timber. Each log method sets a one-shot tag with Timber.tag and then logs at
 * its level, so the tag applies to that single call on the current thread. setLogTree plants the
 * given FileLogTree, adding DebugTree in debug builds, and keeps it for zipLogFiles. zipLogFiles
 * packs the current log files into an archive named by that tree and records that name as the
 * latest log ID.
 */
package com.dralabex.module.common.log;

import android.content.Context;

import com.dralabex.module.common.LibCommonCtx;
import com.dralabex.module.common.file.ZipUtils;
import com.dralabex.module.common.other.CommonConstants;
import com.dralabex.module.common.system.AppInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

public class LogUtils {
    /**
     * Set by setLogTree; zipLogFiles dereferences it, so setLogTree must run first.
     */
    public static FileLogTree logTree = null;

    public static void logInfo(String tag, String message) {
        Timber.tag(tag);
        Timber.i(message);
    }

    public static void logInfoThrowable(String tag, Throwable t) {
        Timber.tag(tag);
        Timber.i(t);
    }

    public static void logVerbose(String tag, String message) {
        Timber.tag(tag);
        Timber.v(message);
    }

    public static void logVerboseThrowable(String tag, Throwable t) {
        Timber.tag(tag);
        Timber.v(t);
    }

    /**
     * wtf logs at assert priority, which DebugTree shows in Logcat as a warning.
     */
    public static void logWtf(String tag, String message) {
        Timber.tag(tag);
        Timber.wtf(message);
    }

    public static void logWtfWithCause(String tag, String message, Throwable t) {
        Timber.tag(tag);
        Timber.wtf(t, message);
    }

    public static void logWtfThrowable(String tag, Throwable t) {
        Timber.tag(tag);
        Timber.wtf(t);
    }

    public static void logError(String tag, String message) {
        Timber.tag(tag);
        Timber.e(message);
    }

    public static void logThrowableError(String tag, Throwable t) {
        Timber.tag(tag);
        Timber.e(t);
    }

    public static void logWarning(String tag, String message) {
        Timber.tag(tag);
        Timber.w(message);
    }

    public static void logWarningWithCause(String tag, String message, Throwable t) {
        Timber.tag(tag);
        Timber.w(t, message);
    }

    public static void logDebug(String tag, String message) {
        Timber.tag(tag);
        Timber.d(message);
    }

    public static void logDebugThrowable(String tag, Throwable t) {
        Timber.tag(tag);
        Timber.d(t);
    }

    /**
     * In debug builds messages also reach Logcat. Timber.plant adds trees, so calling this twice
     * writes each message more than once.
     */
    public static void setLogTree(FileLogTree fileLogTree) {
        if (AppInfo.isDebug()) {
            Timber.plant(new DebugTree(), fileLogTree);
        } else {
            Timber.plant(fileLogTree);
        }
        logTree = fileLogTree;
    }

    /**
     * The archive is named by the tree's unique name with ".zip" in the zip directory. Nothing is
     * written when the log directory is missing or empty.
     */
    public static void zipLogFiles() {
        String logName = logTree.generateLogUniqueName();

        File logDir = new File(FileLogTree.getLogPath());
        File logZip = new File(CommonConstants.BASE_DIR + File.separator + FileLogTree.LOG_ZIP_PATH + File.separator + logName + ".zip");

        // 创建压缩目录
        if (!logZip.getParentFile().exists()) {
            logZip.getParentFile().mkdir();
        }

        // 开始压缩
        if (!logDir.exists()) {
            return;
        }
        if (logDir.listFiles() == null || logDir.listFiles().length <= 0) {
            return;
        }
        try {
            List<File> files = new ArrayList<>();
            files.addAll(Arrays.asList(logDir.listFiles()));

            // 外加flutter的log文件
            File flutterLogFile = new File(LibCommonCtx.getApplication().getDir("flutter", Context.MODE_PRIVATE), "flutter_log");
            if (flutterLogFile.exists()) {
                files.add(flutterLogFile);
            }
            ZipUtils.zipFilesWithComment(files, logZip, "日志文件的zip包");
            // 记录最新的日志ID
            LibCommonCtx.getApplication().getSharedPreferences(FileLogTree.UPLOAD_LOG, Context.MODE_PRIVATE)
                    .edit().putString(FileLogTree.LATEST_LOG_ID, logName).apply();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
