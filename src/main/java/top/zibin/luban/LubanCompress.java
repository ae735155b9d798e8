/*
 * Compresses one image, given as a plain path or a URI string, into a target directory through
 * Engine. The two shorter methods only fill in defaults and delegate to compressImage.
 * compressImage wraps the path in an InputStreamProvider for Engine to read, and turns any failure
 * into a printed stack trace and a null result.
 */
package top.zibin.luban;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public final class LubanCompress {

    /**
     * Uses quality 60 with focusAlpha off.
     */
    public static File compressDefault(Context context, String path, File targetDir) {
        return compressWithQuality(context, path, targetDir, false, 60);
    }

    public static File compressWithQuality(Context context, String path, File targetDir, boolean focusAlpha, int quality) {
        // Passes zero for both compressed dimensions, so only quality and alpha are chosen by the
        // caller.
        return compressImage(context, path, targetDir, focusAlpha, quality, 0, 0);
    }

    public static File compressImage(Context context, String path, File targetDir, boolean focusAlpha, int quality, int compressedWidth, int compressedHeight) {
        try {
            return new Engine(new InputStreamProvider() {
                @Override
                public InputStream open() {
                    try {
                        Uri uri = Uri.parse(path);
                        // Plain paths are read directly; anything with a scheme goes through the content resolver
                        if (TextUtils.isEmpty(uri.getScheme()))
                            return new FileInputStream(path);
                        else
                            return context.getContentResolver().openInputStream(uri);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A stream that cannot be opened reaches Engine as null rather than as an
                        // exception.
                        return null;
                    }
                }

                @Override
                public String getPath() {
                    Uri uri = Uri.parse(path);
                    // Strip the "file" scheme so callers get a filesystem path
                    if ("file".equalsIgnoreCase(uri.getScheme()))
                        return uri.getPath();
                    return path;
                }

                @Override
                public void close() {
                }
            }, targetDir, focusAlpha, quality, compressedWidth, compressedHeight).compress();
        } catch (Exception e) {
            e.printStackTrace();
            // Callers must check for null, since any exception from building or running Engine
            // ends here.
            return null;
        }
    }

}
