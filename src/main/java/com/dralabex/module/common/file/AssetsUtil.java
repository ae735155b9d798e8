/*
 * Reads files from the application's assets through the context held by LibCommonCtx. It either
 * copies an asset byte for byte to a file path or returns its text, and prints IOExceptions rather
 * than throwing them.
 */
package com.dralabex.module.common.file;

import com.dralabex.module.common.LibCommonCtx;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class AssetsUtil {
    /**
     * 复制资产文件到指定路径
     *
     * @param fileName
     * @param targetPath
     */
    public static void copyAsset(String fileName, String targetPath) {

        try {
            InputStream open = LibCommonCtx.getApplication().getAssets().open(fileName);
            FileOutputStream fileOutputStream = new FileOutputStream(targetPath);
            // Copies in chunks of up to 400000 bytes until read returns 0 or -1; FileOutputStream
            // replaces any existing content at targetPath.
            byte[] bt = new byte[400000];
            int i;
            while ((i = open.read(bt)) > 0) {
                fileOutputStream.write(bt, 0, i);
            }
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取asset目录下文件。
     *
     * @param fileName
     * @return content
     */
    public static String readAsset(String fileName) {
        StringBuilder returnString = new StringBuilder();
        try {
            BufferedReader bReader = new BufferedReader(new InputStreamReader(
                    LibCommonCtx.getApplication().getAssets().open(fileName), Charset.defaultCharset()));
            String line;
            while ((line = bReader.readLine()) != null) {
                // Line breaks are dropped, so a multi-line asset comes back as one run of text,
                // decoded with the platform default charset.
                returnString.append(line);
            }
            bReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Returning from finally covers the failure path too: the text read before an
            // IOException is still returned.
            return returnString.toString();
        }
    }

}
