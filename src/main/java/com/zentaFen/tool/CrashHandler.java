/*
 * Process-wide handler for uncaught exceptions. init remembers the previous default handler and
 * installs the singleton in its place. On a crash it writes the stack-trace chain to a timestamped
 * file in the app log directory, increments a crash counter in SharedPreferences, waits three
 * seconds and kills the process. The earlier handler is used only when handleException declines,
 * which happens only for a null throwable.
 */
package com.zentaFen.tool;

import android.content.Context;
import android.content.SharedPreferences;

import com.calneno.common.util.AppDirUtils;
import com.calneno.common.util.DateUtils;
import com.calneno.common.util.FileIOUtils;
import com.calneno.common.util.SPUtils;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.cordova.LOG;

/**
 * crash日志记录
 *
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /** Output Tag */
    public static final String TAG = "CrashHandler";
    /**
     * Created eagerly when the class loads, and getInstance always returns this same object.
     */
    public final static CrashHandler INSTANCE = new CrashHandler();

    /** 文件名称前缀 */
    public static final String CRASH_LOG_PREFIX = "crashLog";
    /** 文件名 */
    public String fileName;

    //系统默认的异常处理
    public Thread.UncaughtExceptionHandler defaultHandler;

    public final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");


    /**
     * @Description 获取CrashHandler实例 ,单例模式
     */
    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * @Description Write crash log and count the crash
     */
    public final boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        saveCrashLog(ex);
        // The splash screen offers to clear the cache once two crashes are recorded; written at
        // once, as the process ends right after.
        SharedPreferences record = SPUtils.getSp("zzc_crash_count_record");
        // commit() writes synchronously, unlike apply(). A missing key reads as 0, so the first
        // crash stores 1.
        record.edit().putInt("key_app_crash_count", record.getInt("key_app_crash_count", 0) + 1).commit();
        return true;
    }

    /**
     * @Description 初始化
     */
    public void init(Context context) {
        //获取系统默认的UncaughtException处理器
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

        //设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public final void saveCrashLog(Throwable ex) {
        // get stack info
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        // get cause info
        Throwable cause = ex.getCause();
        // Walks the cause chain to its end, printing each cause's trace into the same writer after
        // the top-level one.
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String crashInfo = writer.toString();

        long timestamp = DateUtils.getTimestamp();
        // Name pattern: crashLog-yyyy-MM-dd-HH-mm-ss-<DateUtils timestamp>.log. fileName keeps the
        // most recent name.
        fileName = CRASH_LOG_PREFIX + "-" + dateFormat.format(new Date()) + "-" + timestamp + ".log";
        File file = new File(AppDirUtils.getLogDir(), fileName);
        FileIOUtils.writeFileFromString(file, crashInfo);
    }

    /**
     * 当程序中有未被捕获的异常，系统将会自动调用#uncaughtException方法
     * thread为出现未捕获异常的线程，ex为未捕获的异常，有了这个ex，我们就可以得到异常信息。
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // If ex is null and there was no earlier handler, the else branch still sleeps and kills
        // the process.
        if (!handleException(ex) && defaultHandler != null) {
            //如果用户没有处理则让系统默认的异常处理器来处理
            defaultHandler.uncaughtException(thread, ex);
        } else {
            //Sleep一会后结束程序
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                LOG.e(TAG, "error : ", e);
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

}
