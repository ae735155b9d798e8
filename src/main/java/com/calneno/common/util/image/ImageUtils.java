/*
 * Static helpers that detect image formats from file names, header bytes and decoder probes, and
 * that convert between bitmaps, drawables, byte arrays and base64 text. Sized decoding follows a
 * two-pass pattern: a bounds-only decode fills BitmapFactory.Options, calculateInSampleSize picks
 * a power-of-two sample size, and a second decode produces the pixels, with Exif rotation added
 * for path and uri loads. Saving to the shared album inserts a MediaStore row, streams a JPEG into
 * it, then resolves the row back to a file path through getRealPathFromUri so the media scanner
 * can be told. Many helpers take a recycle flag and release the source only after the result
 * exists. Failures are mostly logged and returned as null or false rather than thrown.
 */
package com.calneno.common.util.image;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.annotation.IntRange;
import androidx.exifinterface.media.ExifInterface;

import com.calneno.common.R;
import com.calneno.common.util.AppDirUtils;
import com.calneno.common.util.CloseUtils;
import com.calneno.common.util.DateUtils;
import com.calneno.common.util.EncodeUtils;
import com.calneno.common.util.FileIOUtils;
import com.calneno.common.util.FileUtils;
import com.calneno.common.util.ScreenUtils;
import com.calneno.common.util.ToastUtils;
import com.calneno.common.util.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageUtils {

    /**
     * The constructor is public but always throws, so the class works only through its static
     * methods and any attempt to create an instance fails with UnsupportedOperationException.
     */
    public ImageUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    // 辅助方法：检查位图是否为空
    public static boolean isEmptyBitmap(Bitmap bitmap) {
        // A bitmap with zero width or height counts as empty just like null; the compress, rotate,
        // scale, crop and alpha helpers below use this as their guard and return null for such
        // input.
        return bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0;
    }

    /**
     * 根据文件路径判断是否为图片
     *
     * @param file 待判断的文件
     * @return {@code true}: 是<br>{@code false}: 否
     */
    public static boolean isImageFile(File file) {
        // Only the path's suffix is examined, so the file need not exist and its content is never
        // read; a null file is rejected before the name check.
        return file != null && isImageFileName(file.getPath());
    }

    public static boolean isImageFileName(String filePath) {
        // Uppercasing makes the suffix test case-insensitive, so 'photo.Jpg' matches; a null path
        // throws NullPointerException because nothing guards it.
        filePath = filePath.toUpperCase();
        return filePath.endsWith(".PNG") || filePath.endsWith(".JPG")
                || filePath.endsWith(".JPEG") || filePath.endsWith(".BMP")
                || filePath.endsWith(".GIF");
    }

    public static boolean isJpegBytes(byte[] bytes) {
        // The array must be non-null; two bytes are enough to decide, and any shorter array is
        // reported as not JPEG.
        return bytes.length >= 2
                && (bytes[0] == (byte) 0xFF)
                && (bytes[1] == (byte) 0xD8); // jpeg的文件头会由FF D8表示
    }

    public static boolean isPngBytes(byte[] bytes) {
        // Compares the first eight bytes against a fixed eight-byte signature; arrays shorter than
        // eight bytes are rejected before any index is read.
        return bytes.length >= 8
                && (bytes[0] == (byte) 0x89)
                && (bytes[1] == (byte) 0x50)
                && (bytes[2] == (byte) 0x4E)
                && (bytes[3] == (byte) 0x47)
                && (bytes[4] == (byte) 0x0D)
                && (bytes[5] == (byte) 0x0A)
                && (bytes[6] == (byte) 0x1A)
                && (bytes[7] == (byte) 0x0A);
    }

    public static boolean isGifBytes(byte[] bytes) {
        // Six bytes are needed because the header checked below is the ASCII text 'GIF87a' or
        // 'GIF89a', which differ only at index 4.
        if (bytes.length < 6) {
            return false;
        }

        // Char literals are widened to int and compared with the sign-extended bytes; this works
        // because every character tested is ASCII and so has the same positive value in both.
        return (bytes[0] == 'G' && bytes[1] == 'I' && bytes[2] == 'F' && bytes[3] == '8'
                && (bytes[4] == '7' || bytes[4] == '9') && bytes[5] == 'a');
    }

    public static boolean isBmpBytes(byte[] bytes) {
        return bytes.length >= 2
                && (bytes[0] == (byte) 0x42)
                && (bytes[1] == (byte) 0x4D); // bmp的文件头会由42 4D表示
    }

    public static String getImageTypeFromFile(File imageFile) {
        if (imageFile == null) {
            return null;
        }
        // The stream is opened here and always closed in the finally block; a missing or
        // unreadable file raises FileNotFoundException, an IOException, so the method logs it and
        // returns null.
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(imageFile);
            return getImageTypeFromStream(fileInputStream);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            CloseUtils.closeIO(fileInputStream);
        }
        return null;
    }

    public static String getImageTypeFromStream(InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }

        try {
            // Only one read call is made, asking for up to eight bytes; if fewer arrive, the rest
            // of the buffer stays zero, so a short read can still match the two-byte JPEG or BMP
            // headers but never the eight-byte PNG check. The stream is left open for the caller
            // to close.
            byte[] buffer = new byte[8];
            int onceRead = inputStream.read(buffer, 0, 8);
            // An empty stream yields -1 and falls through to null without inspecting the buffer.
            if (onceRead != -1) {
                return getImageTypeFromBytes(buffer);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String getImageTypeFromPath(String filePath) {
        // The resolved File goes to getImageTypeFromFile, which already turns a null file into a
        // null result.
        File file = FileUtils.getFileByPath(filePath);
        return getImageTypeFromFile(file);
    }

    public static String getImageTypeFromBytes(byte[] bytes) {
        // The four checks look at different first bytes, so at most one can match and their order
        // does not change the answer; the result is an uppercase name such as 'PNG', or null when
        // no header matches.
        if (isJpegBytes(bytes)) {
            return "JPEG";
        }

        if (isGifBytes(bytes)) {
            return "GIF";
        }

        if (isPngBytes(bytes)) {
            return "PNG";
        }

        if (isBmpBytes(bytes)) {
            return "BMP";
        }

        return null;
    }

    public static boolean isPngPath(String filePath) {
        // Null or empty paths are rejected first; a '.png' suffix, compared in lower case, then
        // answers without touching the file, and only other paths pay for reading the file header.
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        if (filePath.toLowerCase().endsWith(".png")) {
            return true;
        }

        String mimeType = getMimeTypeFromPath(filePath);
        // The MIME type is lowercased before comparing, so an 'IMAGE/PNG' answer also counts.
        return !TextUtils.isEmpty(mimeType) && TextUtils.equals(mimeType.toLowerCase(), "image/png");
    }

    public static String getMimeTypeFromPath(String filePath) {
        // 优先采用bitmap解析，从文件内容获取mime类型
        String mimeType = getMimeTypeByDecoding(filePath);

        // 如果bitmap解析失败，则从后缀名解析
        if (TextUtils.isEmpty(mimeType)) {
            mimeType = getMimeTypeFromExtension(filePath);
        }

        // The result can still be null when neither the header nor the extension is known, so
        // callers must handle null.
        return mimeType;
    }

    public static String getMimeTypeFromExtension(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }

        int lastDot = filePath.lastIndexOf('.');
        // Rejects a dot at index 0 or as the last character: '.png' and 'photo.' both give null,
        // while 'a.png' yields the extension 'png'.
        if (lastDot <= 0 || lastDot >= filePath.length() - 1) {
            return null;
        }

        String extension = filePath.substring(lastDot + 1);
        // The platform MimeTypeMap maps the extension to a type; an unknown extension gives null.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    public static String getMimeTypeByDecoding(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, the decoder reads only the header and fills outWidth,
            // outHeight and outMimeType without allocating pixels, so this probe stays cheap for
            // large files; outMimeType stays null when the format is not recognised.
            options.inJustDecodeBounds = true;
            Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
            String mimeType = options.outMimeType;
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            return mimeType;
        } catch (Exception e) {
            // Any decoding failure becomes null, which lets getMimeTypeFromPath fall back to the
            // extension.
            return null;
        }
    }

    /**
     * drawable转换为字节数组
     *
     * @param drawable drawable
     * @param format   格式
     * @return 字节数组
     */
    public static byte[] drawableToBytes(Drawable drawable, Bitmap.CompressFormat format) {
        if (drawable == null) {
            return null;
        }
        // A drawable without a positive intrinsic size makes drawableToBitmap return null, and
        // bitmapToBytes then returns null too.
        return bitmapToBytes(drawableToBitmap(drawable), format);
    }

    /**
     * 字节数组转换为drawable
     *
     * @param resources 资源
     * @param bytes     bytes
     * @return drawable
     */
    public static Drawable bytesToDrawable(Resources resources, byte[] bytes) {
        if (resources == null) {
            return null;
        }
        // Null, empty or undecodable bytes give a null bitmap, which bitmapToDrawable turns into a
        // null drawable rather than an empty one.
        Bitmap bitmap = bytesToBitmap(bytes);
        return bitmapToDrawable(resources, bitmap);

    }

    /**
     * drawable转换为bitmap
     *
     * @param drawable drawable
     * @return bitmap
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            // A BitmapDrawable hands back its own backing bitmap rather than a drawn copy, so
            // recycling the result also breaks the drawable.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables reporting no intrinsic size, for example -1, cannot be measured and give null;
        // a null drawable reaches this line and throws NullPointerException.
        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            // Opaque drawables get RGB_565, two bytes per pixel instead of four, halving memory;
            // anything translucent keeps ARGB_8888 so its alpha survives.
            final Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                    drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
            final Canvas canvas = new Canvas(bitmap);
            // Drawing uses the drawable's bounds, so they are set to the full bitmap first; the
            // drawable keeps these bounds afterwards.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.draw(canvas);
            return bitmap;
        }

        return null;
    }

    /**
     * bitmap转换为drawable
     *
     * @param resources resources
     * @param bitmap    bitmap
     * @return drawable
     */
    public static Drawable bitmapToDrawable(Resources resources, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // The Resources argument lets the drawable scale for screen density; a null bitmap gives a
        // null drawable.
        return new BitmapDrawable(resources, bitmap);
    }

    /**
     * bitmap转换为字节数组
     *
     * @param bitmap bitmap
     * @param format 格式
     * @return 字节数组
     */
    public static byte[] bitmapToBytes(Bitmap bitmap, Bitmap.CompressFormat format) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            // Quality is fixed at 100; for lossless formats such as PNG the platform ignores the
            // value anyway.
            bitmap.compress(format, 100, baos);
            baos.flush();
            return baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 字节数组转换为bitmap
     *
     * @param bytes bytes
     * @return bitmap
     */
    public static Bitmap bytesToBitmap(byte[] bytes) {
        // Null or empty input returns null without calling the decoder; data the decoder cannot
        // read also comes back as null.
        return ((bytes == null) || (bytes.length == 0)) ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * 文件转换为base64
     *
     * @param imgFile 文件
     * @return base64
     */
    public static String fileToBase64(File imgFile) {
        byte[] buffer = FileIOUtils.readFileToBytes(imgFile);
        // An unreadable or empty file yields null instead of an empty base64 string.
        return (buffer == null || buffer.length == 0) ? null : EncodeUtils.base64EncodeToString(buffer);
    }

    /**
     * base64转换为bitmap
     *
     * @param base64Data base64
     * @return bitmap
     */
    public static Bitmap base64ToBitmap(String base64Data) {
        try {
            if (TextUtils.isEmpty(base64Data)) {
                return null;
            }
            // Malformed base64 makes Base64.decode throw IllegalArgumentException, which the catch
            // turns into null, as it does for any decoding error.
            byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
            return ((bytes == null) || (bytes.length == 0)) ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * bitmap转换为base64
     *
     * @param bitmap        bitmap
     * @param compressFormat 格式
     * @return base64
     */
    public static String bitmapToBase64(Bitmap bitmap, Bitmap.CompressFormat compressFormat) {
        if (bitmap == null) {
            return null;
        }
        // Encodes at quality 100 through bitmapToBytes, then turns the bytes into base64 text.
        return EncodeUtils.base64EncodeToString(bitmapToBytes(bitmap, compressFormat));
    }

    /**
     * 文件路径转换为base64
     *
     * @param imgPath 图片路径
     * @return base64
     */
    public static String filePathToBase64(String imgPath) {
        // Null, empty and whitespace-only paths are all rejected.
        if (isBlankString(imgPath)) {
            return null;
        }

        byte[] buffer;
        if (imgPath.startsWith("content")) { // 从uri读取byte数组
            buffer = readUriBytes(Uri.parse(imgPath));
        } else {
            buffer = FileIOUtils.readFileToBytesByPath(imgPath);
        }

        return (buffer == null || buffer.length == 0) ? null : EncodeUtils.base64EncodeToString(buffer);
    }

    /**
     * 判断字符串是否为空
     *
     * @param value 字符串
     * @return {@code true}: 是<br>{@code false}: 否
     */
    public static boolean isBlankString(String value) {
        if (value == null) {
            return true;
        }
        // The first non-whitespace character ends the scan, so an empty string and one made only
        // of spaces or tabs both count as blank.
        int valueLength = value.length();
        for (int i = 0; i < valueLength; i++) {
            if (!Character.isWhitespace(value.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 读取uri的数据
     *
     * @param uri uri
     * @return byte[]
     */
    public static byte[] readUriBytes(Uri uri) {
        InputStream in = null;
        ByteArrayOutputStream out = null;
        try {
            in = Utils.getContext().getContentResolver().openInputStream(uri);
            out = new ByteArrayOutputStream();
            // Copies the whole stream into memory in 1 KB chunks; a provider that returns a null
            // stream, or any read error, lands in the catch and yields null, and both streams are
            // closed in the finally block.
            byte[] buffer = new byte[1024];
            int n;
            while (-1 != (n = in.read(buffer, 0, buffer.length))) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CloseUtils.closeIO(in, out);
        }

        return null;
    }

    /**
     * 按最大体积压缩图像
     *
     * @param bitmap 要压缩的图像
     * @return 压缩后的图像
     */
    public static Bitmap compressToMaxSize(Bitmap bitmap, @IntRange(from = 1L) long maxSize) {
        // Defaults: JPEG output, a minimum quality of 60, the source bitmap kept, and no file
        // written.
        return compressToMaxSize(bitmap, Bitmap.CompressFormat.JPEG, maxSize, 60, false);
    }

    /**
     * 按最大体积压缩图像
     *
     * @param bitmap         待压缩的图像
     * @param format         压缩格式
     * @param maxByteSize    压缩体积最大值
     * @param minimumQuality 压缩最小质量
     * @param recycle        是否回收原图 bitmap
     * @return 返回最后压缩后的Bitmap对象
     */
    public static Bitmap compressToMaxSize(Bitmap bitmap, Bitmap.CompressFormat format,
                                           @IntRange(from = 1L) long maxByteSize,
                                           @IntRange(from = 1L, to = 100L) int minimumQuality,
                                           boolean recycle) {
        // A null save path means nothing goes to disk, and needBitmap is true so the compressed
        // result comes back as a bitmap.
        return compressToSizeAndSave(bitmap, null, format, maxByteSize, minimumQuality, recycle, true, null);
    }

    /**
     * 压缩格式转jpeg
     *
     * @param bitmap bitmap
     * @param quality 质量
     * @return 压缩后的图片
     */
    public static Bitmap compressToJpeg(Bitmap bitmap, @IntRange(from = 1L, to = 100L) int quality) {
        // Keeps the source; the returned bitmap is decoded from JPEG data at the given quality,
        // except at quality 100, where the source itself is returned.
        return compressBitmap(bitmap, Bitmap.CompressFormat.JPEG, quality, false);
    }

    /**
     * 压缩图片
     *
     * @param bitmap bitmap
     * @param format 格式
     * @param quality 质量
     * @param recycle 是否回收原图 bitmap
     * @return 压缩后的图片
     */
    public static Bitmap compressBitmap(Bitmap bitmap, Bitmap.CompressFormat format, @IntRange(from = 1L, to = 100L) int quality, boolean recycle) {
        // No file and no ImageInfo are involved, so only the returned bitmap carries the result.
        return compressAndSave(bitmap, null, format, quality, recycle, true, null);
    }

    /**
     * 对图像进行压缩并指定保存路径
     *
     * @param bitmap   要压缩的图像
     * @param savePath 保存路径，为空时不保存文件
     * @param format   压缩格式类型
     * @param quality  图像质量
     * @param recycle  是否回收原图 bitmap
     * @param needBitmap 是否返回压缩后的Bitmap
     * @param imageInfo 图片信息对象，可为空
     * @return needBitmap为true时返回压缩后的图像，否则返回null
     */
    public static Bitmap compressAndSave(Bitmap bitmap, String savePath, Bitmap.CompressFormat format,
                                         @IntRange(from = 1, to = 100)int quality, boolean recycle,
                                         boolean needBitmap, ImageInfo imageInfo) {
        // 参数合法性校验
        if (isEmptyBitmap(bitmap)) {
            // Null or zero-sized bitmaps return null before any file or ImageInfo is touched.
            return null;
        }

        File file = null;
        if (!TextUtils.isEmpty(savePath)) {
            file = new File(savePath);
            // The parent directory is created before any stream is opened, so a path into a folder
            // that does not yet exist still works.
            FileUtils.createOrExistsDir(file.getParentFile());
        }

        FileOutputStream out = null;
        ByteArrayOutputStream compresData = null;
        Bitmap newBitmap = null;    // 压缩后的图像
        try {
            if (needBitmap) {
                // Fast path: at quality 100 with no base64 requested there is nothing to shrink,
                // so the source is returned as is and, when a file is wanted, written at 100.
                // ImageInfo gets no byte size on this path.
                if ((quality == 100) && (imageInfo == null || imageInfo.isNeedBase64() == false)) {
                    if (file != null) {
                        out = new FileOutputStream(file);
                        bitmap.compress(format, 100, out);
                    }
                    newBitmap = bitmap;
                } else {
                    // Encoding into memory first lets the byte size, base64 text, returned bitmap
                    // and saved file all come from the same bytes.
                    compresData = new ByteArrayOutputStream();
                    bitmap.compress(format, quality, compresData);
                    byte[] imgByte = compresData.toByteArray();
                    // 是否包含图片大小和base64字符串
                    if (imageInfo != null) {
                        imageInfo.setSize(imgByte.length);
                        if (imageInfo.isNeedBase64()) {
                            imageInfo.setBase64String(EncodeUtils.base64EncodeToString(imgByte));
                        }
                    }
                    // Decoding the compressed bytes back gives a new bitmap that shows the quality
                    // loss, separate from the source.
                    newBitmap = BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length);
                    if (file != null) {
                        out = new FileOutputStream(file);
                        // writeTo copies the in-memory buffer to the file, so the disk copy is
                        // exactly the bytes measured above.
                        compresData.writeTo(out);
                        compresData.flush();
                    }
                }
            } else if (file != null) {
                out = new FileOutputStream(file);
                bitmap.compress(format, quality, out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 是否包含图片信息对象
            if (imageInfo != null) {
                // Width and height come from the source, not the decoded copy, and are read before
                // the recycle step below while the source is still valid.
                imageInfo.setWidth(bitmap.getWidth());
                imageInfo.setHeight(bitmap.getHeight());
                if (needBitmap) {
                    imageInfo.setBitmap(newBitmap);
                }
            }

            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (compresData != null) {
                try {
                    compresData.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // The identity check stops the fast path's result, which is the source itself, from
            // being recycled under the caller.
            if (recycle && !bitmap.isRecycled() && bitmap != newBitmap) {
                bitmap.recycle();
            }
        }
        return newBitmap;
    }

    /**
     * 压缩到指定的体积最大值
     *
     * @param bitmap        待压缩的图像
     * @param savePath      保存的地址
     * @param format        压缩格式
     * @param maxByteSize   压缩体积最大值
     * @param minimumQuality 压缩最小质量
     * @param recycle       是否回收原图 bitmap
     * @param needBitmap 是否需要返回对象
     * @param imageInfo 图片信息对象，可为空
     * @return needBitmap为true时返回压缩后的图像，否则返回null
     */
    public static Bitmap compressToSizeAndSave(Bitmap bitmap, String savePath,
                                                  Bitmap.CompressFormat format,
                                                  @IntRange(from = 1)long maxByteSize,
                                                  @IntRange(from = 1, to = 100)int minimumQuality,
                                                  boolean recycle,
                                                  boolean needBitmap,
                                                  ImageInfo imageInfo) {
        // 参数合法性校验
        if (isEmptyBitmap(bitmap)) {
            return null;
        }

        FileOutputStream out = null;
        ByteArrayOutputStream compresData = null;
        Bitmap newBitmap = null;
        try {
            compresData = new ByteArrayOutputStream();
            bitmap.compress(format, 100, compresData);
            int quality = 100;
            // Steps quality down by 5 until the bytes fit or quality reaches the floor, resetting
            // the buffer each time so attempts replace rather than append. Example with
            // maxByteSize 250000 and minimumQuality 60: if quality 100 gives 400000 bytes, 95, 90
            // and so on are tried, stopping at the first result of 250000 bytes or less; if even
            // 60 is too large, the 60 output is kept. PNG ignores quality, so its size stays the
            // same and the loop runs down to the floor.
            while (compresData.toByteArray().length > maxByteSize && quality > minimumQuality) {
                // 重置内容缓冲区，保持输出流，用于重新压缩
                compresData.reset();
                quality -= 5;
                // 重新压缩
                bitmap.compress(format, quality, compresData);
            }

            byte[] imgByte = compresData.toByteArray();
            // 是否包含图片大小和base64字符串
            if (imageInfo != null) {
                imageInfo.setSize(imgByte.length);
                if (imageInfo.isNeedBase64()) {
                    imageInfo.setBase64String(EncodeUtils.base64EncodeToString(imgByte));
                }
            }

            if (needBitmap) {
                // Quality still at 100 means the first encoding already fit, so the source is
                // returned unchanged without a decode; otherwise the returned bitmap is decoded
                // from the final bytes.
                newBitmap = (quality == 100) ? bitmap : BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length);
            }
            // The file is written whenever a path is given, even when needBitmap is false, and
            // holds exactly the final bytes of the loop.
            if (!TextUtils.isEmpty(savePath)) {
                File file = new File(savePath);
                FileUtils.createOrExistsDir(file.getParentFile());
                out = new FileOutputStream(file);
                compresData.writeTo(out);
                compresData.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 是否包含图片信息对象
            if (imageInfo != null) {
                // Runs even after a failure, so ImageInfo always gets the source dimensions but
                // may lack the size and base64; the bitmap is stored only when needBitmap is set.
                imageInfo.setWidth(bitmap.getWidth());
                imageInfo.setHeight(bitmap.getHeight());
                if (needBitmap) {
                    imageInfo.setBitmap(newBitmap);
                }
            }

            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (compresData != null) {
                try {
                    compresData.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // As in compressAndSave, the source is recycled only when it is not the bitmap being
            // returned.
            if (recycle && !bitmap.isRecycled() && bitmap != newBitmap) {
                bitmap.recycle();
            }
        }
        return newBitmap;
    }

    /**
     * 按默认的体积上限和最小质量压缩并保存
     */
    public static Bitmap compressToSizeAndSaveDefault(Bitmap bitmap, String savePath, Bitmap.CompressFormat format,
                                                      boolean recycle,
                                                      boolean needBitmap) {
        // Defaults to a 250000-byte cap with quality never stepped below 60, and no ImageInfo.
        return compressToSizeAndSave(bitmap, savePath, format,
                250000L,
                60, recycle, needBitmap, null);
    }

    /**
     * 根据宽高属性计算图片采样率
     *
     * @param options   原始属性
     * @param reqWidth  所求图片宽度
     * @param reqHeight 所求图片高度
     * @return inSampleSize
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        // Starts at 1, meaning no subsampling, and only ever doubles, so every result is a power
        // of two.
        int inSampleSize = 1;
        // Nothing is computed when neither limit is positive or the image already fits both; a
        // limit of 0 or less counts as no limit for that side in the branches below.
        if ((reqWidth > 0 || reqHeight > 0) && (height > reqHeight || width > reqWidth)) {
            final float heightF = height;
            final float widthF = width;
            // If the image is more than three times taller than wide, or no height limit is given,
            // only the width is used; if it is more than three times wider than tall, or no width
            // limit is given, only the height is used; otherwise both limits apply.
            if (!(heightF / widthF > 3.0F) && reqHeight > 0) {
                if (!(widthF / heightF > 3.0F) && reqWidth > 0) {
                    // Doubles while either side divided by the sample size is still at least 1.25
                    // times its limit. Example: 4000x3000 with limits 1080x1920 gives 16000 >=
                    // 5400 at 1 and 8000 >= 5400 at 2, then at 4 both 4000 < 5400 and 3000 < 9600,
                    // so 4 is returned and the decode is about 1000x750.
                    while ((width / inSampleSize * 4 >= reqWidth * 5) || (height / inSampleSize * 4 >= reqHeight * 5)) {
                        inSampleSize *= 2;
                    }
                    return inSampleSize;
                }
                if (reqHeight > 0) {
                    // Very wide images, or ones limited only by height, are sized by height alone
                    // so the long side can stay large.
                    while (height / inSampleSize * 4 >= reqHeight * 5) {
                        inSampleSize *= 2;
                    }
                    return inSampleSize;
                }
            } else if (reqWidth > 0) {
                // Very tall images, or ones limited only by width, are sized by width alone; this
                // branch falls through to the final return.
                while (width / inSampleSize * 4 >= reqWidth * 5) {
                    inSampleSize *= 2;
                }
            }
        }

        // 1 is returned when no limit applies or the image already fits.
        return inSampleSize;
    }

    /**
     * 计算获得一个最简缩放的采样率,主要适用于在不显示大图的情况下使用（例如缩略图）
     *
     * @param options Bitmap图片属性
     * @param reqWidth 宽
     * @param reqHeight 高
     * @return 缩放采样率
     */
    public static int calculateSimpleSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 原始图片的高宽
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        // 计算缩放比例
        if (height > reqHeight || width > reqWidth) {
            // Uses rounded ratios, not powers of two, and takes the larger so both sides fit.
            // Example: 4000x3000 with limits 800x600 gives 5 for each side, so 5 is returned. Both
            // limits must be positive: a zero makes the float ratio infinite and Math.round then
            // gives Integer.MAX_VALUE.
            final int heightRatio = Math.round((float) height / reqHeight);
            final int widthRatio = Math.round((float) width / reqWidth);
            // 取宽和高比率中较大的值作为采样率
            inSampleSize = heightRatio < widthRatio ? widthRatio : heightRatio;
        }
        return inSampleSize;

    }

    public static String buildImageFileName(final String prefix, final String datePart, final long timestamp) {
        // Passes a null package segment and extension, so buildFileName fills in the
        // package-derived segment and 'jpg'.
        return buildFileName(null, prefix, datePart, timestamp, null);
    }

    public static String buildFilePathFromDate(final String prefix, final String dateLine, long timestamp) {
        // When the line is empty or holds no recognisable date, the raw text is used as the date
        // part unchanged.
        String datePart = dateLine;
        if (!TextUtils.isEmpty(dateLine)) {
            // 匹配日期时间
            final Pattern datePattern = Pattern.compile("(2[01]\\d{2})"
                    + "\\D?(0[1-9]|1[0-2])" // month
                    + "\\D?(0[1-9]|[12]\\d|3[01])" // day
                    + "\\D{0,2}([01]\\d|2[0-3])" // hour
                    + "\\D?([0-5]\\d)" // minute
                    + "\\D?([0-5]\\d)" // second
                    + "[^\\d.]?");
            // The pattern finds year (2000 to 2199), month, day, hour, minute and second as digit
            // groups, allowing one non-digit separator between fields and up to two before the
            // hour, so compact and punctuated timestamps both match; the first match in the line
            // wins.
            final Matcher matcher = datePattern.matcher(dateLine);
            if (matcher.find()) {
                final String yearPart = matcher.group(1);
                final String monthPart = matcher.group(2);
                final String dayPart = matcher.group(3);
                final String hourPart = matcher.group(4);
                final String minPart = matcher.group(5);
                final String secondPart = matcher.group(6);
                // The six groups are rebuilt as year, month and day, an underscore, then hour,
                // minute and second, the same shape as the 'yyyyMMdd_HHmmss' part made by
                // createImageFileName.
                datePart = yearPart + monthPart + dayPart + "_" + hourPart + minPart + secondPart;
                // A positive timestamp from the caller is kept; only a missing one is derived from
                // the matched fields, and only when a UTC offset is present.
                if (timestamp <= 0) {
                    // 尝试从UTC偏移获取GMT时区
                    final int indexUTC = dateLine.indexOf("UTC");
                    // indexOf must be positive, so 'UTC' at the very start of the line is ignored
                    // like a missing one; the timestamp then stays at 0 or below and buildFileName
                    // substitutes the current time.
                    if (indexUTC > 0) {
                        String gmtName = "GMT";
                        final int indexOff = indexUTC + 3;
                        final int indexEnd = indexUTC + 5;
                        if (dateLine.length() >= indexEnd) {
                            // Takes up to three characters after 'UTC' as the offset: 'UTC+08'
                            // becomes 'GMT+08', 'UTC+8' at the end of the line becomes 'GMT+8',
                            // and fewer than two characters after 'UTC' leave plain 'GMT'.
                            gmtName = "GMT" + dateLine.substring(indexOff, dateLine.length() >= indexUTC + 6 ? indexUTC + 6 : indexEnd);
                        }
                        // TimeZone.getTimeZone returns the GMT zone for an ID it cannot parse, so
                        // a malformed offset yields a GMT-based time instead of an error.
                        final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(gmtName));
                        // Calendar months are zero-based, hence the minus one; the groups hold
                        // only digits, so parseInt cannot fail.
                        calendar.set(Integer.parseInt(yearPart), Integer.parseInt(monthPart) - 1,
                                Integer.parseInt(dayPart), Integer.parseInt(hourPart),
                                Integer.parseInt(minPart), Integer.parseInt(secondPart));
                        // Clearing the milliseconds left from getInstance makes the timestamp
                        // depend only on the parsed fields.
                        calendar.set(Calendar.MILLISECOND, 0);
                        timestamp = calendar.getTimeInMillis();
                    }
                }
            }
        }
        // The path is the app's image directory plus a name from buildImageFileName;
        // saveBitmapToGallery keeps only the name part.
        return AppDirUtils.getImageDirPath() + File.separatorChar
                + buildImageFileName(prefix, datePart, timestamp);
    }

    public static boolean saveBitmapToPathAndRecycle(Bitmap src, String savePath, Bitmap.CompressFormat format, boolean isRecycled) {
        // These save overloads all end in saveBitmapToFileAndRecycle at quality 100; only this one
        // can recycle the source.
        return saveBitmapToFileAndRecycle(src, FileUtils.getFileByPath(savePath), format, isRecycled);
    }

    public static boolean saveBitmapToFile(final Bitmap bitmap, final File toSave, final Bitmap.CompressFormat format) {
        return saveBitmapToFileAndRecycle(bitmap, toSave, format, false);
    }

    public static boolean saveBitmapToPath(final Bitmap bitmap, final String savePath, final Bitmap.CompressFormat format) {
        return saveBitmapToFileAndRecycle(bitmap, FileUtils.getFileByPath(savePath), format, false);
    }

    // 创建文件名的默认前缀
    private static final String IMAGE_FILE_PREFIX = "viewer";
    // 相册目录
    private static final String MEDIA_ALBUM_PATH = Environment.DIRECTORY_DCIM;

    public static String createCameraFileName() {
        return createImageFileName("camera");
    }

    public static String createImageFileName(String prefix) {
        // One timestamp feeds both the formatted date part and the millisecond suffix, so the two
        // parts of the name always agree.
        final long timestamp = DateUtils.currentTimeMillis();
        final String datePart = DateUtils.formatMillis(timestamp, "yyyyMMdd_HHmmss");
        // An empty prefix falls back to IMAGE_FILE_PREFIX.
        return buildImageFileName(TextUtils.isEmpty(prefix) ? IMAGE_FILE_PREFIX : prefix,
                datePart, timestamp);
    }

    public static String buildFileName(final String packageSegment, final String prefix,
                                       final String datePart, final long timestamp, final String extension) {
        // Layout: segment, then '_prefix' and '_datePart' when present, then '_timestamp' and the
        // extension. Example: segment 'bcd', prefix 'camera', empty date part and timestamp 1000
        // give 'bcd_camera_1000.jpg'.
        final StringBuilder stringBuilder = new StringBuilder(TextUtils.isEmpty(packageSegment) ?
                getPackageSegment(Utils.getContext().getPackageName()) : packageSegment);
        if (!TextUtils.isEmpty(prefix)) {
            stringBuilder.append('_').append(prefix);
        }
        if (!TextUtils.isEmpty(datePart)) {
            stringBuilder.append('_').append(datePart);
        }
        // A timestamp of 0 or less is replaced by the current time, and an empty extension by
        // 'jpg'.
        stringBuilder.append('_').append(timestamp <= 0 ? DateUtils.currentTimeMillis() : timestamp)
                .append('.').append(TextUtils.isEmpty(extension) ? "jpg" : extension);
        return stringBuilder.toString();
    }

    public static String getPackageSegment(final String packageName) {
        // Picks the second dot-separated part of the package name. Traces: 'a.bcd.e' and 'a.bcd'
        // both give 'bcd', while 'abc', '.a', 'a.' and 'a..b' all give 'APP'.
        final int firstDotIndex = packageName.indexOf('.');
        if (firstDotIndex > 0) {
            final int nextDotIndex = packageName.indexOf('.', firstDotIndex + 1);
            if (nextDotIndex > firstDotIndex + 1) {
                return packageName.substring(firstDotIndex + 1, nextDotIndex);
            }
            // With no second dot, everything after the first dot is used, provided it is not
            // empty.
            if (nextDotIndex != firstDotIndex + 1 && packageName.length() > firstDotIndex + 1) {
                return packageName.substring(firstDotIndex + 1);
            }
        }
        return "APP";
    }

    public static String saveBitmapWithDefaultName(Context context, Bitmap bitmap) {
        // No prefix and no file name, so 'viewer' and the current time name the image, and no
        // toast is shown.
        return saveBitmapWithPrefix(context, bitmap, null);
    }

    public static String saveBitmapWithPrefix(Context context, Bitmap bitmap, String prefix) {
        // Goes through saveBitmapAndScan with no file name and notification off; returns the
        // resolved absolute path or null.
        return saveBitmapAndScan(context, bitmap, prefix, null, false);
    }

    /**
     * 图片保存到相册指定目录
     *
     * @param context 上下文
     * @param src 图片
     * @param prefix 前缀
     * @param fileName 文件名，不为空时从中解析日期
     * @return 保存后图片的uri
     */
    public static Uri saveBitmapToGallery(final Context context, final Bitmap src,
                                          final String prefix, final String fileName) {
        // A null image or context gives null before any MediaStore row is created.
        if (src == null || context == null) {
            return null;
        }

        final ContentResolver contentResolver;
        ContentValues contentValues;
        Uri imageUri;
        String localFilePath;
        OutputStream os = null;
        try {
            // With a file name, its date and UTC offset are parsed by buildFilePathFromDate with
            // no given timestamp and only the last path element is kept; without one, the current
            // time names the image.
            final String targetName = TextUtils.isEmpty(fileName) ?
                    createImageFileName(prefix) : new File(buildFilePathFromDate(prefix, fileName, 0)).getName();
            contentResolver = context.getApplicationContext().getContentResolver();
            contentValues = new ContentValues(1);
            // On scoped storage the provider places the file from the relative path and display
            // name, so no absolute path is set.
            if (AppDirUtils.isScopedStorage()) {
                contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, targetName);
                contentValues.put(MediaStore.Images.Media.TITLE, targetName);
                contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, MEDIA_ALBUM_PATH);
            } else {
                // Otherwise the row carries an absolute path under the public album directory in
                // the DATA column.
                localFilePath = new File(AppDirUtils.getExternalPublicDir(MEDIA_ALBUM_PATH),
                        targetName).getAbsolutePath();
                contentValues.put(MediaStore.Images.Media.DATA, localFilePath);
            }

            // insert can return null, in which case nothing is written and the method returns
            // null.
            imageUri = contentResolver.insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            if (imageUri != null) {
                os = contentResolver.openOutputStream(imageUri);
                if (os != null) {
                    // The image is always stored as JPEG at quality 100; returning inside the try
                    // still runs the finally block, which closes the stream.
                    src.compress(Bitmap.CompressFormat.JPEG, 100, os);
                    return imageUri;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CloseUtils.closeIO(os);
        }
        return null;
    }

    public static Uri uriFromMediaId(final long mediaId) {
        // Builds the content uri of a row in the external images table from its numeric id.
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaId);
    }

    /**
     * 保存图片到相册并通知扫描
     *
     * @param context  上下文
     * @param src      图片
     * @param prefix   前缀
     * @param fileName 文件名
     * @param isNotify 是否提示保存路径
     * @return 图片保存后的路径
     */
    public static String saveBitmapAndScan(final Context context, Bitmap src,
                                           String prefix, String fileName, boolean isNotify) {
        // A failed save gives a null uri, which getRealPathFromUri turns into a null path, so no
        // scan starts and null is returned.
        final Uri uri = saveBitmapToGallery(context, src, prefix, fileName);
        final String absPath = getRealPathFromUri(context.getApplicationContext(), uri);
        // The scan runs asynchronously; the toast and log happen in its callback, possibly after
        // this method has already returned the path.
        if (!TextUtils.isEmpty(absPath)) {
            //通知系统相册刷新
            MediaScannerConnection.scanFile(context.getApplicationContext(),
                    new String[]{absPath}, null, (path, uri1) -> {
                        if (isNotify) {
                            ToastUtils.showLong(context.getString(R.string.common_save_image_path2, path));
                        }
                        Log.d("图片已保存至相册 -->", path);
                    });
        }
        return absPath;
    }

    /**
     * 保存WebView的完整截图到相册
     *
     * @param webView 视图
     * @param fileName 文件名（未使用）
     * @return 是否保存成功
     */
    public static boolean saveWebViewSnapshot(final WebView webView, String fileName) {
        Bitmap bmp = null;
        try {
            //这样可以保存整个改变的图片，而不会被手机屏幕尺寸限制
            final float height = webView.getScale() * webView.getContentHeight();
            // RGB_565 halves memory against ARGB_8888 but has no alpha; a zero width or height
            // makes createBitmap throw, which the catch turns into false.
            bmp = Bitmap.createBitmap(webView.getWidth(), (int) (height), Bitmap.Config.RGB_565);
            webView.draw(new Canvas(bmp));

            // Success means saveBitmapWithPrefix returned a non-empty path; it compresses
            // synchronously, so the bitmap is no longer needed afterwards.
            if (bmp != null && !TextUtils.isEmpty(saveBitmapWithPrefix(Utils.getContext(), bmp, "webview"))) {
                return true;
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            // The snapshot is recycled on every way out of the method, including after an
            // exception.
            if (bmp != null) {
                bmp.recycle();
            }
        }
        return false;
    }

    /**
     * 从路径或uri加载图片，按最大宽高采样并按Exif方向旋转
     *
     * @param path      文件路径或uri
     * @param maxWidth  最大宽
     * @param maxHeight 最大高
     * @param format    格式，为空时按mime类型判断
     * @return bitmap
     */
    public static Bitmap getBitmap(String path, int maxWidth, int maxHeight, Bitmap.CompressFormat format) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Accepts paths and uris alike: 'content' uris go through the content resolver, 'file'
        // uris are reduced to their path, and anything else is used as a file path as given.
        Uri uri = Uri.parse(path);
        String scheme = uri.getScheme();
        boolean isContent;
        if ("content".equalsIgnoreCase(scheme)) {
            isContent = true;
        } else {
            if ("file".equalsIgnoreCase(scheme)) {
                path = uri.getPath();
            }
            isContent = false;
        }
        if (isContent) {
            ParcelFileDescriptor descriptor = null;
            try {
                // First pass reads bounds only, filling outWidth, outHeight and outMimeType
                // without pixel memory; a provider error or missing descriptor returns null at
                // once.
                descriptor = Utils.getContext().getContentResolver().openFileDescriptor(uri, "r");
                BitmapFactory.decodeFileDescriptor(descriptor.getFileDescriptor(), null, options);
            } catch (Exception e) {
                return null;
            } finally {
                // The descriptor is closed after each pass and opened afresh for the second, so
                // both passes start from the beginning of the data.
                CloseUtils.closeIO(descriptor);
            }
        } else {
            BitmapFactory.decodeFile(path, options);
        }
        // The sample size must be set, and inJustDecodeBounds cleared, before the second pass, or
        // it too would return no pixels.
        options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;
        if (format == null) {
            format = (!TextUtils.isEmpty(options.outMimeType)
                    && TextUtils.equals(options.outMimeType.toLowerCase(), "image/png"))
                    ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        }
        // Requests 32-bit pixels so decoded images keep their alpha channel.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap;
        if (isContent) {
            ParcelFileDescriptor descriptor = null;
            try {
                descriptor = Utils.getContext().getContentResolver().openFileDescriptor(uri, "r");
                bitmap = BitmapFactory.decodeFileDescriptor(descriptor.getFileDescriptor(), null, options);
            } catch (Exception e) {
                return null;
            } finally {
                CloseUtils.closeIO(descriptor);
            }
        } else {
            bitmap = BitmapFactory.decodeFile(path, options);
        }
        // A missing file or data the decoder cannot read returns null here.
        if (bitmap == null) {
            return null;
        }
        // Exif orientation is read from a fresh stream for uris and from the path for files; only
        // 90, 180 and 270 degree orientations cause a rotation.
        int degree = isContent ? getUriRotateDegree(uri) : getRotateDegree(path);
        if (degree != 0) {
            // The rotated copy replaces the decoded bitmap, which is not recycled here.
            return rotate(bitmap, degree);
        }
        return bitmap;
    }

    public static Bitmap getBitmap(String path, int maxWidth, int maxHeight) {
        return getBitmap(path, maxWidth, maxHeight, null);
    }

    /**
     * 按屏幕尺寸加载图片
     */
    public static Bitmap decodeBitmapToScreen(String path, Bitmap.CompressFormat format) {
        // The screen size from ScreenUtils serves as the maximum width and height for sampling.
        Point point = ScreenUtils.getScreenSize();
        return getBitmap(path, point.x, point.y, format);
    }

    public static Bitmap decodeBitmapToScreen(String path) {
        return decodeBitmapToScreen(path, null);
    }

    /**
     * 旋转图片
     *
     * @param bitmap  原图
     * @param degrees 角度
     * @param px      旋转中心x
     * @param py      旋转中心y
     * @param recycle 是否回收原图
     * @return 旋转后的图片
     */
    public static Bitmap rotate(Bitmap bitmap, int degrees, float px, float py, boolean recycle) {
        // Null or empty input gives null before any matrix work.
        if (isEmptyBitmap(bitmap)) {
            return null;
        }
        // A zero angle returns the same instance, so callers must not recycle input and output
        // separately in that case.
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees, px, py);
        // Filtering smooths rotated edges; the result is a new bitmap sized to hold the rotated
        // image.
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // The source is recycled only after the new bitmap exists, and only when asked.
        if (recycle && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return result;
    }

    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        // Passes -1 for both pivot coordinates and keeps the source.
        return rotate(bitmap, degrees, -1.0F, -1.0F, false);
    }

    public static Bitmap rotate(Bitmap bitmap, int degrees, float px, float py) {
        return rotate(bitmap, degrees, px, py, false);
    }

    public static boolean saveBitmapToFileAndRecycle(Bitmap bitmap, File file, Bitmap.CompressFormat format, boolean recycle) {
        // Writes only when the bitmap is non-empty and the file exists or can be created;
        // otherwise returns false without opening a stream.
        if (!isEmptyBitmap(bitmap) && FileUtils.createOrExistsFile(file)) {
            System.out.println(bitmap.getWidth() + ", " + bitmap.getHeight());
            BufferedOutputStream os = null;
            boolean result = false;
            try {
                os = new BufferedOutputStream(new FileOutputStream(file));
                // The result is whatever compress reports, always at quality 100.
                result = bitmap.compress(format, 100, os);
                // Recycling happens after compress has written the image and is skipped when an
                // exception aborts the write.
                if (recycle && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                CloseUtils.closeIO(os);
            }
            return result;
        }
        return false;
    }

    /**
     * 根据显示名称查询相册中的图片uri
     */
    public static Uri getImageUriByDisplayName(String displayName) {
        // Blank names skip the query and return null.
        if (!isBlankString(displayName)) {
            try {
                Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                Cursor cursor = Utils.getContext().getContentResolver()
                        .query(contentUri, new String[]{"_id"}, "_display_name=?", new String[]{displayName}, null);
                // Only the first row is used; with no sort order, duplicate display names may
                // resolve to any one of them.
                if (cursor != null && cursor.moveToFirst()) {
                    // The row's _id is appended to the images table uri to form the item's content
                    // uri.
                    Uri uri = ContentUris.withAppendedId(contentUri, cursor.getLong(0));
                    cursor.close();
                    return uri;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 从uri获取文件的绝对路径
     */
    @TargetApi(19)
    public static String getRealPathFromUri(Context context, Uri uri) {
        // A null uri gives null; every branch below returns a path or falls through to null, and
        // any exception, including a null scheme, ends in null.
        if (uri == null) {
            return null;
        }
        try {
            // Document uris carry a document id of the form 'type:value' and are handled per
            // provider authority.
            if (DocumentsContract.isDocumentUri(context, uri)) {
                if (isExternalStorageDocument(uri)) {
                    // For external storage the id looks like 'primary:DCIM/a.jpg', which becomes
                    // the storage root plus '/DCIM/a.jpg'; ids for other volumes fall through to
                    // null.
                    String[] split = DocumentsContract.getDocumentId(uri).split(":");
                    if (split[0].equalsIgnoreCase("primary")) {
                        return AppDirUtils.getExternalStorageRoot() + File.separator + split[1];
                    }
                } else {
                    if (isDownloadsDocument(uri)) {
                        String documentId = DocumentsContract.getDocumentId(uri);
                        // A 'raw:' id already holds a file path, so the prefix is stripped and the
                        // rest returned.
                        if (documentId.startsWith("raw:")) {
                            return documentId.replaceFirst("raw:", "");
                        }
                        // Otherwise the last colon-separated part must be a numeric id; it is
                        // appended to the public downloads uri and that row's _data column is
                        // read. A non-numeric id makes parseLong throw, ending in null.
                        String[] split = documentId.split(":");
                        return getDataColumn(context,
                                ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                                        Long.parseLong(split[split.length - 1])), null, null);
                    }
                    if (isMediaDocument(uri)) {
                        String[] split = DocumentsContract.getDocumentId(uri).split(":");
                        // Media ids such as 'image:42' select the images, video or audio table by
                        // type and query it by _id; an unknown type gives a null table uri.
                        String type = split[0];
                        Uri contentUri = "image".equals(type) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                                : "video".equals(type) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                                : "audio".equals(type) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : null;
                        return getDataColumn(context, contentUri, "_id=?",
                                new String[]{split[split.length - 1]});
                    }
                }
            } else {
                if (uri.getScheme().equalsIgnoreCase("content")) {
                    // For uris matched by isGooglePhotosUri the last path segment is returned as
                    // is.
                    if (isGooglePhotosUri(uri)) {
                        return uri.getLastPathSegment();
                    }
                    // Other content uris are tried as a local file first, and its path is returned
                    // only when that file exists; otherwise the provider's _data column is
                    // queried.
                    if (FileUtils.canConvertToFile(uri)) {
                        File file = FileUtils.uriToFile(context, uri);
                        if (FileUtils.isFileExists(file)) {
                            return file.getAbsolutePath();
                        }
                    }
                    return getDataColumn(context, uri, null, null);
                }
                if (uri.getScheme().equalsIgnoreCase("file")) {
                    // A 'file' uri carries its path directly; any other scheme gives null.
                    return uri.getPath();
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * 将图片文件插入相册并通知扫描
     *
     * @return 相册中图片的路径
     */
    public static String saveImageFileToGallery(Context context, String imagePath) {
        if (!TextUtils.isEmpty(imagePath) && context != null) {
            try {
                // insertImage copies the image into the media store and returns the new item's uri
                // as a string, or null; the title is the current time in milliseconds and the
                // description is empty.
                String insertedUri = MediaStore.Images.Media.insertImage(context.getContentResolver(), imagePath,
                        String.valueOf(DateUtils.currentTimeMillis()), "");
                if (!TextUtils.isEmpty(insertedUri)) {
                    // The uri is resolved back to a file path, which is scanned only when found;
                    // the path, possibly null, is returned either way.
                    String absPath = getRealPathFromUri(context, Uri.parse(insertedUri));
                    if (!TextUtils.isEmpty(absPath)) {
                        MediaScannerConnection.scanFile(context, new String[]{absPath}, null,
                                (path, uri) -> Log.d("图片已保存至相册 -->", path));
                    }
                    return absPath;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static Bitmap decodeResource(Resources resources, int resId) {
        if (resources == null) {
            return null;
        }
        return BitmapFactory.decodeResource(resources, resId);
    }

    /**
     * 保存ImageView中的图片到相册并提示
     */
    public static void saveImageViewToGallery(Context context, ImageView imageView) {
        // Only a BitmapDrawable can be saved; any other drawable, or a null context or view, does
        // nothing and shows no message.
        if (context != null && imageView != null && imageView.getDrawable() instanceof BitmapDrawable) {
            BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
            CharSequence contentDescription = imageView.getContentDescription();
            // The content description doubles as the file name from which a date and UTC offset
            // may be parsed.
            String fileName = TextUtils.isEmpty(contentDescription) ? null : contentDescription.toString();
            String absPath = saveBitmapAndScan(context, drawable.getBitmap(), IMAGE_FILE_PREFIX, fileName, false);
            if (!TextUtils.isEmpty(absPath)) {
                try {
                    // The toast shows the folder relative to the external storage root; if this
                    // throws, for example for a path with no parent, the full path is shown
                    // instead.
                    String dir = new File(absPath).getParent().replace(AppDirUtils.getExternalStorageRoot(), "");
                    ToastUtils.showLong(context.getString(R.string.common_save_image_path2, dir));
                    return;
                } catch (Exception e) {
                    ToastUtils.showLong(context.getString(R.string.common_save_image_path, absPath));
                    return;
                }
            }
            // A null path from the save shows the failure message.
            ToastUtils.showLong(context.getString(R.string.common_save_fail, context.getString(R.string.common_image)));
        }
    }

    public static Bitmap decodeResource(Resources resources, int resId, int maxWidth, int maxHeight) {
        if (resources == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Same two-pass decode as getBitmap, reading the resource twice: bounds first, then pixels
        // at the computed sample size.
        BitmapFactory.decodeResource(resources, resId, options);
        options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(resources, resId, options);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, float scaleWidth, float scaleHeight) {
        return scaleBitmapAndRecycle(bitmap, scaleWidth, scaleHeight, false);
    }

    public static Bitmap decodeFile(File file) {
        if (file == null) {
            return null;
        }
        BufferedInputStream stream = null;
        try {
            stream = new BufferedInputStream(new FileInputStream(file));
            // Decodes the whole file at full size; a missing file is logged and gives null, and
            // the stream is always closed.
            return BitmapFactory.decodeStream(stream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            CloseUtils.closeIO(stream);
        }
    }

    /**
     * 按比例缩放图片
     */
    public static Bitmap scaleBitmapAndRecycle(Bitmap bitmap, float scaleWidth, float scaleHeight, boolean recycle) {
        if (isEmptyBitmap(bitmap)) {
            return null;
        }
        Matrix matrix = new Matrix();
        // Each factor scales one axis, so 0.5 and 0.5 halve both sides; the source pixels are
        // filtered into a new bitmap.
        matrix.setScale(scaleWidth, scaleHeight);
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (recycle && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return result;
    }

    public static Bitmap decodeFile(File file, int maxWidth, int maxHeight) {
        if (file == null) {
            return null;
        }
        BufferedInputStream stream = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            stream = new BufferedInputStream(new FileInputStream(file));
            BitmapFactory.decodeStream(stream, null, options);
            options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);
            options.inJustDecodeBounds = false;
            // 读取尺寸后流已被消费，重新打开再解码
            CloseUtils.closeIO(stream);
            stream = new BufferedInputStream(new FileInputStream(file));
            // Pixels come from a second stream at the computed sample size; the finally block
            // closes it.
            return BitmapFactory.decodeStream(stream, null, options);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            CloseUtils.closeIO(stream);
        }
    }

    public static Bitmap scaleBitmapToSize(Bitmap bitmap, int newWidth, int newHeight) {
        return scaleBitmapToSizeWithRecycle(bitmap, newWidth, newHeight, false);
    }

    public static Bitmap decodeFileDescriptor(FileDescriptor fd) {
        if (fd == null) {
            return null;
        }
        // Decodes the descriptor's data at full size; closing the descriptor stays with the
        // caller.
        return BitmapFactory.decodeFileDescriptor(fd);
    }

    /**
     * 缩放图片到指定宽高
     */
    public static Bitmap scaleBitmapToSizeWithRecycle(Bitmap bitmap, int newWidth, int newHeight, boolean recycle) {
        if (isEmptyBitmap(bitmap)) {
            return null;
        }
        // Scales to exactly the given size with filtering, so the aspect ratio changes when the
        // new size does not match it.
        Bitmap result = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
        if (recycle && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return result;
    }

    public static Bitmap decodeFileDescriptor(FileDescriptor fd, int maxWidth, int maxHeight) {
        if (fd == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Both passes read from the same descriptor, which the caller keeps open and closes.
        BitmapFactory.decodeFileDescriptor(fd, null, options);
        options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFileDescriptor(fd, null, options);
    }

    /**
     * 等比缩放并居中裁剪到指定大小
     *
     * @param bitmap    原图
     * @param newHeight 目标高
     * @param newWidth  目标宽
     * @return 新图片
     */
    public static Bitmap scaleCenterCrop(Bitmap bitmap, int newHeight, int newWidth) {
        // The target height is the first size parameter and the width the second.
        int sourceWidth = bitmap.getWidth();
        int sourceHeight = bitmap.getHeight();
        float targetWidthF = newWidth;
        float sourceWidthF = sourceWidth;
        float targetHeightF = newHeight;
        float sourceHeightF = sourceHeight;
        // The larger scale factor makes the scaled image cover the whole target. Example: 400x200
        // into 100x100 gives max(0.25, 0.5) = 0.5, so it is drawn at 200x100 with left = -50, and
        // 50 pixels on each side fall outside the canvas.
        float scale = Math.max(targetWidthF / sourceWidthF, targetHeightF / sourceHeightF);
        float scaledWidth = sourceWidthF * scale;
        float scaledHeight = scale * sourceHeightF;
        float left = (targetWidthF - scaledWidth) / 2.0F;
        float top = (targetHeightF - scaledHeight) / 2.0F;
        RectF targetRect = new RectF(left, top, scaledWidth + left, scaledHeight + top);
        // The output has exactly the target size and the source's pixel config; the source is
        // never recycled.
        Bitmap result = Bitmap.createBitmap(newWidth, newHeight, bitmap.getConfig());
        new Canvas(result).drawBitmap(bitmap, null, targetRect, null);
        return result;
    }

    public static Bitmap decodeStream(InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }
        // Decodes at full size and leaves the stream open for the caller.
        return BitmapFactory.decodeStream(inputStream);
    }

    public static Bitmap decodeStream(InputStream inputStream, int maxWidth, int maxHeight) {
        if (inputStream == null) {
            return null;
        }
        // The stream is read once into memory so that both decode passes see the whole image.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[1024];
            int n;
            // Memory use grows with the encoded size of the stream; the stream itself is not
            // closed here.
            while ((n = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        byte[] data = out.toByteArray();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        // Sample size comes from the bounds pass, then the second pass decodes the same bytes.
        options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    public static Bitmap toAlpha(Bitmap bitmap) {
        return toAlpha(bitmap, Boolean.FALSE);
    }

    /**
     * 从路径或uri加载图片
     */
    public static Bitmap decodeFile(String path) {
        if (isBlankString(path)) {
            return null;
        }
        Uri uri = Uri.parse(path);
        String scheme = uri.getScheme();
        boolean isContent;
        // Same scheme handling as getBitmap, but decodes at full size with no sampling and no Exif
        // rotation.
        if ("content".equalsIgnoreCase(scheme)) {
            isContent = true;
        } else {
            if ("file".equalsIgnoreCase(scheme)) {
                path = uri.getPath();
            }
            isContent = false;
        }
        if (isContent) {
            ParcelFileDescriptor descriptor = null;
            try {
                descriptor = Utils.getContext().getContentResolver().openFileDescriptor(uri, "r");
                return BitmapFactory.decodeFileDescriptor(descriptor.getFileDescriptor());
            } catch (Exception e) {
                return null;
            } finally {
                // The descriptor is closed after decoding; the returned bitmap does not depend on
                // it.
                CloseUtils.closeIO(descriptor);
            }
        }
        return BitmapFactory.decodeFile(path);
    }

    /**
     * 提取图片的透明通道
     */
    public static Bitmap toAlpha(Bitmap bitmap, Boolean recycle) {
        if (isEmptyBitmap(bitmap)) {
            return null;
        }
        // extractAlpha produces a new bitmap holding only each pixel's alpha value.
        Bitmap result = bitmap.extractAlpha();
        // The Boolean is unboxed here, so a null flag throws NullPointerException.
        if (recycle && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return result;
    }

    public static Bitmap decodeFile(String path, int maxWidth, int maxHeight) {
        if (isBlankString(path)) {
            return null;
        }
        // Delegates to getBitmap, so paths and uris are both sampled to the limits and rotated by
        // Exif.
        return getBitmap(path, maxWidth, maxHeight);
    }

    /**
     * 把View绘制为bitmap，无背景时填充白色
     */
    public static Bitmap viewToBitmap(View view) {
        if (view == null) {
            return null;
        }
        // A view not yet laid out reports 0, so its layout params are tried; MATCH_PARENT and
        // WRAP_CONTENT are negative there and, like a zero size, make the method return null.
        int width = view.getWidth();
        if (width <= 0) {
            width = view.getLayoutParams().width;
            if (width <= 0) {
                return null;
            }
        }
        int height = view.getHeight();
        if (height <= 0) {
            height = view.getLayoutParams().height;
            if (height <= 0) {
                return null;
            }
        }
        // The bitmap is ARGB_8888 at the view's size and belongs to the caller.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable background = view.getBackground();
        if (background != null) {
            background.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return bitmap;
    }

    public static Bitmap decodeBytes(byte[] bytes, int offset) {
        // An empty array returns null; offset must lie within the array, since the decoded length
        // is bytes.length - offset, so 10 bytes at offset 2 decode 8 bytes.
        if (bytes.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(bytes, offset, bytes.length - offset);
    }

    public static Bitmap decodeBytes(byte[] bytes, int offset, int maxWidth, int maxHeight) {
        if (bytes.length == 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Both passes decode the bytes from offset to the end of the array.
        BitmapFactory.decodeByteArray(bytes, offset, bytes.length - offset, options);
        options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(bytes, offset, bytes.length - offset, options);
    }

    /**
     * NV21数据转换为bitmap
     */
    public static Bitmap nv21ToBitmap(byte[] data, int width, int height) {
        // The data must be an NV21 frame of exactly width by height pixels.
        YuvImage image = new YuvImage(data, ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream stream = new ByteArrayOutputStream(data.length);
        // The frame is encoded as a quality 100 JPEG and decoded again, giving an ordinary bitmap
        // at the cost of one JPEG round trip; a failed encode returns null.
        if (!image.compressToJpeg(new Rect(0, 0, width, height), 100, stream)) {
            return null;
        }
        byte[] jpegBytes = stream.toByteArray();
        return BitmapFactory.decodeByteArray(jpegBytes, 0, jpegBytes.length);
    }

    /**
     * 查询uri对应的_data列
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        // Reads the _data column of the first matching row, which holds a file path on providers
        // that expose it.
        final String column = "_data";
        final String[] projection = {column};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws when the column is absent, which the catch turns
                // into null; the cursor is closed in every case.
                return cursor.getString(cursor.getColumnIndexOrThrow(projection[0]));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 读取Exif中的旋转角度
     */
    public static int getRotateDegree(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return 0;
        }
        try {
            // A missing or unreadable file is logged and treated as unrotated.
            return getRotateDegree(new ExifInterface(filePath));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    private static int getRotateDegree(ExifInterface exif) {
        // A missing orientation tag defaults to normal.
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);
        if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        }
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        }
        if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        // Mirrored and transposed orientations also map to 0, so only pure rotations are undone.
        return 0;
    }

    private static int getUriRotateDegree(Uri uri) {
        InputStream in = null;
        try {
            in = Utils.getContext().getContentResolver().openInputStream(uri);
            // A provider that returns no stream means no rotation.
            if (in == null) {
                return 0;
            }
            // Exif is read from this method's own stream, separate from the one used to decode
            // pixels.
            return getRotateDegree(new ExifInterface(in));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CloseUtils.closeIO(in);
        }
        return 0;
    }

    public static Bitmap cropBitmap(Bitmap bitmap, int x, int y, int width, int height) {
        return cropBitmap(bitmap, x, y, width, height, false);
    }

    /**
     * 裁剪图片
     */
    public static Bitmap cropBitmap(Bitmap bitmap, int x, int y, int width, int height, boolean recycle) {
        if (isEmptyBitmap(bitmap)) {
            return null;
        }
        // The rectangle must lie inside the source; createBitmap throws IllegalArgumentException
        // otherwise, and nothing here catches it.
        Bitmap result = Bitmap.createBitmap(bitmap, x, y, width, height);
        if (recycle && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return result;
    }

    public static boolean isDownloadsDocument(Uri uri) {
        // A uri without an authority makes getAuthority return null and this comparison throw;
        // getRealPathFromUri calls these checks inside its try.
        return uri.getAuthority().equals("com.android.providers.downloads.documents");
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        return uri.getAuthority().equals("com.android.externalstorage.documents");
    }

    public static boolean isGooglePhotosUri(Uri uri) {
        return uri.getAuthority().equals("com.google.android.apps.photos.content");
    }

    public static boolean isMediaDocument(Uri uri) {
        return uri.getAuthority().equals("com.android.providers.media.documents");
    }

    public static Bitmap compressBySampleSize(Bitmap bitmap, int sampleSize) {
        return compressBySampleSize(bitmap, sampleSize, false);
    }

    /**
     * 按采样率压缩图片
     */
    public static Bitmap compressBySampleSize(Bitmap bitmap, int sampleSize, boolean recycle) {
        if (isEmptyBitmap(bitmap)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 2 returns half the width and half the height, about a quarter of the
        // pixels.
        options.inSampleSize = sampleSize;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The image is JPEG-encoded at quality 100 and decoded again at the sample size, so any
        // transparency is lost in the round trip.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] bytes = stream.toByteArray();
        // The source can be recycled here because its encoded bytes are already in memory.
        if (recycle && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    public static Bitmap scaleByRatio(Bitmap bitmap, float scaleWidth, float scaleHeight) {
        // The scaleByRatio and scaleToSize overloads forward to the recycle-aware scalers, keeping
        // the source unless a recycle flag is passed.
        return scaleBitmapAndRecycle(bitmap, scaleWidth, scaleHeight, false);
    }

    public static Bitmap scaleByRatio(Bitmap bitmap, float scaleWidth, float scaleHeight, boolean recycle) {
        return scaleBitmapAndRecycle(bitmap, scaleWidth, scaleHeight, recycle);
    }

    public static Bitmap scaleToSize(Bitmap bitmap, int newWidth, int newHeight) {
        return scaleBitmapToSizeWithRecycle(bitmap, newWidth, newHeight, false);
    }

    public static Bitmap scaleToSize(Bitmap bitmap, int newWidth, int newHeight, boolean recycle) {
        return scaleBitmapToSizeWithRecycle(bitmap, newWidth, newHeight, recycle);
    }
}
