/*
 * Static helpers for the video editor: they resize bitmaps, decode them sampled down from files,
 * and build time-stamped output paths and cache folders under a videoCache folder on external
 * storage. They also read a video's width and height and write a sample-frame thumbnail on a
 * worker thread. decodeSampledBitmap relies on calculateInSampleSize, and every path helper
 * creates its folder before returning. saveThumbnailAsync runs on the shared ThreadPoolManager
 * pool and reports back on the main thread through VideoThumbResultListener.
 */
package com.calneno.shortvideo.editor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.text.TextUtils;

import com.tencent.ugc.TXVideoInfoReader;
import com.calneno.shortvideo.base.BaseApp;
import com.calneno.shortvideo.helper.ThreadPoolManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 编辑段落需要的工具类
 */
public class TCEditerUtil {

    /**
     * 缩放图片
     *
     * @param sourceBitmap 待缩放的bitmap
     * @param width        缩放后目标宽度
     * @param height       缩放后目标高度
     * @return 缩放后的bitmap
     */
    public static Bitmap scaleBitmap(Bitmap sourceBitmap, int width, int height) {
        int bmpWidth = sourceBitmap.getWidth();
        int bmpHeight = sourceBitmap.getHeight();

        // Width and height are scaled independently, so the result takes the requested size and
        // the aspect ratio can change. For example, a 200x100 source scaled to 100x100 gives
        // factors 0.5 and 1.0.
        float scaleWidth = (float) width / bmpWidth;
        float scaleHeight = (float) height / bmpHeight;

        Matrix matrix = new Matrix();

        matrix.postScale(scaleWidth, scaleHeight);

        // The final true turns on filtering while resampling, which gives smoother output than
        // nearest-pixel scaling.
        Bitmap resizeBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, bmpWidth, bmpHeight, matrix, true);
        return resizeBitmap;
    }

    /**
     * 对图片进行压缩
     *
     * @param imagePath 图片路径
     * @param reqWidth  目标宽度
     * @param reqHeight 目标高度
     * @return 压缩后的bitmap
     */
    public static Bitmap decodeSampledBitmap(String imagePath,
                                             int reqWidth, int reqHeight) {
        // The first pass only reads the image dimensions into opt without allocating pixels. The
        // second pass decodes for real with the sample size derived from them, and returns null if
        // the file cannot be decoded.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, opt);
        opt.inSampleSize = calculateInSampleSize(opt, reqWidth, reqHeight);
        opt.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(imagePath, opt);
    }

    /**
     * 计算图片的压缩比率
     */
    public static int calculateInSampleSize(BitmapFactory.Options opt,
                                            int reqWidth, int reqHeight) {
        int sampleSize = 1;
        final int heigh = opt.outHeight;
        final int width = opt.outWidth;
        // Shrinks only when the image exceeds the request in either dimension; otherwise 1 keeps
        // full size. Each ratio is rounded and the smaller one is kept, so the lesser shrink wins.
        // For example, a 4000x3000 image requested at 1000x1000 gives width ratio 4 and height
        // ratio 3, so the sample size is 3.
        if (heigh > reqHeight || width > reqWidth) {
            int heighRadiao = Math.round((float) heigh / (float) reqHeight);
            int widthRadiao = Math.round((float) width / (float) reqWidth);

            sampleSize = heighRadiao < widthRadiao ? heighRadiao : widthRadiao;
        }
        return sampleSize;
    }

    /**
     * 获取 video 临时文件的路径
     */
    public static String getTempVideoPath() {
        // Creates the ttVideoTmp cache folder if it is missing before building the file path
        // inside it.
        String cacheVideoPath = Environment.getExternalStorageDirectory() + File.separator
                + "videoCache" + File.separator + "ttVideoTmp";
        File file = new File(cacheVideoPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The current time is cut to whole seconds before formatting, so names have one-second
        // resolution and two calls within the same second return the same path.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(Long.valueOf(String.valueOf(System.currentTimeMillis() / 1000) + "000")));
        String imageFileName = String.format("TTVideo_%s.mp4", timeStamp);
        String picPath = file + "/" + imageFileName;
        return picPath;
    }

    /**
     * 获取 video 的宽高
     */
    public static int[] getVideoSize(String mVideoPath) {
        int[] ints = new int[2];
        // An empty or null path, missing metadata, an unparsable value or a retriever failure all
        // give {0, 0}. Index 0 holds the width and index 1 the height.
        if (TextUtils.isEmpty(mVideoPath)){
            return ints;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(mVideoPath);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if (width != null && height != null) {
                ints[0] = Integer.parseInt(width);
                ints[1] = Integer.parseInt(height);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            // The retriever is released on every path, including after an exception, and a failing
            // release is only logged.
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ints;
    }

    /**
     * 获取文件名（不包含拓展名）
     *
     * @param mVideoPath 文件路径
     */
    public static String getFileNameWithoutExtension(String mVideoPath) {
        // Returns an empty string when the file does not exist. Otherwise it drops the directory
        // and everything from the last dot, so /a/clip.v1.mp4 gives clip.v1, and a name without a
        // dot comes back unchanged.
        File phoneFile = new File(mVideoPath);
        if (!phoneFile.exists()) return "";
        mVideoPath = phoneFile.getName();
        if (mVideoPath.lastIndexOf(".") != -1) {
            mVideoPath = mVideoPath.substring(0, mVideoPath.lastIndexOf("."));
        }
        return mVideoPath;
    }

    /**
     * Builds the ttVideoMusic folder path under videoCache, creates the folder if it is missing,
     * and returns the path without a trailing separator.
     */
    public static String getMusicDir() {
        StringBuilder musicDir = new StringBuilder();
        musicDir.append(Environment.getExternalStorageDirectory());
        musicDir.append("/videoCache");
        musicDir.append(File.separator);
        musicDir.append("ttVideoMusic");
        File file = new File(musicDir.toString());
        if (!file.exists()) {
            file.mkdirs();
        }
        return musicDir.toString();
    }

    /**
     * Works like getMusicDir, but for the nested ttVideoRecord/ttVideoPart folder.
     */
    public static String getRecordPartDir() {
        StringBuilder musicDir = new StringBuilder();
        musicDir.append(Environment.getExternalStorageDirectory());
        musicDir.append("/videoCache");
        musicDir.append(File.separator);
        musicDir.append("ttVideoRecord");
        musicDir.append(File.separator);
        musicDir.append("ttVideoPart");
        File file = new File(musicDir.toString());
        if (!file.exists()) {
            file.mkdirs();
        }
        return musicDir.toString();
    }

    /**
     * Works like getTempVideoPath, with the same one-second naming, but places the file in the
     * ttVideoRecord folder.
     */
    public static String getRecordVideoPath() {
        String cacheVideoPath = Environment.getExternalStorageDirectory() + File.separator
                + "videoCache" + File.separator + "ttVideoRecord";
        File file = new File(cacheVideoPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(Long.valueOf(String.valueOf(System.currentTimeMillis() / 1000) + "000")));
        String imageFileName = String.format("TTVideo_%s.mp4", timeStamp);
        String picPath = file + "/" + imageFileName;
        return picPath;
    }

    /**
     * 生成视频路径的缩略图
     * @param videoPath         视频路径
     * @param listener          成功之后的回调
     */
    public static void saveThumbnailAsync(final String videoPath, final VideoThumbResultListener listener) {
        // The work runs on the shared pool, so this method returns at once. Nothing is reported
        // when the video file is missing or the reader returns no bitmap.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                File videoFile = new File(videoPath);
                if (!videoFile.exists()) {
                    return;
                }
                Bitmap bitmap = TXVideoInfoReader.getInstance().getSampleImage(0, videoPath);
                if (bitmap != null) {
                    String fileName = videoFile.getName();

                    if (fileName.lastIndexOf(".") != -1) {
                        fileName = fileName.substring(0, fileName.lastIndexOf("."));
                    }

                    File thumbnailDir = new File(Environment.getExternalStorageDirectory() + File.separator + "videoCache" + File.separator + "ttVideoTmp");
                    if (!thumbnailDir.exists()) {
                        thumbnailDir.mkdirs();
                    }

                    // The thumbnail reuses the video name without its extension, so clip.mp4
                    // becomes clip_thumbnail.png in ttVideoTmp, and an earlier thumbnail with the
                    // same name is overwritten.
                    fileName += "_thumbnail.png";
                    final File thumbnailFile = new File(thumbnailDir, fileName);
                    try {
                        FileOutputStream out = new FileOutputStream(thumbnailFile);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.flush();
                        out.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Write errors are only logged, so the listener is still called with the path
                    // even if no file was written. The callback is posted to the main thread.
                    if (listener != null) {
                        BaseApp.postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onThumbnailSaved(thumbnailFile.getAbsolutePath());
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Receives the absolute thumbnail path on the main thread.
     */
    public interface VideoThumbResultListener {
        void onThumbnailSaved(String filePath);
    }
}
