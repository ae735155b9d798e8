/*
 * Stand-in for react-native-code-push's file helpers (com.microsoft.codepush.react), written from
 * the callers in com.calneno.react.center: deleting a package folder and asking whether a file is
 * packaged in the app's assets.
 */
package com.microsoft.codepush.react;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {

    public static void deleteDirectoryAtPath(String directoryPath) {
        if (TextUtils.isEmpty(directoryPath)) {
            return;
        }
        deleteFileOrFolderSilently(new File(directoryPath));
    }

    public static void deleteFileOrFolderSilently(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFileOrFolderSilently(child);
            }
        }
        if (file.exists() && !file.delete()) {
            CodePushUtils.log("Could not delete " + file.getAbsolutePath());
        }
    }

    /** True when the path (relative to the assets root) can be opened from the app's assets. */
    public static boolean assetExists(Context context, String assetPath) {
        if (context == null || TextUtils.isEmpty(assetPath)) {
            return false;
        }
        try (InputStream ignored = context.getAssets().open(assetPath)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[16 * 1024];
        int length;
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
    }

    /** Extracts every entry of the zip into the folder; entries leaving the folder are refused. */
    public static void unzipFile(File zipFile, File destination) throws IOException {
        String root = destination.getCanonicalPath() + File.separator;
        try (ZipInputStream zip = new ZipInputStream(new java.io.FileInputStream(zipFile))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(destination, entry.getName());
                if (!target.getCanonicalPath().startsWith(root)) {
                    throw new IOException("Zip entry outside of the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    target.getParentFile().mkdirs();
                    try (FileOutputStream out = new FileOutputStream(target)) {
                        copyStream(zip, out);
                    }
                }
            }
        }
    }
}
