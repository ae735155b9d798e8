/*
 * Formats log lines with a timestamp, caller location and level tag, writes them to logcat, and
 * hands them to a background thread that appends them to a cache file. Messages below the current
 * level are dropped before any formatting. init picks the file on its first call and starts the
 * writer thread; until then persist does nothing and lines reach only logcat. The stream fos is
 * shared between openLogFile, which replaces it, and the writer thread, which writes through
 * whatever stream is current.
 */
package dravavex.voip;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class Logger {

    public enum Level {
        VERBOSE(0, "V"), DEBUG(1, "D"), INFO(2, "I"), WARN(3, "W"), ERROR(4, "E"), OFF(5, "");

        private final int value;
        private final String name;

        Level(int value, String name) {
            this.value = value;
            this.name = name;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }
    }

    //判断是否需要跳过
    private static boolean isSkip(Level level) {
        // Levels compare by value: with the level set to WARN (3), INFO (2) is skipped while WARN
        // and ERROR pass, and OFF (5) skips every message since none is logged at OFF.
        if (level.getValue() < sLevel.getValue())
            return true;
        return false;
    }

    private static final String TAG = "VOIP_SDK";

    private static File sFile;
    private static final String SUFFIX = ".log";

    private static final Level DEFAULT_LEVEL = Level.VERBOSE;
    private static Level sLevel = DEFAULT_LEVEL;

    private static FileOutputStream fos;

    /**
     * SimpleDateFormat is not thread-safe, so createLabel formats under a lock on this shared
     * instance.
     */
    private static final SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS ", Locale.getDefault());

    private static String createLabel(Level level) {
        String label;
        synchronized (sFormat) {
            label = sFormat.format(new Date());
        }
        //stack[0]为createLabel，stack[1]为日志方法，stack[2]为真实调用处
        StackTraceElement[] stack = new Throwable().getStackTrace();
        if (null != stack && stack.length > 2) {
            StackTraceElement caller = stack[2];
            // The finished label reads "<time> <class>.<method>():<line> I/VOIP_SDK: " ahead of
            // the message.
            label += String.format(Locale.getDefault(), "%s.%s():%d ",
                    caller.getClassName(), caller.getMethodName(), caller.getLineNumber());
        }
        label += String.format(Locale.getDefault(), "%s/%s: ", level.getName(), TAG);
        return label;
    }

    public static void d(String msg) {
        Level level = Level.DEBUG;
        if (isSkip(level))
            return;
        msg = createLabel(level) + msg;
        Log.d(TAG, msg);
        persist(msg);
    }

    public static void e(String msg) {
        Level level = Level.ERROR;
        if (isSkip(level))
            return;
        msg = createLabel(level) + msg;
        Log.e(TAG, msg);
        persist(msg);
    }

    public static void i(String msg) {
        Level level = Level.INFO;
        if (isSkip(level))
            return;
        msg = createLabel(level) + msg;
        Log.i(TAG, msg);
        persist(msg);
    }

    public static void v(String msg) {
        Level level = Level.VERBOSE;
        if (isSkip(level))
            return;
        msg = createLabel(level) + msg;
        Log.v(TAG, msg);
        persist(msg);
    }

    public static void w(String msg) {
        Level level = Level.WARN;
        if (isSkip(level))
            return;
        msg = createLabel(level) + msg;
        Log.w(TAG, msg);
        persist(msg);
    }

    public static void w(Throwable e) {
        Level level = Level.WARN;
        if (isSkip(level))
            return;
        String label = createLabel(level);
        Log.w(TAG, label, e);
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        // The file copy carries the message and the full stack trace as text, because the writer
        // thread only accepts strings.
        persist(label + e.getMessage() + "\n" + sw.toString());
    }

    public static void setLevel(Level level) {
        sLevel = level;
    }

    public static void init(Context context) {
        if (null == sFile) {
            // Only the first init chooses the file; later calls keep the one already set,
            // including a file given through setCacheFile.
            sFile = new File(context.getExternalCacheDir(), TAG + SUFFIX);
            openLogFile();
        }
        sPersistThread = new PersistThread();
        sPersistThread.start();
    }

    public static void setCacheFile(File file) {
        sFile = file;
        openLogFile();
    }

    public static File getCacheFile() {
        return sFile;
    }

    public static void cleanFileCache() {
        if ((sFile != null) && (sFile.exists())) {
            sFile.delete();
        }
        // Reopening after the delete starts a fresh empty file, since openLogFile recreates it in
        // append mode.
        openLogFile();
    }

    private static void openLogFile() {
        if (fos != null) {
            try {
                fos.close();
                fos = null;
            } catch (IOException e) {
            }
        }
        File dir = sFile.getParentFile();
        // The parent directory is created if missing; if it can't be created or the open fails, no
        // new stream is assigned.
        if (dir != null && (dir.exists() || dir.mkdirs())) {
            try {
                fos = new FileOutputStream(sFile, true);
            } catch (FileNotFoundException e) {
            }
        }
    }

    /**
     * 异步持久化线程
     * **/
    private static PersistThread sPersistThread;

    public static class PersistThread extends Thread {
        private PersistThread(){};
        private final BlockingQueue<String> sQueue = new LinkedBlockingQueue<>();

        private void persist(String msg) {
            try {
                // The newline added here makes each queued entry one line in the file; the queue
                // has no explicit bound, so put normally does not wait.
                sQueue.put(msg + "\n");
            } catch (InterruptedException e) {
                Logger.w(e);
            }
        }

        @Override
        public void run() {
            // Loops until interrupted while waiting in take; each message is encoded as UTF-8 and
            // flushed at once, and a write error loses only that message.
            while (true) {
                try {
                    String msg = sQueue.take();
                    try {
                        if (null != fos) {
                            fos.write((msg).getBytes("utf-8"));
                            fos.flush();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
    }

    private static void persist(String msg) {
        // Messages are queued only after init has started the writer thread and while that thread
        // is not interrupted.
        if (null != sPersistThread && !sPersistThread.isInterrupted()) {
            sPersistThread.persist(msg);
        }
    }

}
