/*
 * Copies bundled assets to disk, deletes files, and creates cache folders under external storage
 * that are marked with a .nomedia file. createCacheDir builds its path from
 * TCConstants.VIDEO_CACHE_DIR.
 */
package com.calneno.shortvideo.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TCFileUtil {

    //  拷贝文件
    public static boolean copyAsset(Context context, String assetName, String dest) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = context.getAssets().open(new File(assetName).getPath());

            // The target is dest joined with assetName, so an assetName containing subfolders
            // keeps them; the mkdirs call below creates those parent folders.
            File file = new File(dest, assetName);

            //Create subdirs if there are any
            file.getParentFile().mkdirs();

            os = new FileOutputStream(file);

            byte[] buffer = new byte[1024];

            // Copies in 1024-byte chunks until read returns -1. A zero-length read falls back to a
            // single-byte read, so the loop still advances or ends.
            while (true) {
                int length = is.read(buffer);
                if (length == -1)
                    break;
                if (length == 0) {
                    int data = is.read();
                    if (data < 0)
                        break;
                    os.write(data);
                } else {
                    os.write(buffer, 0, length);
                }
            }
            // Returns true only on success. IO errors from open, read or write propagate to the
            // caller, while the finally block still closes both streams and only prints close
            // errors.
            return true;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * 删除文件
     */
    public static void deleteFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            // The boolean result of delete is ignored, and a missing path is a no-op.
            file.delete();
        }
    }

    /**
     * 创建指定的缓存文件
     */
    public static void createCacheDir(String dir) {
        // Example: dir "ttVideoPart" gives <external root>/videoCache/ttVideoPart.
        StringBuilder path = new StringBuilder();
        path.append(Environment.getExternalStorageDirectory())
                .append(TCConstants.VIDEO_CACHE_DIR)
                .append(File.separator)
                .append(dir);
        File file = new File(path.toString());

        if (!file.exists()) {
            file.mkdirs();
        }

        //nomedia的作用是标识该路径下，不访问图片，视频文件。这样防止与图库混淆。
        File nomediaFile = new File(path.toString(), ".nomedia");
        if (!nomediaFile.exists()) {
            try {
                nomediaFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
