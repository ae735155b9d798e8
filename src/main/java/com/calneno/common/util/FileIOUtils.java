package com.calneno.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** Whole-file reads and writes; failures give false or null. */
public final class FileIOUtils {

    public FileIOUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static boolean writeFileFromString(File file, String content, boolean append) {
        if (file == null || content == null || !FileUtils.createOrExistsFile(file)) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file, append);
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            CloseUtils.closeIO(out);
        }
    }

    public static boolean writeFileFromString(File file, String content) {
        return writeFileFromString(file, content, false);
    }

    public static boolean writeString(File file, String content) { return writeFileFromString(file, content, false); }

    public static byte[] readFileToBytes(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return data;
        } catch (IOException e) {
            return null;
        } finally {
            CloseUtils.closeIO(in);
        }
    }

    public static byte[] readFileToBytesByPath(String path) {
        return readFileToBytes(FileUtils.getFileByPath(path));
    }
}
