/*
 * Static helpers for hashing, Base64, compression, bitmap-to-JPEG conversion, big-endian int
 * packing and charset sniffing on byte arrays and strings. md5 builds uppercase hex through
 * toHexString and the hexDigits table, while sha1Hex formats its own lowercase digits. Compression
 * comes in matched in-memory pairs: deflate with inflate for zlib streams, and gzip with gunzip
 * for gzip streams. The md5, compression and bitmap helpers return null on failure rather than
 * throwing, so callers must check their results.
 */
package com.dralabex.module.common.security;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterInputStream;

public class EndecodeUtil {

	/**
	 * Maps a 4-bit value to its uppercase hex digit; toHexString indexes it once for each half of
	 * every byte.
	 */
	public final static char[] hexDigits = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	/**
	 * Returns the MD5 digest of b as 32 uppercase hex characters with no separator, or null when b
	 * is null or no MD5 provider exists.
	 */
	public static String md5(byte[] b) {
		if (b == null) {
			return null;
		}
		String result = null;
		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5");
			md5.reset();
			md5.update(b);
			result = toHexString(md5.digest(), "");
		} catch (NoSuchAlgorithmException e) {

		}
		return result;
	}
	
	/**
	 * Hashes the string's bytes in the platform default charset and returns 40 lowercase hex
	 * characters; if SHA1 is unavailable the empty string comes back instead.
	 */
	public static String sha1Hex(String inStr) {

		MessageDigest md = null;
		StringBuffer hexValue = new StringBuffer();
		try {
			md = MessageDigest.getInstance("SHA1");
			byte[] val = md.digest(inStr.getBytes());

			for (int i = 0; i < val.length; i++) {
				// Masking turns the signed byte into 0..255 so negative bytes do not sign-extend.
				int tmp = ((int) val[i]) & 0xff;
				// Adding 0x100 always yields three hex digits, so substring(1) keeps exactly two
				// with a leading zero, e.g. 0x0A becomes 0x10A, then "10a", then "0a".
				hexValue.append(Integer.toString(tmp + 0x100, 16).substring(1));

			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return hexValue.toString();
	}

	/**
	 * Thin wrappers over android.util.Base64; malformed input makes Base64.decode throw
	 * IllegalArgumentException rather than return null.
	 */
	public static byte[] decodeBase64(final String base64String) {
		return Base64.decode(base64String, Base64.DEFAULT);
	}

	public static byte[] decodeBase64WithFlags(final String base64String,
			int flags) {
		return Base64.decode(base64String, flags);
	}

	public static byte[] decodeBase64Bytes(final byte[] base64Bytes) {
		return Base64.decode(base64Bytes, Base64.DEFAULT);
	}

	public static byte[] decodeBase64BytesWithFlags(final byte[] base64Bytes,
			int flags) {
		return Base64.decode(base64Bytes, flags);
	}

	/**
	 * The bytes are turned into text with the platform default charset, so non-ASCII content
	 * depends on the device setting.
	 */
	public static String decodeBase64ToString(final String base64String) {
		final byte[] bytes = Base64.decode(base64String, Base64.DEFAULT);
		return new String(bytes);
	}

	/**
	 * DEFAULT flags wrap the output into lines and end it with a newline; the WithFlags variants
	 * let callers pass NO_WRAP or URL_SAFE instead.
	 */
	public static byte[] encodeBase64Bytes(final byte[] dataBytes) {
		return Base64.encode(dataBytes, Base64.DEFAULT);
	}

	public static byte[] encodeBase64BytesWithFlags(final byte[] dataBytes,
			int flags) {
		return Base64.encode(dataBytes, flags);
	}

	public static String encodeBase64ToString(final byte[] dataBytes) {
		return Base64.encodeToString(dataBytes, Base64.DEFAULT);

	}

	public static String encodeBase64ToStringWithFlags(final byte[] dataBytes,
			int flags) {
		return Base64.encodeToString(dataBytes, flags);
	}

	/**
	 * base64压缩bitmap
	 *
	 * @param mBitmap
	 */
	public static String bitmapToBase64String(Bitmap mBitmap) {
		// A null bitmap returns null; otherwise the JPEG bytes are Base64-encoded with DEFAULT
		// flags, so the text contains line breaks.
		ByteArrayOutputStream stream = null;
		String result = null;
		try {
			if (null != mBitmap) {
				stream = new ByteArrayOutputStream();
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				stream.flush();
				stream.close();
				// Closing a ByteArrayOutputStream has no effect on its buffer, so toByteArray
				// still returns the written data after close.
				result = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (stream != null) {
					stream.flush();
					stream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 将 bitmap 以 JPEG 格式压缩为 byte[]
	 *
	 * @param bitmap bitmap
	 * @return JPEG 数据
	 */
	public static byte[] bitmapToJpegBytes(Bitmap bitmap) {
		ByteArrayOutputStream stream = null;
		byte[] result = null;
		try {
			// A null bitmap leaves result null; the second flush and close in finally act on the
			// same in-memory stream and change nothing.
			if (null != bitmap) {
				// 质量压缩
				stream = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);// 100：质量，表示不压缩；把压缩后的数据写入stream
				stream.flush();
				stream.close();
				result = stream.toByteArray();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (stream != null) {
					stream.flush();
					stream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Read a big-endian integer value from the first 4 bytes of a byte array
	 * 
	 * @param b
	 * @return
	 */
	public static int readBigEndianInt(byte[] b) {
		// Requires at least four bytes; each is masked to 0..255 and shifted into place, e.g.
		// {0x00, 0x00, 0x01, 0x02} gives 256 + 2 = 258, and a first byte of 0x80 or more gives a
		// negative int. intToBigEndianBytes does the reverse.
		int result = 0x0;
		for (int i = 0; i < 4; ++i)
			result += (0x000000FF & (int) b[i]) << (3 - i) * 8;
		return result;
	}

	// / <summary>
	// / 压缩byte[]
	// / </summary>
	public static byte[] deflate(byte[] bytes) {
		// Produces a zlib-wrapped deflate stream that inflate reverses; null or empty input, or
		// any exception, yields null.
		byte[] output = null;
		if (bytes != null && bytes.length != 0) {
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DeflaterOutputStream zipOut = new DeflaterOutputStream(baos);
				zipOut.write(bytes);
				// Closing the deflater finishes compression and writes the last data and trailer
				// into baos, so toByteArray must come after it.
				zipOut.close();
				output = baos.toByteArray();
				baos.close();
			} catch (Exception e) {

			}
		}
		return output;
	}

	/**
	 * 判断byte[]，是否是GBK类型。
	 * 
	 * @param bytes
	 * @return
	 */
	public static boolean isGbk(byte[] bytes) {
		// Scans left to right: bytes below 0x80 count as single characters, higher bytes must open
		// a two-byte pair whose second byte lies in 0xA1-0xFE. Null or empty input is false and
		// all-ASCII input is true. Example {0x41, 0xB0, 0xA1}: index 0 is ASCII, the pair at index
		// 1 passes, and 1 >= length - 2, so the result is true.
		if (bytes == null || bytes.length == 0) {
			return false;
		}
		int length = bytes.length;
		int lastIndex = length - 1;
		int i = 0;
		while (true) {
			int firstByte = bytes[i] & 0xff;
			if (firstByte >= 128) {
				// 双字节字符：首字节须在 0xA1-0xA9 或 0xB0-0xF7
				if (firstByte < 161) {
					return false;
				}
				if (firstByte >= 170) {
					if (firstByte < 176) {
						return false;
					}
					if (firstByte >= 248) {
						return false;
					}
				}
				// A lead byte in the final position has no partner, so the input is rejected.
				if (i >= lastIndex) {
					return false;
				}
				int secondByte = bytes[i + 1] & 0xff;
				if (secondByte < 161 || secondByte > 254) {
					return false;
				}
				// The pair ends on the last byte, so the whole array has been accepted.
				if (i >= length - 2) {
					return true;
				}
				i += 2;
				continue;
			}
			// An ASCII byte at the last index ends the scan successfully.
			if (i >= lastIndex) {
				return true;
			}
			i++;
		}
	}

	/**
	 * 判断byte[]，是否是UTF8类型。
	 * 
	 * @param bytes
	 * @return
	 */
	public static boolean isUtf8(byte[] bytes) {
		// Takes the array one sequence at a time: the lead byte's high bits give the length (1 to
		// 6 bytes), each following byte must be 0x80-0xBF, and two-byte leads 0xC0 and 0xC1 are
		// rejected. It returns true only when a sequence ends exactly at the array end; null or
		// empty input is false.
		if (bytes == null || bytes.length == 0) {
			return false;
		}
		int i = 0;
		while (i < bytes.length) {
			// highBits is a signed byte, so it is tested by bit masks, and masked with 0xff before
			// any value comparison.
			byte highBits = (byte) (0xff & bytes[i]);
			int nonHighBitsCount = 0;
			if ((highBits & 0x80) == 0x00) {
				nonHighBitsCount = 1;
			} else if ((highBits & 0xC0) == 0xC0) {
				if ((highBits & 0xE0) == 0xC0) {
					nonHighBitsCount = 2;
				} else if ((highBits & 0xF0) == 0xE0) {
					nonHighBitsCount = 3;
				} else if ((highBits & 0xF8) == 0xF0) {
					nonHighBitsCount = 4;
				} else if ((highBits & 0xFC) == 0xF8) {
					nonHighBitsCount = 5;
				} else if ((highBits & 0xFE) == 0xFC) {
					nonHighBitsCount = 6;
				} else {
					return false;
				}
			} else {
				return false;
			}
			if (nonHighBitsCount == 0)
				return false;
			int end = i + nonHighBitsCount;
			if (end > bytes.length) {
				return false;
			}
			// Cases fall through: a sequence of n bytes checks continuation bytes from i + n - 1
			// down to i + 1, then case 1 checks the lead. Example {0xE4, 0xB8, 0xAD}: the lead
			// gives 3, 0xAD and 0xB8 are in range, 0xE4 is at least 0xC2, and end equals the
			// length, so the result is true.
			switch (nonHighBitsCount) {
			case 6:
				int someBits = 0xff & bytes[i + 5];
				if (someBits < 0x80 || someBits > 0xBF) {
					return false;
				}
				nonHighBitsCount--;
			case 5:
				someBits = bytes[i + 4] & 0xff;
				if (someBits < 0x80 || someBits > 0xBF) {
					return false;
				}
				nonHighBitsCount--;
			case 4:
				someBits = bytes[i + 3] & 0xff;
				if (someBits < 0x80 || someBits > 0xBF) {
					return false;
				}
				nonHighBitsCount--;
			case 3:
				someBits = bytes[i + 2] & 0xff;
				if (someBits < 0x80 || someBits > 0xBF) {
					return false;
				}
				nonHighBitsCount--;
			case 2:
				someBits = bytes[i + 1] & 0xff;
				if (someBits < 0x80 || someBits > 0xBF) {
					return false;
				}
				nonHighBitsCount--;
			case 1:
				// ASCII bytes skip this test; leads 0x80-0xBF were already rejected, so only 0xC0
				// and 0xC1 can fail here.
				if ((0xff & highBits) >= 0x80) {
					if ((0xff & highBits) < 0xC2) {
						return false;
					}
				}
			}
			if (end == bytes.length) {
				return true;
			}
			i = end;
		}
		return false;
	}

	// / <summary>
	// / 解压 byte[]
	// / </summary>
	public static byte[] inflate(byte[] bytes) {

		// Reverses deflate by reading the zlib stream in 4096-byte chunks until end of stream;
		// null or empty input, corrupt data or any other exception gives null.
		if (bytes == null || bytes.length == 0) {
			return null;
		} else {
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ByteArrayInputStream in = new ByteArrayInputStream(bytes);
				InflaterInputStream zipIn = new InflaterInputStream(in);
				byte[] buffer = new byte[4096];
				int offset = -1;
				while ((offset = zipIn.read(buffer)) != -1) {
					out.write(buffer, 0, offset);
				}
				zipIn.close();
				byte[] output = out.toByteArray();
				in.close();
				out.close();
				return output;
			} catch (Exception ex) {
				return null;
			}
		}
	}

	/**
	 * 将int转为高字节在前，低字节在后的byte数组
	 * 
	 * @param value
	 * @return
	 */
	public static byte[] intToBigEndianBytes(int value) {
		// Puts the most significant byte first, e.g. 258 gives {0x00, 0x00, 0x01, 0x02};
		// readBigEndianInt turns that array back into 258.
		byte[] src = new byte[4];
		src[0] = (byte) ((value >> 24) & 0xFF);
		src[1] = (byte) ((value >> 16) & 0xFF);
		src[2] = (byte) ((value >> 8) & 0xFF);
		src[3] = (byte) (value & 0xFF);
		return src;
	}

	// / <summary>判断是否是ASCII码</summary>
	// / <param name="c">要判断的字符</param>
	// / <returns>判断结果</returns>
	public static boolean isAscii(char c) {
		int i = (int) c;
		// Integer division by 128 is zero exactly for code units 0-127, since a char is never
		// negative.
		if (i / 128 == 0) {// 判断是否是ascii字符
			return true;
		} else {
			return false;
		}
	}

	// / <summary>判断字符串是否只包含有效字符（不含 U+FFFD 与 U+FFFF）</summary>
	// / <param name="str">要判断的字符串</param>
	// / <returns>判断结果</returns>
	public final static boolean isValidChars(String str) {
		// Checks each UTF-16 code unit; every value except 65533 and 65535 passes, and an empty
		// string returns true.
		char[] array = str.toCharArray();
		char defaultEncode;
		for (int i = 0; i < array.length; i++) {
			defaultEncode = array[i];
			if (((defaultEncode >= 0) && (defaultEncode < 65533))
					|| ((defaultEncode > 65533) && (defaultEncode < 65535))) {
				continue;
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * Writes each byte as two hex digits followed by the separator, including after the last byte,
	 * then uppercases the whole text, separator too. Example {0x3C, 0x0A} with ":" gives "3C:0A:";
	 * md5 passes "" to get bare digits.
	 */
	public static String toHexString(byte[] b, String string) {
		StringBuilder hexString = new StringBuilder();
		for (int i = 0; i < b.length; i++) {
			hexString.append(hexDigits[(b[i] & 0xf0) >> 4]).append(
					hexDigits[b[i] & 0x0f]);
			hexString.append(string);
		}
		return hexString.toString().toUpperCase(Locale.ENGLISH);
	}

	/**
	 * 做Gunzip解压缩
	 * 
	 * @param bytes
	 * @return
	 */
	public static byte[] gunzip(byte[] bytes) {
		// Reverses gzip, reading in 4096-byte chunks; a missing gzip header, corrupt data, or null
		// or empty input all yield null.
		if (bytes == null || bytes.length == 0) {
			return null;
		}
		byte[] output = null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ByteArrayInputStream in = new ByteArrayInputStream(bytes);
			GZIPInputStream zipIn = new GZIPInputStream(in);
			byte[] buffer = new byte[4096];
			int offset = -1;
			while ((offset = zipIn.read(buffer)) != -1) {
				out.write(buffer, 0, offset);
			}
			zipIn.close();
			output = out.toByteArray();
			in.close();
			out.close();
		} catch (Exception ex) {

		}
		return output;
	}

	/**
	 * urlEncode
	 * 
	 * @param input
	 * @return
	 */
	public static String urlEncode(String input) {
		// Applies form encoding with UTF-8, so a space becomes '+' rather than %20; null or empty
		// input comes back unchanged.
		if (!TextUtils.isEmpty(input)) {
			try {
				return URLEncoder.encode(input, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return input;
	}

	/**
	 * GZip方式进行压缩。Gunzip方式进行解压。
	 * 
	 * @param dataBytes
	 * @return
	 */
	public static byte[] gzip(byte[] dataBytes) {
		// Null or empty input returns null without writing even a gzip header.
		if (dataBytes == null || dataBytes.length == 0) {
			return null;
		}
		byte[] output = null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			GZIPOutputStream zipOut = new GZIPOutputStream(out);
			zipOut.write(dataBytes);
			// finish writes the gzip trailer with checksum and length; the bytes are taken from
			// out only after that, so gunzip never sees a truncated stream.
			zipOut.finish();
			zipOut.flush();
			zipOut.close();
			out.flush();
			out.close();
			output = out.toByteArray();
		} catch (Throwable ex) {

		}
		return output;
	}


}
