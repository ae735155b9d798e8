/*
 * Reads bundled web assets and classifies script URLs for the Cordova layer. It returns the asset
 * index page as a string and checks script names for the app's own versioned scripts. It also
 * builds a stream that puts the Cordova script in front of a page script.
 */
package com.zentaFen.util;

import android.content.Context;
import android.webkit.WebResourceResponse;

import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;

public class CordovaUtils extends org.apache.cordova.util.CordovaUtils {

    @Nullable
    public static String readIndexHtml(Context context) {
        InputStream input = null;
        ByteArrayOutputStream baInput = null;
        try {
            input = context.getAssets().open("www/index.html");

            byte[] bytes = new byte[1024];
            baInput = new ByteArrayOutputStream();
            int len;
            // Reads in 1 KB chunks until read returns -1; the string is decoded with the platform
            // default charset.
            while ((len = input.read(bytes)) > 0) {
                baInput.write(bytes, 0, len);
            }
            baInput.flush();

            return baInput.toString();
        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    // A close failure throws, which replaces the string or null the method would
                    // otherwise return.
                    throw new RuntimeException("关闭失败");
                }
            }

            if (baInput != null) {
                try {
                    baInput.close();
                } catch (IOException e) {
                    throw new RuntimeException("关闭失败");
                }
            }
        }
        return null;
    }

    /**
     * 判断是否自己的js
     *
     * @param script 脚本源全路径
     * @return result true是, false否
     */
    public static boolean isAppScript(final String script) {
        boolean result = false;
        /* 匹配包含zzc-且以>数字.数字<.js结尾部分的字符串 */
        if (script.matches(".*zzc-.*\\d+(\\.\\d+)*\\.js.*")) {
            result = true;
        }
        return result;
    }

    @Deprecated
    public static WebResourceResponse wrapWithCordovaJs(Context context, InputStream inputStream) throws IOException {
        InputStream preInputStream = getCordovaJsInputStream(context);
        if (preInputStream == null || inputStream == null) {
            return null;
        }

        // The Cordova script comes first, then the page script, served together as one UTF-8
        // JavaScript response.
        SequenceInputStream ssi = new SequenceInputStream(preInputStream, inputStream);
        return new WebResourceResponse("application/x-javascript", "UTF-8", ssi);
    }
}
