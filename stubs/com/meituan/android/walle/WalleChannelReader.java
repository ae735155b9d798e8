/* Stand-in for Walle (com.meituan.android.walle), which is not served: reads the channel that a
 * packaging step wrote into the APK signing block (id 0x71777777, a JSON object with "channel"). */
package com.meituan.android.walle;

import android.content.Context;

import org.json.JSONObject;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public final class WalleChannelReader {

    public static final int CHANNEL_BLOCK_ID = 0x71777777;

    public WalleChannelReader() {
    }

    public static String getChannel(Context context) {
        return getChannel(context, null);
    }

    /** The packaged channel, or defaultChannel when the APK has none. */
    public static String getChannel(Context context, String defaultChannel) {
        try {
            String apk = context.getApplicationInfo().sourceDir;
            String json = apk == null ? null : readBlock(new File(apk), CHANNEL_BLOCK_ID);
            if (json != null) {
                String channel = new JSONObject(json).optString("channel", null);
                if (channel != null && !channel.isEmpty()) {
                    return channel;
                }
            }
        } catch (Exception ignored) {
        }
        return defaultChannel;
    }

    /** The value of one id-value pair of the APK signing block, as UTF-8 text; null if absent. */
    public static String readBlock(File apk, int id) throws Exception {
        if (!apk.isFile()) {
            return null;
        }
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            long length = file.length();
            if (length < 22) {
                return null;
            }
            // End of central directory: the last record that starts with 0x06054b50.
            int tail = (int) Math.min(length, 0xFFFF + 22);
            byte[] end = new byte[tail];
            file.seek(length - tail);
            file.readFully(end);
            ByteBuffer buf = ByteBuffer.wrap(end).order(ByteOrder.LITTLE_ENDIAN);
            int eocd = -1;
            for (int i = tail - 22; i >= 0; i--) {
                if (buf.getInt(i) == 0x06054b50) {
                    eocd = i;
                    break;
                }
            }
            if (eocd < 0) {
                return null;
            }
            long cdOffset = buf.getInt(eocd + 16) & 0xFFFFFFFFL;
            if (cdOffset < 32) {
                return null;
            }
            byte[] footer = new byte[24];
            file.seek(cdOffset - 24);
            file.readFully(footer);
            ByteBuffer foot = ByteBuffer.wrap(footer).order(ByteOrder.LITTLE_ENDIAN);
            if (!"APK Sig Block 42".equals(new String(footer, 8, 16, StandardCharsets.US_ASCII))) {
                return null;
            }
            long blockSize = foot.getLong(0);
            long pairsStart = cdOffset - blockSize - 8 + 8;
            long pairsEnd = cdOffset - 24;
            long pos = pairsStart;
            byte[] header = new byte[12];
            while (pos + 12 <= pairsEnd) {
                file.seek(pos);
                file.readFully(header);
                ByteBuffer h = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
                long pairLength = h.getLong(0);
                int pairId = h.getInt(8);
                if (pairLength < 4 || pos + 8 + pairLength > pairsEnd) {
                    return null;
                }
                if (pairId == id) {
                    byte[] value = new byte[(int) (pairLength - 4)];
                    file.readFully(value);
                    return new String(value, StandardCharsets.UTF_8);
                }
                pos += 8 + pairLength;
            }
        }
        return null;
    }
}
