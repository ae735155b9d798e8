package com.zentaFen.feature.orderphoto.video;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.view.Surface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import org.apache.cordova.LOG;

/**
 * Prepares an album video for upload on a background thread. Without compression and without a
 * watermark the file is copied as it is; otherwise the video track is decoded and encoded again
 * through VideoEncoder (at most 720x1280 when compressing, with the watermark address drawn in) and
 * the audio track is copied. The listener is called on that thread.
 */
public class VideoCompressor {
    private static final String TAG = "VideoCompressor";
    private static final int MAX_SHORT_SIDE = 720;
    private static final int MAX_LONG_SIDE = 1280;
    private static final long TIMEOUT_US = 10_000;

    public interface CompressListener {
        void onStart();

        void onSuccess(String resultPath);

        void onFailure(String error);
    }

    private final Context context;
    private String watermarkAddress;
    private volatile boolean released;
    private Thread worker;

    public VideoCompressor(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setWatermarkAddress(String watermarkAddress) {
        this.watermarkAddress = watermarkAddress;
    }

    /** skipCompress keeps the source size; the work stops early after release(). */
    public void compress(final Uri source, final String outputPath, final boolean skipCompress, final CompressListener listener) {
        final String watermark = watermarkAddress;
        worker = new Thread(() -> {
            listener.onStart();
            try {
                if (skipCompress && TextUtils.isEmpty(watermark)) {
                    copy(source, outputPath);
                } else {
                    transcode(source, outputPath, !skipCompress, watermark);
                }
                if (released) {
                    new File(outputPath).delete();
                    listener.onFailure("released");
                    return;
                }
                listener.onSuccess(outputPath);
            } catch (Exception e) {
                LOG.e(TAG, "video processing failed", e);
                new File(outputPath).delete();
                listener.onFailure(e.getMessage() == null ? e.toString() : e.getMessage());
            }
        }, "VideoCompressor");
        worker.start();
    }

    public void release() {
        released = true;
    }

    /** The duration in milliseconds, 0 when it cannot be read. */
    public static long getVideoDuration(Context context, Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return TextUtils.isEmpty(value) ? 0L : Long.parseLong(value);
        } catch (Exception e) {
            LOG.e(TAG, "read duration failed", e);
            return 0L;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** The size in bytes, 0 when it cannot be read. */
    public static long getFileSize(Context context, Uri uri) {
        if (uri == null) {
            return 0L;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || TextUtils.isEmpty(uri.getScheme())) {
            return new File(uri.getPath()).length();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.SIZE}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getLong(0);
            }
        } catch (Exception e) {
            LOG.e(TAG, "read size failed", e);
        }
        return 0L;
    }

    private void copy(Uri source, String outputPath) throws Exception {
        try (InputStream in = context.getContentResolver().openInputStream(source);
             OutputStream out = new FileOutputStream(outputPath)) {
            if (in == null) {
                throw new IllegalStateException("cannot open " + source);
            }
            byte[] buffer = new byte[64 * 1024];
            int read;
            while (!released && (read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    private void transcode(Uri source, String outputPath, boolean scaleDown, String watermark) throws Exception {
        MediaExtractor extractor = new MediaExtractor();
        MediaExtractor audioExtractor = new MediaExtractor();
        HandlerThread frameThread = new HandlerThread("VideoCompressorFrames");
        MediaCodec decoder = null;
        VideoEncoder encoder = null;
        SurfaceTexture texture = null;
        Surface decodeSurface = null;
        CameraSurfaceRenderer renderer = null;
        try (FileOutputStream out = new FileOutputStream(outputPath)) {
            extractor.setDataSource(context, source, null);
            int videoTrack = findTrack(extractor, "video/");
            if (videoTrack < 0) {
                throw new IllegalStateException("no video track");
            }
            MediaFormat inputFormat = extractor.getTrackFormat(videoTrack);
            int rotation = inputFormat.containsKey(MediaFormat.KEY_ROTATION) ? inputFormat.getInteger(MediaFormat.KEY_ROTATION) : 0;
            int[] size = outputSize(inputFormat.getInteger(MediaFormat.KEY_WIDTH), inputFormat.getInteger(MediaFormat.KEY_HEIGHT), scaleDown);

            encoder = new VideoEncoder(context, size[0], size[1], out.getFD(), null, rotation);
            encoder.setLocation(watermark);
            audioExtractor.setDataSource(context, source, null);
            int audioTrack = findTrack(audioExtractor, "audio/");
            if (audioTrack >= 0) {
                audioExtractor.selectTrack(audioTrack);
                encoder.addPassthroughTrack(audioExtractor.getTrackFormat(audioTrack));
            }
            renderer = new CameraSurfaceRenderer();
            renderer.init();
            texture = new SurfaceTexture(renderer.getTextureId());
            final Object frameLock = new Object();
            final boolean[] frameReady = {false};
            frameThread.start();
            texture.setOnFrameAvailableListener(st -> {
                synchronized (frameLock) {
                    frameReady[0] = true;
                    frameLock.notifyAll();
                }
            }, new Handler(frameThread.getLooper()));
            decodeSurface = new Surface(texture);
            encoder.setSurfaceTexture(texture);

            extractor.selectTrack(videoTrack);
            decoder = MediaCodec.createDecoderByType(inputFormat.getString(MediaFormat.KEY_MIME));
            decoder.configure(inputFormat, decodeSurface, null, 0);
            decoder.start();

            float[] identity = new float[16];
            android.opengl.Matrix.setIdentityM(identity, 0);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            while (!released) {
                if (!inputDone) {
                    int inIndex = decoder.dequeueInputBuffer(TIMEOUT_US);
                    if (inIndex >= 0) {
                        ByteBuffer buffer = decoder.getInputBuffer(inIndex);
                        int sampleSize = buffer == null ? -1 : extractor.readSampleData(buffer, 0);
                        if (sampleSize < 0) {
                            decoder.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            decoder.queueInputBuffer(inIndex, 0, sampleSize, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                int outIndex = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
                if (outIndex >= 0) {
                    boolean render = info.size > 0;
                    decoder.releaseOutputBuffer(outIndex, render);
                    if (render) {
                        synchronized (frameLock) {
                            long deadline = System.currentTimeMillis() + 2500;
                            while (!frameReady[0] && System.currentTimeMillis() < deadline) {
                                frameLock.wait(100);
                            }
                            if (!frameReady[0]) {
                                throw new IllegalStateException("decoder frame timed out");
                            }
                            frameReady[0] = false;
                        }
                        encoder.drawFrame(renderer, identity);
                    }
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
            }
            if (audioTrack >= 0 && !released) {
                ByteBuffer buffer = ByteBuffer.allocate(256 * 1024);
                MediaCodec.BufferInfo sample = new MediaCodec.BufferInfo();
                while (!released) {
                    int sampleSize = audioExtractor.readSampleData(buffer, 0);
                    if (sampleSize < 0) {
                        break;
                    }
                    sample.set(0, sampleSize, audioExtractor.getSampleTime(), audioExtractor.getSampleFlags());
                    if (!encoder.writePassthroughSample(buffer, sample)) {
                        break;
                    }
                    audioExtractor.advance();
                }
            }
            encoder.stopAndSave();
            encoder = null;
        } finally {
            if (encoder != null) {
                encoder.stopAndDiscard();
            }
            if (decoder != null) {
                try {
                    decoder.stop();
                } catch (RuntimeException ignored) {
                }
                decoder.release();
            }
            if (decodeSurface != null) {
                decodeSurface.release();
            }
            if (texture != null) {
                texture.release();
            }
            frameThread.quitSafely();
            extractor.release();
            audioExtractor.release();
        }
    }

    private static int findTrack(MediaExtractor extractor, String mimePrefix) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(mimePrefix)) {
                return i;
            }
        }
        return -1;
    }

    /** Keeps the aspect ratio; when scaling down, the short side is at most 720 and the long side 1280. Even sizes. */
    static int[] outputSize(int width, int height, boolean scaleDown) {
        float scale = 1f;
        if (scaleDown) {
            int shortSide = Math.min(width, height);
            int longSide = Math.max(width, height);
            scale = Math.min(1f, Math.min(MAX_SHORT_SIDE / (float) shortSide, MAX_LONG_SIDE / (float) longSide));
        }
        int w = Math.max(2, Math.round(width * scale) & ~1);
        int h = Math.max(2, Math.round(height * scale) & ~1);
        return new int[]{w, h};
    }
}
