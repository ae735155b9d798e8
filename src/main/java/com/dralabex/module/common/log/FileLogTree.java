/*
 * Persists Timber messages of INFO and above to a pair of rotating per-process text files, then
 * packages and posts them to a server. The constructor picks the two file names from the process
 * name. log() queues each message on IOThread, where appendLogRecord uses openLogWriter to open or
 * rotate the shared static writer and then writes one timestamped LogRecord line. Archives written
 * by LogUtils.zipLogFiles, keyed by a log ID kept in preferences, are read by getLatestLogZipPath,
 * generateUrlSuffixParms and deleteLatestLogZip. postLogFile hands each pending archive to
 * UploadLogFileRunnable.
 */
package com.dralabex.module.common.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;

import com.dralabex.module.common.LibCommonCtx;
import com.dralabex.module.common.file.ZipUtils;
import com.dralabex.module.common.network.NetworkMonitor;
import com.dralabex.module.common.network.okhttp.HttpUtils;
import com.dralabex.module.common.other.CommonConstants;
import com.dralabex.module.common.sharepreference.AppSp;
import com.dralabex.module.common.system.AppInfo;
import com.dralabex.module.common.thread.IOThread;
import com.zhy.http.okhttp.callback.Callback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Response;

import timber.log.Timber;

public abstract class FileLogTree extends Timber.Tree {

    public static final String LAST_ID = "last_id";
    private static final String TAG = "FileLogTree";
    static final String LATEST_LOG_ID = "LATEST_LOG_ID";
    private static final String SP_LOG = "sp_log";
    public static final String UPLOAD_LOG = "UPLOAD_LOG";
    static final String LOG_ZIP_PATH = "log_zip_file";
    private static final String LOG_PATH = "log_file";
    private static final String LOG_1 = ".log1";
    private static final String LOG_2 = ".log2";
    private static final String TEMP_FILE = "temp";
    // 3M
    private static final long MAX_LOG_SIZE = 3 * 1024 * 1024;
    /**
     * Static state shared by all instances and the static helpers; the constructor sets sLog1 and
     * sLog2, so a FileLogTree must be built before openLogWriter or appendLogRecord run.
     */
    private static String sProcessName;
    private static File sLog1;
    private static File sLog2;
    private static File sLogFile;
    /**
     * Appender on sLogFile; it is set back to null after a write failure so the next openLogWriter
     * reopens it.
     */
    private static FileWriter sWriter;

    /**
     * A process named "com.app:push" gets push.log1 and push.log2 under getLogPath(), and a
     * process without ':' gets main.log1 and main.log2, so each process writes its own pair.
     */
    public FileLogTree() {
        sProcessName = AppInfo.getProcessName(LibCommonCtx.getApplication(), true);
        String prefix = "main";
        int separator = sProcessName.indexOf(':');
        if (separator > -1) {
            prefix = sProcessName.substring(separator + 1);
        }

        sLog1 = new File(FileLogTree.getLogPath() + File.separator + prefix + LOG_1);
        sLog2 = new File(FileLogTree.getLogPath() + File.separator + prefix + LOG_2);

    }

    public static String getProcessName() {
        return sProcessName;
    }

    /**
     * The latest archive is removed only when AppSp has no entry keyed by its file name; an
     * existing key keeps it on disk.
     */
    public static void deleteLatestLogZip() {
        File zipLog = new File(getLatestLogZipPath());
        if (!zipLog.exists()) {
            return;
        }
        if (!AppSp.containsKey(zipLog.getName())) {
            // 删除zip
            zipLog.delete();
        }

    }

    public static void writeLog(Context context, String tag, String msg) {
        appendLogRecord(context, tag, msg);
    }

    public abstract String generateLogUniqueName();

    /**
     * On first use this picks sLog1 only if sLog1 is shorter and sLog2 has reached MAX_LOG_SIZE,
     * and otherwise picks sLog2: sizes 100 KB/3 MB choose sLog1, and 0/1 MB choose sLog2. Once the
     * current file reaches the cap, the other file is deleted and becomes current, so disk use
     * stays near two caps. A writer dropped after an error is reopened in append mode.
     */
    public static void openLogWriter() throws IOException {
        if (sLogFile == null) {
            sLogFile = sLog1.length() < sLog2.length() && sLog2.length() >= MAX_LOG_SIZE ? sLog1 : sLog2;
            File path = sLogFile.getParentFile();
            if (!path.exists()) {
                path.mkdirs();
            }
            sWriter = new FileWriter(sLogFile, true);
        } else if (sLogFile.length() >= MAX_LOG_SIZE) {
            File next = sLogFile == sLog1 ? sLog2 : sLog1;
            next.delete();
            sLogFile = next;
            if (sWriter != null) {
                try {
                    sWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            sWriter = new FileWriter(sLogFile, true);
        } else if (sWriter == null) {
            sWriter = new FileWriter(sLogFile, true);
        }
    }

    /**
     * Returns "" when the archive is absent. The size is added only when the archive name contains
     * the stored ID: a 2048-byte file gives "#logID=abc&logSize=2.00kb&logName=abc.zip". Above 512
     * KB the size is restated in megabytes, so 1024 KB gives "1.0m".
     */
    public static String generateUrlSuffixParms() {
        File zipLog = new File(getLatestLogZipPath());
        float logSizePrecision = 0;
        if (!zipLog.exists()) {
            return "";
        }

        String logSize = "";
        if (zipLog.getName().contains(getLatestLogId())) {
            logSizePrecision = (float) (zipLog.length() / 1024.0);
            logSize = "&logSize=" + String.format("%.2f", logSizePrecision) + "kb";
        }
        if (logSizePrecision > 512) {
            logSize = "&logSize=" + String.valueOf(logSizePrecision / 1024) + "m";
        }
        return "#logID=" + getLatestLogId() +
                logSize +
                "&logName=" + zipLog.getName();
    }

    public static File getLog2() {
        return sLog2;
    }

    public static String getLogPath() {
        return CommonConstants.BASE_DIR + File.separator + LOG_PATH;
    }

    public static String getZipLogPath(String fileName) {
        return CommonConstants.BASE_DIR + File.separator + LOG_ZIP_PATH + File.separator + fileName;
    }

    /**
     * Holds the ID that LogUtils.zipLogFiles stores after each archive; it defaults to an empty
     * string before any archive is recorded.
     */
    public static String getLatestLogId() {
        return LibCommonCtx.getApplication()
                .getSharedPreferences(UPLOAD_LOG, Context.MODE_PRIVATE).getString(LATEST_LOG_ID, "");
    }

    public static String getLatestLogZipPath() {
        return CommonConstants.BASE_DIR + File.separator + LOG_ZIP_PATH +
                File.separator + getLatestLogId() + ".zip";
    }

    /**
     * The callback parses nothing and ignores both the error and the success outcome.
     */
    public static void uploadLogZip(File zip) {
        String serverUrl = "";
        String logGroup = "";
        HttpUtils.uploadFile(serverUrl, logGroup, "", zip, new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int id) {
                return null;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(Object response, int id) {
            }
        });
    }

    /**
     * openLogWriter runs first so rotation happens before the write. The record, a CRLF and a
     * flush follow, so each call adds one complete line to the file at once. A null context drops
     * the message.
     */
    public static void appendLogRecord(Context context, String tag, String msg) {
        if (context == null) {
            return;
        }
        try {
            FileLogTree.openLogWriter();
            LogRecord entry = new LogRecord(tag, msg);
            sWriter.write(entry.toString());
            sWriter.append("\r\n");
            sWriter.flush();
        } catch (FileNotFoundException e) {
            if (sWriter != null) {
                try {
                    sWriter.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            sWriter = null;
        } catch (IOException e) {
            if (sWriter != null) {
                try {
                    sWriter.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            sWriter = null;
        }
    }

    /**
     * Files up to 512 KB are sent on any network and larger ones only on Wi-Fi. The ID is the name
     * before ".zip", so abc.zip gives abc. Marking the ID in sp_log before scheduling keeps a
     * later call from queuing it twice. When waitUntilComplete is true, uploads run one after
     * another on the calling thread instead of on IOThread.
     */
    public static void postLogFile(boolean waitUntilComplete) {
        LogUtils.logDebug(FileLogTree.TAG, "postLogFile");
        boolean isWifiEnv = NetworkMonitor.isWifi(LibCommonCtx.getApplication());

        SharedPreferences sp = LibCommonCtx.getApplication().getSharedPreferences(SP_LOG, Context.MODE_PRIVATE);
        File logZipFile = new File(CommonConstants.BASE_DIR + File.separator + LOG_ZIP_PATH);

        if (logZipFile.exists() && logZipFile.listFiles().length > 0) {
            for (File f : logZipFile.listFiles()) {
                if (f.length() <= 512 * 1024 || isWifiEnv) {
                    String zipName = f.getName();
                    String logId = zipName.split(".zip")[0];
                    if (!sp.contains(logId)) {
                        sp.edit().putString(logId, logId).apply();
                        Runnable uploadRunnable = new UploadLogFileRunnable(logId, zipName, sp);
                        if (waitUntilComplete) {
                            uploadRunnable.run();
                        } else {
                            IOThread.execute(uploadRunnable);
                        }
                    }
                }
            }
        }
    }

    /**
     * Zips every file in the log directory into a file named temp under the base directory. A
     * missing or empty directory does nothing, and a zip failure is logged as a warning.
     */
    public static void uploadLog() {
        File logDir = new File(getLogPath());
        if (logDir.exists()) {
            File[] logFiles = logDir.listFiles();
            if (logFiles == null || logFiles.length <= 0) {
                return;
            }

            File tempZip = new File(CommonConstants.BASE_DIR + File.separator + TEMP_FILE);
            try {
                ZipUtils.zipFiles(Arrays.asList(logFiles), tempZip);
                if (tempZip.exists()) {
                    uploadLogZip(tempZip);
                }
            } catch (IOException e) {
                LogUtils.logWarningWithCause(TAG, "IOException:", e);
            }
        }
    }

    /**
     * The write moves to IOThread, so callers of log() do not wait on file I/O.
     */
    @Override
    public void log(final int priority, final String tag, @NonNull final String message, Throwable t) {

        if (isLoggable(tag, priority)) {
            if (priority >= Log.INFO) {
                IOThread.execute(new Runnable() {
                    @Override
                    public void run() {
                        writeLog(LibCommonCtx.getApplication(), tag, message);
                    }
                });
            }
        }
    }

    public static class LogRecord {
        public String tag;
        public String message;

        public LogRecord(String tag, String message) {
            this.tag = tag;
            this.message = message;
        }

        @NonNull
        @Override
        public String toString() {
            // The timestamp is taken when toString runs, not when the record is built. The date
            // pattern's trailing space plus the format's space leaves two spaces before
            // pid-tid/process name.
            return String.format(
                    Locale.US,
                    "%s %d-%d/%s %s: %s",
                    new SimpleDateFormat("MM-dd HH:mm:ss.SSS ", Locale.US).format(new Date()),
                    android.os.Process.myPid(),
                    android.os.Process.myTid(),
                    FileLogTree.getProcessName(),
                    tag,
                    message);
        }
    }
}
