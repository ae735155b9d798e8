/*
 * Reads a whole file into a String in a given charset, adding this reader to the base FileUtils.
 */
package com.zentaFen.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class FileUtils extends com.calneno.common.util.FileUtils {

    public static String readFileToString(File file, String charsetName) {
        String value = null;
        // Returns null when isFileExists reports no file.
        if(!isFileExists(file)) return value;

        FileInputStream inputStream = null;
        // The buffer is sized from file.length() cast to int and filled by a single read call.
        byte[] bytes = new byte[(int) file.length()];
        try {
            inputStream = new FileInputStream(file);
            inputStream.read(bytes);
            if(!TextUtils.isEmpty(charsetName)) {
                try {
                    // An unsupported charset name falls back to the platform default charset, and
                    // so does an empty one.
                    value = new String(bytes, charsetName);
                }catch (UnsupportedEncodingException e) {
                    //不支持编码,默认转成String
                    value = new String(bytes);
                }
            }else {
                value = new String(bytes);
            }
        } catch (IOException e) {
            // On an I/O failure, value stays null, so a null result means either a missing file or
            // an unreadable one.
            e.printStackTrace();
        } finally {
            if(inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return value;

    }

}
