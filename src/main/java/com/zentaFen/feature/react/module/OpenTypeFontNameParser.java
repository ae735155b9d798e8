package com.zentaFen.feature.react.module;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

final class OpenTypeFontNameParser {

    public static final int OFFSET_TABLE_SIZE = 12;
    public static final int TABLE_RECORD_SIZE = 16;
    public static final int NAME_TABLE_HEADER_SIZE = 6;
    public static final int NAME_RECORD_SIZE = 12;
    public static final int POSTSCRIPT_NAME_ID = 6;
    public static final int TRUETYPE_VERSION = 0x00010000;
    public static final int OTTO_TAG = 0x4F54544F;
    public static final int TRUE_TAG = 0x74727565;
    public static final int TYP1_TAG = 0x74797031;
    public static final int NAME_TAG = 0x6E616D65;

    public static String readPostScriptName(byte[] fontData) {
        if (fontData == null || fontData.length < OFFSET_TABLE_SIZE) {
            throw createError("Font data is truncated");
        }
        ByteBuffer buffer = ByteBuffer.wrap(fontData).order(ByteOrder.BIG_ENDIAN);

        int sfntVersion = buffer.getInt(0);
        if (!isSfntVersion(sfntVersion)) {
            throw createError("Unsupported font container");
        }

        int tableCount = readUInt16(buffer, 4);
        checkRange(0, OFFSET_TABLE_SIZE + (long) tableCount * TABLE_RECORD_SIZE,
                fontData.length, "Font table directory is truncated");

        long nameTableOffset = -1;
        long nameTableLength = -1;
        for (int i = 0; i < tableCount; i++) {
            int record = OFFSET_TABLE_SIZE + i * TABLE_RECORD_SIZE;
            int tag = buffer.getInt(record);
            if (tag == NAME_TAG) {
                nameTableOffset = readUInt32(buffer, record + 8);
                nameTableLength = readUInt32(buffer, record + 12);
                break;
            }
        }
        if (nameTableOffset < 0) {
            throw createError("Font does not contain a name table");
        }
        checkRange(nameTableOffset, nameTableLength, fontData.length,
                "Font name table is outside font data");
        if (nameTableLength < NAME_TABLE_HEADER_SIZE) {
            throw createError("Font name table is truncated");
        }

        int tableOffset = (int) nameTableOffset;
        int format = readUInt16(buffer, tableOffset);
        if (format != 0 && format != 1) {
            throw createError("Unsupported font name table format");
        }
        int recordCount = readUInt16(buffer, tableOffset + 2);
        int stringOffset = readUInt16(buffer, tableOffset + 4);
        long recordEnd = NAME_TABLE_HEADER_SIZE + (long) recordCount * NAME_RECORD_SIZE;
        if (recordEnd > nameTableLength || stringOffset < recordEnd || stringOffset > nameTableLength) {
            throw createError("Font name records are malformed");
        }

        String bestName = null;
        int bestPriority = Integer.MIN_VALUE;
        for (int i = 0; i < recordCount; i++) {
            int record = tableOffset + NAME_TABLE_HEADER_SIZE + i * NAME_RECORD_SIZE;
            int platformId = readUInt16(buffer, record);
            int encodingId = readUInt16(buffer, record + 2);
            int languageId = readUInt16(buffer, record + 4);
            int nameId = readUInt16(buffer, record + 6);
            if (nameId != POSTSCRIPT_NAME_ID) {
                continue;
            }

            int length = readUInt16(buffer, record + 8);
            int valueOffset = readUInt16(buffer, record + 10);
            long absoluteOffset = nameTableOffset + stringOffset + valueOffset;
            if (stringOffset + valueOffset + length > nameTableLength) {
                throw createError("Font name value is outside the name table");
            }

            String decoded = decodeName(fontData, (int) absoluteOffset,
                    length, platformId);
            int priority = platformPriority(platformId, encodingId, languageId);
            if (decoded != null && priority > bestPriority) {
                bestPriority = priority;
                bestName = decoded;
            }
        }

        if (bestName == null) {
            throw createError("Font does not contain a usable PostScript name");
        }
        return bestName;
    }

    public static boolean isSfntVersion(int version) {
        return version == TRUETYPE_VERSION
                || version == OTTO_TAG
                || version == TRUE_TAG
                || version == TYP1_TAG;
    }

    public static int platformPriority(int platformId, int encodingId, int languageId) {
        if (platformId == 3) {
            int score = 300;
            if (encodingId == 10) {
                score += 20;
            } else if (encodingId == 1) {
                score += 10;
            }
            if (languageId == 0x0409) {
                score += 5;
            }
            return score;
        }
        if (platformId == 0) {
            return 200;
        }
        if (platformId == 1) {
            return 100;
        }
        return Integer.MIN_VALUE;
    }

    public static String decodeName(byte[] data, int offset, int length,
                                    int platformId) {
        if (length == 0) {
            return null;
        }
        String decoded;
        if (platformId == 3 || platformId == 0) {
            if ((length & 1) != 0) {
                return null;
            }
            decoded = new String(data, offset, length, StandardCharsets.UTF_16BE);
        } else if (platformId == 1) {
            decoded = new String(data, offset, length, StandardCharsets.US_ASCII);
        } else {
            return null;
        }

        decoded = decoded.replace("\u0000", "").trim();
        return decoded.isEmpty() ? null : decoded;
    }

    public static int readUInt16(ByteBuffer buffer, int offset) {
        return Short.toUnsignedInt(buffer.getShort(offset));
    }

    public static long readUInt32(ByteBuffer buffer, int offset) {
        return Integer.toUnsignedLong(buffer.getInt(offset));
    }

    public static void checkRange(long offset, long length, int totalLength, String message) {
        if (offset < 0 || length < 0 || offset > totalLength
                || length > totalLength - offset) {
            throw createError(message);
        }
    }

    public static IllegalArgumentException createError(String message) {
        return new IllegalArgumentException(message);
    }

    public OpenTypeFontNameParser() {
    }
}
