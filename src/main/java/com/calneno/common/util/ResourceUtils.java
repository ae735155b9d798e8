package com.calneno.common.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Reads bundled assets and raw resources as UTF-8 text; null when missing. */
public final class ResourceUtils {

    public ResourceUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static String readAssetsToString(String assetPath) {
        try {
            return readStream(Utils.getContext().getAssets().open(assetPath));
        } catch (IOException e) {
            return null;
        }
    }

    /** A raw resource by its name (without extension). */
    public static String readRawString(String rawName) {
        Context context = Utils.getContext();
        int id = context.getResources().getIdentifier(rawName, "raw", context.getPackageName());
        if (id == 0) {
            return null;
        }
        try {
            return readStream(context.getResources().openRawResource(id));
        } catch (RuntimeException | IOException e) {
            return null;
        }
    }

    /** A raw resource of that name, else the asset of that path. */
    public static String readResourceString(String name) {
        String text = readRawString(name);
        return text != null ? text : readAssetsToString(name);
    }

    public static String readStream(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            CloseUtils.closeIO(in);
        }
    }
}
