package com.dralabex.sdk.util;

import android.content.Context;

import com.dralabex.module.common.file.IOUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads streams and assets whole.
 */
public class IOUtils {

    public static byte[] readBytes(InputStream inputStream) {
        try {
            return IOUtil.readAllBytes(inputStream);
        } finally {
            IOUtil.closeQuietly(inputStream);
        }
    }

    /** The asset's bytes, or null when it is missing. */
    public static byte[] readAssetBytes(Context context, String path) {
        try {
            return readBytes(context.getAssets().open(path));
        } catch (IOException e) {
            return null;
        }
    }

    /** The asset as UTF-8 text, or null when it is missing. */
    public static String readAssetText(Context context, String path) {
        byte[] bytes = readAssetBytes(context, path);
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }
}
