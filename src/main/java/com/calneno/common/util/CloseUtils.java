package com.calneno.common.util;

import java.io.Closeable;
import java.io.IOException;

/** Closes streams quietly. */
public final class CloseUtils {

    public CloseUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static void closeIO(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
    }

    public static void close(Closeable... closeables) { closeIO(closeables); }
}
