/*
 * Computes CRC32 checksums of a file or a string and returns them as lowercase hex.
 */
package com.zentaFen.util;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.CRC32;

/**
 * 生成相关校验的的CRC32生成类
 */
public class Crc32Utils {

    /**
     * 获取文件的CRC32校验码
     * @param filePath 文件路径
     * @return 小写十六进制校验码, 读取失败时为null
     */
    public static String fileCrc32(String filePath) {
        String result = null;
        BufferedInputStream input = null;
        try {
            input = new BufferedInputStream(new FileInputStream(filePath));
            CRC32 crc = new CRC32();
            byte[] bytes = new byte[1024 * 64];
            int length;
            // Streams the file in 64 KB chunks; any IOException leaves the result null.
            while ((length = input.read(bytes)) > 0) {
                crc.update(bytes, 0, length);
            }
            // toHexString drops leading zeros, so a checksum of 0x0000ABCD gives abcd, not
            // 0000abcd.
            result = Long.toHexString(crc.getValue()).toLowerCase();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 获取字符串的CRC32校验码
     * @param str 字符串
     * @return 小写十六进制校验码, 字符串为空时为null
     */
    public static String stringCrc32 (String str) {
        if (!TextUtils.isEmpty(str)) {
            CRC32 crc32 = new CRC32();
            // getBytes() encodes with the platform default charset, so the checksum depends on
            // that charset for non-ASCII text.
            crc32.update(str.getBytes());
            return Long.toHexString(crc32.getValue()).toLowerCase();
        }
        return null;
    }
}
