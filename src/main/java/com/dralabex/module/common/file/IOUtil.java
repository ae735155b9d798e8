/*
 * Byte-level helpers that read streams into arrays, pack and unpack big-endian integers in byte
 * and char arrays, and write or read blocks prefixed with a 2-byte length. Each write and read
 * pair uses the same most-significant-first layout, so writeInt followed by readInt at the same
 * offset returns the value. The close helpers swallow exceptions, so they can be called from
 * finally blocks.
 */
package com.dralabex.module.common.file;

import android.database.Cursor;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class IOUtil {


    /**
     * Read all the bytes from an InputStream.
     *
     * @param inputStream to read
     * @return a byte[] of the data read from the input stream
     */
    public static byte[] readAllBytes(InputStream inputStream) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[4096];
            int n;
            // Reads 4096-byte chunks until end of stream; on IOException the partial data is
            // discarded and null is returned. The caller keeps ownership of inputStream, and only
            // the in-memory buffer is closed here.
            while ((n = inputStream.read(buf, 0, buf.length)) != -1) {
                byteArrayOutputStream.write(buf, 0, n);
            }
            return byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(byteArrayOutputStream);
        }
    }

    /**
     * 读满指定长度
     *
     * @param is
     * @param fixedLength
     * @param chunkSize   >0读入缓存的块的大小,否则为默认的2K
     * @return
     * @throws IOException
     */
    public static byte[] readFully(InputStream is, int fixedLength, int chunkSize) throws IOException {
        if (is == null || fixedLength <= 0) {
            return null;
        }
        // The result always has fixedLength bytes; if the stream ends early the loop stops and the
        // unread tail stays zero, with no signal to the caller.
        byte[] buffer = new byte[fixedLength];
        int offset = 0;

        if (chunkSize <= 0) {
            chunkSize = 2048;
        }

        while (offset < fixedLength) {
            int tempCount = 0;
            int count = fixedLength - offset;
            // Each read asks for at most chunkSize bytes, and the last one asks only for what
            // remains. Example: fixedLength 5000 with chunkSize 2048 requests 2048, 2048, then 904
            // when each read fills its request; shorter reads simply loop again from the new
            // offset.
            if (count < chunkSize) {
                tempCount = is.read(buffer, offset, fixedLength
                        - offset);
            } else {
                tempCount = is.read(buffer, offset, chunkSize);
            }

            if (tempCount == -1) {
                break;
            }
            offset += tempCount;
        }
        return buffer;
    }

    /**
     * 读出全部流byte数组
     *
     * @param is
     * @param fixedLength
     * @param chunkSize   >0读入缓存的块的大小,否则为默认的2K
     * @return
     * @throws IOException
     * @throws OutOfMemoryError
     */
    public static byte[] readBytes(InputStream is, int fixedLength, int chunkSize) throws IOException, OutOfMemoryError {
        if (is == null) {
            return null;
        }
        if (chunkSize <= 0) {
            chunkSize = 2048;
        }
        // A non-positive fixedLength means read until end of stream into a growing buffer; a
        // positive one delegates to readFully and yields exactly that many bytes.
        if (fixedLength <= 0) {
            ByteArrayOutputStream swapStream = new ByteArrayOutputStream(1024);
            byte[] buff = new byte[chunkSize];
            int rc = 0;
            while ((rc = is.read(buff, 0, buff.length)) != -1) {
                swapStream.write(buff, 0, rc);
            }
            byte[] in_b = swapStream.toByteArray();
            swapStream.close();
            return in_b;
        } else {
            return readFully(is, fixedLength, chunkSize);
        }
    }

    /**
     * 读取输入流到字节数组
     *
     * @param is
     * @return
     */
    public static byte[] readAllBytesQuietly(InputStream is) {
        if (is == null) {
            return null;
        }
        int n;
        byte[] buff = new byte[32768];
        ByteArrayOutputStream out = new ByteArrayOutputStream(
                2048);
        try {
            // The loop also ends on a read that returns 0, and any exception, not only
            // IOException, yields null.
            while ((n = is.read(buff, 0, buff.length)) > 0) {
                out.write(buff, 0, n);
            }
            return out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * 读取int
     *
     * @param datas
     * @param offset
     * @return
     */
    public static int readInt(byte[] datas, int offset) {
        // Big-endian, with the byte at offset most significant. Masking with 0xFF stops sign
        // extension, so the bytes 00 00 01 FF read as 511 rather than as a negative value.
        return ((datas[offset] & 0xFF) << 24)
                + ((datas[offset + 1] & 0xFF) << 16)
                + ((datas[offset + 2] & 0xFF) << 8)
                + (datas[offset + 3] & 0xFF);
    }

    /**
     * 读取int(用2个char表示的)
     *
     * @param datas
     * @param offset
     * @return
     */
    public static int readIntFromChars(char[] datas, int offset) {
        // Two 16-bit chars, high half first; a pair written by writeIntToChars reads back
        // unchanged.
        return ((datas[offset] & 0xFFFF) << 16) + (datas[offset + 1] & 0xFFFF);
    }

    /**
     * 读取long
     *
     * @param datas
     * @param offset
     * @return
     */
    public static long readLong(byte[] datas, int offset) {
        // Each byte is widened to long before shifting, so the upper 32 bits are not lost; the
        // order matches writeLong.
        return (((long) datas[offset] & 0xFF) << 56)
                + (((long) datas[offset + 1] & 0xFF) << 48)
                + (((long) datas[offset + 2] & 0xFF) << 40)
                + (((long) datas[offset + 3] & 0xFF) << 32)
                + (((long) datas[offset + 4] & 0xFF) << 24)
                + (((long) datas[offset + 5] & 0xFF) << 16)
                + (((long) datas[offset + 6] & 0xFF) << 8)
                + ((long) datas[offset + 7] & 0xFF);
    }

    /**
     * 读取short
     *
     * @param datas
     * @param offset
     * @return
     */
    public static int readShort(byte[] datas, int offset) {
        // The result is unsigned, from 0 to 65535: the bytes FF FF give 65535, not the -1 a short
        // would hold.
        return ((datas[offset] & 0xFF) << 8) | (datas[offset + 1] & 0xFF);
    }

    /**
     * 读取带长度的二进制字节块
     *
     * @param reader
     * @return
     * @throws IOException
     */
    public static byte[] readBytesWithLength(DataInput reader) throws IOException {
        // Matches writeBytesWithLength: an unsigned 2-byte length followed by that many bytes, so
        // a block holds at most 65535 bytes and a length of zero gives an empty array. readFully
        // throws if the input ends before the block is complete.
        int length = reader.readUnsignedShort();
        byte[] data = new byte[length];
        reader.readFully(data, 0, length);
        return data;
    }

    /**
     * 安全关闭数据库结果光标
     *
     * @param cursor
     */
    public static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 安全关闭流
     *
     * @param io
     */
    public static void closeQuietly(Closeable io) {
        if (io != null) {
            try {
                io.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 写入int
     *
     * @param datas
     * @param offset
     * @param value
     */
    public static void writeInt(byte[] datas, int offset, int value) {
        // Stores the int big-endian in four bytes from offset, so the array must reach offset + 3.
        datas[offset] = (byte) ((value >> 24) & 0xff);
        datas[offset + 1] = (byte) ((value >> 16) & 0xff);
        datas[offset + 2] = (byte) ((value >> 8) & 0xff);
        datas[offset + 3] = (byte) ((value) & 0xff);
    }

    /**
     * 写入int(用两个char表示的)
     *
     * @param datas
     * @param offset
     * @param value
     */
    public static void writeIntToChars(char[] datas, int offset, int value) {
        datas[offset] = (char) ((value >> 16) & 0xFFFF);
        datas[offset + 1] = (char) ((value) & 0xFFFF);
    }

    /**
     * 写入long
     *
     * @param datas
     * @param offset
     * @param value
     */
    public static void writeLong(byte[] datas, int offset, long value) {
        // Unsigned shifts and the byte cast keep only the low 8 bits of each shifted value, which
        // gives big-endian order.
        datas[offset] = (byte) (value >>> 56);
        datas[offset + 1] = (byte) (value >>> 48);
        datas[offset + 2] = (byte) (value >>> 40);
        datas[offset + 3] = (byte) (value >>> 32);
        datas[offset + 4] = (byte) (value >>> 24);
        datas[offset + 5] = (byte) (value >>> 16);
        datas[offset + 6] = (byte) (value >>> 8);
        datas[offset + 7] = (byte) value;
    }

    /**
     * 写入short
     *
     * @param datas
     * @param offset
     * @param value
     */
    public static void writeShort(byte[] datas, int offset, short value) {
        datas[offset] = (byte) ((value >> 8) & 0xff);
        datas[offset + 1] = (byte) ((value) & 0xff);
    }

    /**
     * 写带长度的二进制字节块
     *
     * @param stream
     * @param data
     * @throws Exception
     */
    public static void writeBytesWithLength(DataOutputStream stream, byte[] data) throws Exception {
        if (data != null) {
            // writeShort keeps only the low 16 bits of the length, which readBytesWithLength reads
            // back as unsigned. A null array is written as length 0, so the reader gets an empty
            // array rather than null.
            stream.writeShort(data.length);
            stream.write(data, 0, data.length);
        } else {
            stream.writeShort(0);
        }
    }

    /**
     * 写带长度的二进制字节块到缓存中
     *
     * @param buff
     * @param offset
     * @param data
     */
    public static void writeBytesToBuffer(byte[] buff, int offset, byte[] data) {
        if (data == null) {
            // Same layout inside an array: a 2-byte length at offset and the data from offset + 2,
            // so buff needs offset + 2 + data.length bytes. A length of 40000 becomes a negative
            // short, but its 16 bits survive and readShort returns 40000.
            IOUtil.writeShort(buff, offset, (short) 0);
        } else {
            IOUtil.writeShort(buff, offset,
                    (short) data.length);
            System.arraycopy(data, 0, buff, offset + 2,
                    data.length);
        }
    }

}
