package com.calneno.common.tool.image;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.calneno.common.util.AppDirUtils;
import com.calneno.common.util.image.ImageInfo;
import com.calneno.common.util.image.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * <p>
 * 压缩图片运行代码，用于多线程压缩图片，每一张图片对应一个任务单独运行此代码
 */
public class ImageCompressRunnable implements Runnable {

    public final Context                        context;
    public final CountDownLatch                 latch;
    public final ArrayList<? extends ImageInfo> images;
    public final int                            index;

    public ImageCompressRunnable(Context context, CountDownLatch latch,
            ArrayList<? extends ImageInfo> images,
            int index) {
        this.context = context;
        this.latch = latch;
        this.images = images;
        this.index = index;
    }

    @Override
    public void run() {
        try {
            // While the shared pool is shut down the image is skipped, but the latch is still
            // counted down.
            if (!ImageCompressExecutor.getInstance().isShutdown()) {
                ImageInfo imageInfo = images.get(index);
                String srcPath = imageInfo.getSrcPath();
                if (TextUtils.isEmpty(srcPath)) {
                    // An empty source leaves destPath unset on this ImageInfo.
                    return;
                }
                final Uri uri = Uri.parse(srcPath);
                String scheme = uri.getScheme();
                File file = null;
                // content:// 地址没有本地文件可检查
                if (!ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(scheme)) {
                    if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(scheme)) {
                        srcPath = uri.getPath();
                    }
                    file = new File(srcPath);
                    if (!file.exists()) {
                        // A missing local file is skipped quietly, with no destPath set.
                        return;
                    }
                }
                CompressOptions options = imageInfo.getCompressOptions();
                File appDir = new File(AppDirUtils.getAppDir()
                        + AppDirUtils.COMPRESS_IMAGE_DIR);
                if (!appDir.exists()) {
                    // mkdir creates only the last directory level, so the app directory itself
                    // must already exist.
                    appDir.mkdir();
                }
                // The output name comes from the ImageInfo, so two images with the same name write
                // to the same file.
                File outFile = new File(appDir, imageInfo.getName());
                String outputPath = outFile.getAbsolutePath();
                Bitmap.CompressFormat format = options.getFormat();
                // Without an explicit format, a ".png" source stays PNG and everything else
                // becomes JPEG.
                if (format == null) {
                    if (ImageUtils.isPngPath(srcPath)) {
                        format = Bitmap.CompressFormat.PNG;
                    } else {
                        format = Bitmap.CompressFormat.JPEG;
                    }
                }
                Bitmap decodeBitmap = ImageUtils.getBitmap(srcPath,
                        options.getWidth(), options.getHeight(),
                        format);
                int quality = options.getQuality();
                Bitmap compressImage;
                if (quality == 0) {
                    compressImage = ImageUtils.compressToSizeAndSave(decodeBitmap, outputPath,
                            format,
                            file == null?
                                    options.getMaxBytes() : Math.min(options.getMaxBytes(), file.length()), 60,
                            true, imageInfo.isNeedBitmap(), imageInfo);
                } else {
                    compressImage = ImageUtils.compressAndSave(decodeBitmap, outputPath, format, quality, true,
                            imageInfo.isNeedBitmap(), imageInfo);
                }
                // When the caller asked for no bitmap, the result is recycled here to free its
                // memory at once.
                if (compressImage != null && !compressImage.isRecycled()
                        && !imageInfo.isNeedBitmap()) {
                    compressImage.recycle();
                }
                // Set whenever this point is reached, even if the compression call returned null.
                imageInfo.setDestPath(outputPath);
            }
        } catch (Throwable throwable) {
            // Any failure is swallowed. The image keeps no destPath and the batch continues.
            throwable.printStackTrace();
        } finally {
            latch.countDown();
        }
    }
}
