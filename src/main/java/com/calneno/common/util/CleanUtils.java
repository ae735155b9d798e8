package com.calneno.common.util;

import java.io.File;

/** Clears the app's caches. */
public final class CleanUtils {

    public CleanUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /** Deletes what is inside the internal cache folder; the folder stays. */
    public static boolean cleanInternalCache() {
        File dir = Utils.getContext().getCacheDir();
        boolean ok = true;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                ok &= FileUtils.deleteFile(file);
            }
        }
        return ok;
    }
}
