/*
 * Process-wide holder for the Application, a main-looper Handler and the video SDK licence
 * settings. The host sets the key, the URL and setInitialized(true) before calling init. init then
 * stores the context and creates the handler, registers the licence when both key and URL are
 * non-empty, copies the licence asset on a pool thread, and creates the upload table. The static
 * post helpers and setupLicence use the handler and application that init stores.
 */
package com.calneno.shortvideo.base;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.tencent.ugc.TXUGCBase;
import com.calneno.shortvideo.helper.ThreadPoolManager;
import com.calneno.shortvideo.sql.SqlHelper;
import com.calneno.shortvideo.utils.WK;
import com.calneno.shortvideo.utils.TCFileUtil;

import java.io.File;
import java.io.IOException;

/**
 * @desciption: App全局控制类
 */

public class BaseApp {

    public static Application application;
    public static Handler handler;

    public static BaseApp instance;

    public boolean initialized;
    public String licenceKey;
    public String licenceUrl;

    /**
     * Lazily created singleton, guarded by a lock on BaseApp.class.
     */
    public static BaseApp getInstance() {
        if (instance == null) {
            synchronized (BaseApp.class) {
                if (instance == null) {
                    instance = new BaseApp();
                }
            }
        }
        return instance;
    }

    /**
     * handler is null until init has run with initialized true, so posting before that throws a
     * NullPointerException.
     */
    public static void postToMainThread(Runnable runnable) {
        handler.post(runnable);
    }

    public static void postToMainThreadDelayed(Runnable runnable, long delay) {
        handler.postDelayed(runnable, delay);
    }

    public final void copyLicenceFile() {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // copy証書到sdcard
                File externalFilesDir = application.getExternalFilesDir(null);
                // getExternalFilesDir returns null when shared storage is unavailable; the copy is
                // then skipped.
                if (externalFilesDir != null) {
                    String licensePath = externalFilesDir.getAbsolutePath();
                    // The asset is copied only when no file of that name is present, so an
                    // existing licence file is never overwritten.
                    if (!new File(licensePath + File.separator + "TXUgcSDK.licence").exists()) {
                        try {
                            TCFileUtil.copyAsset(application, "TXUgcSDK.licence", licensePath);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Repeats the licence registration and the table creation without the copy, using the
     * application stored by init.
     */
    public void setupLicence() {
        if (!WK.isTextEmpty(licenceKey) && !WK.isTextEmpty(licenceUrl)) {
            TXUGCBase.getInstance().setLicence(application, licenceUrl, licenceKey);
        }
        SqlHelper.createUploadTable();
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public void init(Application context) {

        // Without setInitialized(true), init returns before storing anything, which leaves
        // application and handler null.
        if (!initialized) {
            return;
        }

        handler = new Handler(Looper.getMainLooper());
        application = context;

        // 设置Licence
        if (!WK.isTextEmpty(licenceKey) && !WK.isTextEmpty(licenceUrl)) {
            TXUGCBase.getInstance().setLicence(application, licenceUrl, licenceKey);
        }
        // copy licence文件
        copyLicenceFile();

        SqlHelper.createUploadTable();
    }

    public void setLicenceKey(String licenceKey) {
        this.licenceKey = licenceKey;
    }

    public void setLicenceUrl(String licenceUrl) {
        this.licenceUrl = licenceUrl;
    }
}
