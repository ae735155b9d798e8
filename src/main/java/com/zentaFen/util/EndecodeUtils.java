/*
 * Byte-level helpers: hex digests, Base64 wrappers over android.util.Base64, big-endian int
 * packing, zlib and gzip compression, and encoding checks for GB2312, UTF-8 and single characters.
 * The methods are static and independent, except that md5Hex formats its digest through bytesToHex
 * and HEX_DIGITS. The compression methods return null for null or empty input and for any failure,
 * so null is their only error signal.
 */
package com.zentaFen.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterInputStream;

public class EndecodeUtils {

    /**
     * Uppercase hex digits, indexed by a nibble value from 0 to 15.
     */
    public static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

    /**
     * MD5 digest algorithm.
     * @param message
     * @return hashed value
     */
    public static String md5Hex(byte[] message) {
        // Null input returns null rather than a digest.
        if (message == null) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(message);
            // The output is 32 uppercase hex characters with no separator.
            return bytesToHex(digest.digest(), "");
        } catch (NoSuchAlgorithmException e) {
        }
        return null;
    }

    /**
     * Sha1 digest algorithm.
     * @param plain
     * @return hashed value
     */
    public static String sha1Hex(String plain) {
        StringBuffer buf = new StringBuffer();
        try {
            MessageDigest md = null;
            byte[] output = null;
            md = MessageDigest.getInstance("SHA1");
            // getBytes uses the platform default charset, so non-ASCII text can hash differently
            // across platforms; a null plain throws NullPointerException.
            md.update(plain.getBytes());
            output = md.digest();
            for (int i = 0; i < output.length; i++) {
                // Adding 0x100 forces three hex digits so that substring(1) keeps the leading
                // zero: byte 0x0A gives 266, printed as 10a and trimmed to 0a. The result is
                // lowercase, unlike md5Hex.
                buf.append(Integer.toString((output[i] & 0xff) + 0x100, 16).substring(1));
            }
        } catch (NoSuchAlgorithmException e) {
            // If SHA1 is unavailable, the still-empty buffer comes back as an empty string.
            e.printStackTrace();
        }
        return buf.toString();
    }

    public static String decodeBase64String(String input) {
        // The decoded bytes become text using the platform default charset.
        return new String(decodeBase64(input));
    }
    public static byte[] decodeBase64(String input) {
        return Base64.decode(input, Base64.DEFAULT);
    }
    public static byte[] decodeBase64WithFlags(String input, int flags) {
        return Base64.decode(input, flags);
    }
    public static byte[] decodeBase64Bytes(byte[] input) {
        return Base64.decode(input, Base64.DEFAULT);
    }
    public static byte[] decodeBase64BytesWithFlags(byte[] input, int flags) {
        return Base64.decode(input, flags);
    }

    public static byte[] encodeBase64Bytes(byte[] input) {
        // DEFAULT inserts line breaks into the encoded output; the WithFlags variants accept
        // NO_WRAP for a single line.
        return Base64.encode(input, Base64.DEFAULT);
    }
    public static byte[] encodeBase64BytesWithFlags(byte[] input, int flags) {
        return Base64.encode(input, flags);
    }
    public static String encodeBase64String(byte[] input) {
        return Base64.encodeToString(input, Base64.DEFAULT);
    }
    public static String encodeBase64StringWithFlags(byte[] input, int flags) {
        return Base64.encodeToString(input, flags);
    }

    /**
     * 字节数组[4]转成 int 值
     *
     * @param c
     * @return
     */
    public static int bytesToInt(byte[] c) {
        // Reads c[0..3] big-endian, so c needs at least four bytes; {0,0,1,2} gives 1*256+2 = 258.
        // Masking with 0xFF stops sign extension, and because the shifted bytes never overlap, +=
        // acts like OR.
        int num = 0;
        for (int ix = 0; ix < 4; ++ix) {
            int i = c[ix] & 0xFF;
            int s = ((3 - ix) * 8);
            num += i << s;
        }
        return num;
    }

    /**
     * <p>
     * 使用 Deflater 压缩数据
     * </p>
     *
     * @return 压缩后的数据，失败时返回 null
     */
    public static byte[] deflate(byte[] input) {
        if (input == null || input.length == 0) {
            return null;
        }

        byte[] result = null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // DeflaterOutputStream writes zlib-wrapped data, which inflate reads back.
            DeflaterOutputStream defl = new DeflaterOutputStream(out);
            defl.write(input);
            // Closing before toByteArray flushes the final compressed block; reading the buffer
            // earlier would give truncated data.
            defl.close();
            result = out.toByteArray();
            out.close();
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * <p/>
     * 判断是字节数组是否为GB2312编码
     * <p/>
     *
     * @param bytes 字节数组
     * @return boolean
     */
    public static boolean isGb2312(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return false;
        }

        int length = bytes.length;
        int last = length - 1;
        int index = 0;
        while (true) {
            // Bytes below 0x80 are single ASCII bytes; each higher byte starts a two-byte pair
            // that must meet the ranges below.
            int high = bytes[index] & 0xff;
            if (high >= 0x80) {
                // 双字节字符：首字节须在 A1-A9 或 B0-F7 区间，次字节须在 A1-FE 区间
                if (high < 0xA1 || (high >= 0xAA && high < 0xB0) || high >= 0xF8) {
                    return false;
                }
                // A lead byte in the last position has no partner, so the input is rejected.
                if (index >= last) {
                    return false;
                }
                int low = bytes[index + 1] & 0xff;
                if (low < 0xA1 || low > 0xFE) {
                    return false;
                }
                // Returns true once the pair ending at the last byte is accepted. For
                // {0x41,0xB0,0xA1}, 0x41 advances to index 1, the pair B0 A1 passes, and index 1
                // equals length-2.
                if (index >= length - 2) {
                    return true;
                }
                index += 2;
            } else {
                // A valid single byte in the last position ends the scan with true.
                if (index >= last) {
                    return true;
                }
                index++;
            }
        }
    }

    /**
     * 验证字节数组是否为UTF8编码数据
     * @param bytes
     * @return
     */
    public static boolean isValidUtf8(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return false;
        }

        int index = 0;
        int count = 0;
        while (true) {
            // The high bits of the lead byte give the sequence length; a 10xxxxxx byte cannot
            // start a character, so count 0 rejects it, while five- and six-byte leads get counts
            // 5 and 6.
            byte lead = bytes[index];
            int leadValue = lead & 0xff;
            // 根据首字节确定该字符占用的字节数
            if ((lead & 0x80) == 0) {
                count = 1;
            } else if ((lead & 0xC0) != 0xC0) {
                count = 0;
            } else if ((lead & 0xE0) == 0xC0) {
                count = 2;
            } else if ((lead & 0xF0) == 0xE0) {
                count = 3;
            } else if ((lead & 0xF8) == 0xF0) {
                count = 4;
            } else if ((lead & 0xFC) == 0xF8) {
                count = 5;
            } else if ((lead & 0xFE) == 0xFC) {
                count = 6;
            } else {
                count = 0;
            }
            if (count == 0) {
                return false;
            }
            int next = index + count;
            // A sequence running past the end of the array is rejected before its continuation
            // bytes are read.
            if (next > bytes.length) {
                // 如果下标超过字节数组该字节表示有错，则返回无效
                return false;
            }
            // 后续字节必须为 10xxxxxx
            for (int offset = count - 1; offset >= 1; offset--) {
                int value = bytes[index + offset] & 0xff;
                if (value < 0x80 || value > 0xBF) {
                    return false;
                }
            }
            // 0xC0、0xC1 开头的双字节为超长编码，无效
            if (leadValue >= 0x80 && leadValue < 0xC2) {
                // Leads from 0x80 to 0xBF already failed with count 0, so this rejects the
                // overlong two-byte leads 0xC0 and 0xC1.
                return false;
            }
            // Succeeds only when the last sequence ends exactly at the array end. For
            // {0xE4,0xB8,0xAD}, count is 3, next is 3, and both continuation bytes lie in
            // 0x80-0xBF, so the result is true.
            if (next == bytes.length) {
                return true;
            }
            index = next;
        }
    }

    /**
     * 解压缩
     * @param input
     * @return 解压后的数据，失败时返回 null
     */
    public static byte[] inflate(byte[] input) {
        if (input == null || input.length == 0) {
            return null;
        }

        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            ByteArrayInputStream bais = new ByteArrayInputStream(input);
            InflaterInputStream iis = new InflaterInputStream(bais);
            byte[] buf = new byte[4096];
            int r = -1;
            // Reads in 4 KB chunks until the end of the stream; corrupt or non-zlib data throws
            // and yields null.
            while ((r = iis.read(buf)) != -1) {
                output.write(buf, 0, r);
            }
            iis.close();
            byte[] data = output.toByteArray();
            bais.close();
            output.close();
            return data;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * int 转成 字节数组[4]
     *
     * @param n
     * @return
     */
    public static byte[] intToBytes(int n) {
        byte[] b = new byte[4];
        // Big-endian and the inverse of bytesToInt: 258 gives {0,0,1,2}.
        b[0] = (byte) ((n >> 24) & 0xFF);
        b[1] = (byte) ((n >> 16) & 0xFF);
        b[2] = (byte) ((n >> 8) & 0xFF);
        b[3] = (byte) (n & 0xFF);
        return b;
    }

    /**
     * @param cha
     * @return 是否为ASCII值
     */
    public static boolean isAscii(char cha) {
        // Division by 128 is zero only for chars 0 to 127.
        int n = cha / 128;
        return (0 == n ? true : false);
    }

    /**
     * 是否均为合法字符
     */
    public static final boolean isValidCharacters(String s) {
        char[] ca = s.toCharArray();
        for (int i = 0; i < ca.length; i++) {
            // char is unsigned, so the first test reduces to c >= 0xFFFD and the whole condition
            // rejects only 0xFFFD and 0xFFFF; 0xFFFE and every other value pass. A null s throws.
            if ((ca[i] < 0x0 || ca[i] >= 0xFFFD) && (ca[i] <= 0xFFFD || ca[i] >= 0xFFFF)) {
                return false;
            }
        }
        return true;
    }

    public static String bytesToHex(byte[] bytes, String split) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            char high = HEX_DIGITS[(b & 0xf0) >> 4];
            char low = HEX_DIGITS[b & 0x0f];
            // The split string follows every byte, the last one included: {0x1F,0xA0} with ":"
            // gives 1F:A0:. The final upper-casing also applies to any letters in split.
            sb.append(high).append(low).append(split);
        }
        return sb.toString().toUpperCase(Locale.ENGLISH);
    }

    /**
     * 解压缩gzip压缩方式的数据
     *
     * @param input
     * @return 解压后的数据，失败时返回 null
     */
    public static byte[] gunzip(byte[] input) {
        if (input == null || input.length == 0) {
            return null;
        }

        byte[] result = null;

        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            ByteArrayInputStream bais = new ByteArrayInputStream(input);
            GZIPInputStream giis = new GZIPInputStream(bais);
            byte[] buf = new byte[4096];
            int r = -1;
            // Same chunked read as inflate, but it expects a gzip header and trailer.
            while ((r = giis.read(buf)) != -1) {
                output.write(buf, 0, r);
            }
            giis.close();
            result = output.toByteArray();
            bais.close();
            output.close();
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * 基于gzip压缩方式对数据进行压缩
     *
     * @param input
     * @return 压缩后的数据，失败时返回 null
     */
    public static byte[] gzip(byte[] input) {
        if (input == null || input.length == 0) {
            return null;
        }
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            GZIPOutputStream giis = new GZIPOutputStream(output);
            giis.write(input);
            // finish writes the gzip trailer; toByteArray is called after close, which
            // ByteArrayOutputStream permits.
            giis.finish();
            giis.flush();
            giis.close();
            output.flush();
            output.close();
            return output.toByteArray();
        } catch (Throwable t) {
        }
        return null;
    }

}
