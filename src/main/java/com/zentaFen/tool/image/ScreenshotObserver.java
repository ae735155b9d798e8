/*
 * Watches the internal and external MediaStore image collections for new screenshots and hands
 * them to a Callback. start creates a HandlerThread and registers one MediaContentObserver per
 * collection on it. Each change then runs dispatchChange, queryLatestScreenshot and
 * onNewScreenshot on that thread, which filter by start time and by recent URIs, write an EXIF tag
 * and ask the callback; when the callback does not handle the screenshot, the image is decoded
 * through decodeBitmapWithRetry. pause and resume toggle registration only after start, and stop
 * tears everything down. The class also composes share images, scales screenshots and measures
 * screen and navigation bar sizes.
 */
package com.zentaFen.tool.image;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.zentaFen.R;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.language.LanguageUtils;
import com.zentaFen.feature.share.ScreenShotShareData;
import com.calneno.common.util.DateUtils;
import com.calneno.common.util.ScreenUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.Utils;
import com.calneno.common.util.image.ImageUtils;
import com.calneno.common.util.statusbar.StatusBarUtils;
import com.calneno.order.photo.util.PhotoExifInfoHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.cordova.LOG;
import org.greenrobot.eventbus.EventBus;

public class ScreenshotObserver {

    public static final String TAG = "ScreenshotObserver";

    /**
     * Only the ID and the capture time are read from the query result. The ID becomes a content
     * URI, and the time goes to the start-time check.
     */
    public static final String[] PROJECTION = {
            MediaStore.Images.ImageColumns._ID,
            MediaStore.Images.ImageColumns.DATE_TAKEN
    };


    /* Recently handled URIs, used to skip duplicate change events */
    public final List<Uri> recentUris = new ArrayList<>();
    /**
     * Created in start, one per collection, and used by registerObservers, pause and stop; both
     * are null before start runs.
     */
    public ContentObserver internalObserver;
    public ContentObserver externalObserver;
    /**
     * Runs on the HandlerThread made by start; observer callbacks and decode retries run on it,
     * and stop quits its looper.
     */
    public Handler handler;
    /**
     * Set by start and cleared by stop; pause, resume and stop do nothing while it is false, and
     * pause leaves it true.
     */
    public boolean registered;
    /* Time the observer was started */
    public long startTime;
    @NonNull
    public final Activity activity;

    /**
     * onScreenshotDetected returns true when it handles the screenshot itself; false makes the
     * observer decode the image and deliver it to onBitmapReady.
     */
    public interface Callback {
        boolean onScreenshotDetected(Uri uri, long dateAdded);

        /**
         * By default wraps the decoded bitmap in a ScreenShotShareData and posts it on the default
         * EventBus, from the handler thread that decoded it.
         */
        default void onBitmapReady(Bitmap bitmap) {
            final ScreenShotShareData shareData = new ScreenShotShareData();
            shareData.setBitmap(bitmap);
            EventBus.getDefault().post(shareData);
        }
    }

    /**
     * Set by start and set to null by stop; while null, detected screenshots are neither reported
     * nor decoded.
     */
    public Callback callback;

    public ScreenshotObserver(@NonNull Activity activity) {
        this.activity = activity;
    }

    /**
     * Keeps the collection URI it was registered for, because onChange queries that URI rather
     * than any changed item URI.
     */
    public class MediaContentObserver extends ContentObserver {
        public final Uri uri;

        public MediaContentObserver(Uri uri, Handler handler) {
            super(handler);
            this.uri = uri;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            log(uri.toString());
            ScreenshotObserver.dispatchChange(ScreenshotObserver.this, uri);
        }
    }

    // Registers the observers on the internal and external image stores
    public final void registerObservers() {
        // notifyForDescendants is enabled on API 29+
        boolean notifyForDescendants = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        // With notifyForDescendants on, a change to any item under the collection URI also reaches
        // the observer.
        activity.getContentResolver().registerContentObserver(
                MediaStore.Images.Media.INTERNAL_CONTENT_URI, notifyForDescendants, internalObserver);
        activity.getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, notifyForDescendants, externalObserver);
    }

    /**
     * Composes the share image: the screenshot with a QR code, a logo and a caption below it.
     */
    @SuppressLint({"ResourceAsColor", "SetTextI18n"})
    public Bitmap composeShareImage(@NonNull ScreenShotShareData shareData) {
        log("\u83b7\u53d6\u5230\u622a\u5c4f\u7684\u7f51\u7edc\u6570\u636e\u65f6\u95f4:" + DateUtils.currentTimeMillis());
        Bitmap bitmap = shareData.getBitmap();
        // A share object without a bitmap yields null before any image is loaded; the Glide loads
        // below block the calling thread.
        if (bitmap == null) return null;
        // QR code
        String image = shareData.getImage();
        Bitmap qrCodeBitmap;
        if (image == null) {
            qrCodeBitmap = null;
        } else {
            // Loaded at the size it is drawn at
            final int qrLength;
            // 70 dp matches the side of the QR rectangle drawn in the footer, so the loaded bitmap
            // fits it without further resizing.
            qrLength = SizeUtils.dp2px(70.0F);
            // submit().get() waits for Glide to finish; an interruption or a failed load leaves
            // qrCodeBitmap null so the bundled drawable is used instead.
            try {
                //noinspection BlockingMethodInNonBlockingContext
                qrCodeBitmap = Glide.with(activity)
                        .asBitmap()
                        .load(image)
                        .submit(qrLength, qrLength)
                        .get();
            } catch (InterruptedException e) {
                e.printStackTrace();
                qrCodeBitmap = null;
            } catch (ExecutionException e) {
                e.printStackTrace();
                qrCodeBitmap = null;
            }
        }
        // Fall back to the bundled QR code image
        if (qrCodeBitmap == null) {
            qrCodeBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_qr_code_screen);
        }
        // Logo
        String logo = shareData.getLogo();
        Bitmap logoBitmap;
        if (logo == null) {
            logoBitmap = null;
        } else {
            // Loaded at its original size, since it is drawn below at a fixed offset without a
            // destination rectangle.
            try {
                //noinspection BlockingMethodInNonBlockingContext
                logoBitmap = Glide.with(activity)
                        .asBitmap()
                        .load(logo)
                        .submit()
                        .get();
            } catch (InterruptedException e) {
                e.printStackTrace();
                logoBitmap = null;
            } catch (ExecutionException e) {
                e.printStackTrace();
                logoBitmap = null;
            }
        }
        // When no logo loaded, any language other than Simplified Chinese gets the
        // home_title_logo_hk drawable and Simplified Chinese gets home_title_logo.
        if (logoBitmap == null) {
            final int logoRes = !LanguageUtils.isSimplifiedChinese() ? R.drawable.home_title_logo_hk :
                    R.drawable.home_title_logo;
            logoBitmap = BitmapFactory.decodeResource(activity.getResources(), logoRes);
        }
        final String content = shareData.getContent();


        final int screenHeight = getRealScreenSize(activity).y;
        final int sourceWidth = bitmap.getWidth();
        final int sourceHeight = bitmap.getHeight();
        // Compose screenshot
        final int newHeight = sourceHeight > screenHeight ? screenHeight : sourceHeight;
        final int imageH = SizeUtils.dp2px(90.0F);
        final int composedHeight = newHeight + imageH;
        // RGB_565 stores no alpha; the whole canvas is filled with bg_02 first, which is what
        // shows behind the footer.
        Bitmap newBitmap = Bitmap.createBitmap(sourceWidth, composedHeight, Bitmap.Config.RGB_565);
        final Canvas canvas = new Canvas(newBitmap);
        canvas.drawColor(ContextCompat.getColor(activity, R.color.bg_02));
        // Screenshot
        final Rect src = new Rect(0, 0, sourceWidth, composedHeight - imageH);
        canvas.drawBitmap(bitmap, src, src, null);
        // QR code
        final Rect qrSrc = new Rect(SizeUtils.dp2px(0.0F), SizeUtils.dp2px(10.0F) + (composedHeight - imageH),
                SizeUtils.dp2px(70.0F), SizeUtils.dp2px(80.0F) + (composedHeight - imageH));
        // qrSrc is the destination rectangle: a 70 dp square at the left edge, 10 dp below the
        // screenshot. The null source draws the whole QR bitmap scaled into it.
        canvas.drawBitmap(qrCodeBitmap, null, qrSrc, null);
        // Logo
        canvas.drawBitmap(logoBitmap, SizeUtils.dp2px(80.0F), SizeUtils.dp2px(20.0F) + (composedHeight - imageH), null);
        // Caption text
        Paint qrConentPaint = new TextPaint();
        qrConentPaint.setColor(ContextCompat.getColor(Utils.getContext(), R.color.textColor_84));
        qrConentPaint.setTextSize(SizeUtils.dp2px(14.0F));
        // The caption starts 80 dp from the left, beside the QR code, with its baseline 70 dp
        // below the screenshot; the unscaled logo above it starts 20 dp below.
        canvas.drawText(content, SizeUtils.dp2px(80.0F), composedHeight - imageH + SizeUtils.dp2px(70.0F), qrConentPaint);
        return newBitmap;
    }

    /**
     * Must run before pause, resume or stop have any effect. Each call creates a new
     * HandlerThread, and the observers are built on its handler so onChange runs there instead of
     * on the main thread.
     */
    @SuppressLint("HandlerLeak")
    public ScreenshotObserver start(Callback callback) {
        this.callback = callback;
        HandlerThread handlerThread = new HandlerThread(ScreenshotObserver.class.getSimpleName());
        handlerThread.start();
        // The override only calls super, so messages are handled as by a plain Handler.
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void dispatchMessage(@NonNull Message msg) {
                super.dispatchMessage(msg);
            }
        };
        internalObserver = new MediaContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, handler);
        externalObserver = new MediaContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, handler);
        registerObservers();
        recentUris.clear();
        // Images whose capture time is earlier than this are ignored by isScreenshotEvent.
        startTime = DateUtils.currentTimeMillis();
        registered = true;
        return this;
    }

    /**
     * Registers the observers again if the observer has been started.
     */
    public void resume() {
        if (registered) {
            registerObservers();
        }
    }

    /**
     * Unregisters the observers but keeps the started state.
     */
    public void pause() {
        if (registered) {
            activity.getContentResolver().unregisterContentObserver(internalObserver);
            activity.getContentResolver().unregisterContentObserver(externalObserver);
        }
    }

    /**
     * Reverses start: unregisters both observers and drops the callback so late events are not
     * reported. quitSafely still delivers messages already due but discards delayed ones, so
     * pending decode retries are dropped. Returns at once when not started.
     */
    public void stop() {
        if (!registered) {
            return;
        }
        startTime = 0;
        recentUris.clear();
        activity.getContentResolver().unregisterContentObserver(internalObserver);
        activity.getContentResolver().unregisterContentObserver(externalObserver);
        registered = false;
        handler.getLooper().quitSafely();
        this.callback = null;
    }

    /**
     * Static entry point used by MediaContentObserver.onChange; it runs on the handler thread.
     */
    public static void dispatchChange(ScreenshotObserver observer, Uri uri) {
        observer.queryLatestScreenshot(uri);
    }

    /**
     * Set to the URI of each decode attempt in decodeBitmapWithRetry.
     */
    public Uri lastUri;

    /**
     * Queries the changed collection for the newest image taken within the last 5000 ms whose name
     * or path contains screen; SQLite LIKE ignores case for ASCII. Nothing happens when no row
     * matches, any exception is printed and swallowed, and the cursor is closed in finally.
     */
    public final void queryLatestScreenshot(Uri uri) {
        Cursor cursor = null;
        try {
            // On API 29 and above, the selection checks title, display name, bucket and relative
            // path, and sorting and the one-row limit go through QUERY_ARG keys. Older versions
            // match only the DATA path column and put the limit in the sort string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Bundle queryArgs = new Bundle();
                // Title or path contains "screen" and taken within the last 5 seconds
                queryArgs.putString(
                        ContentResolver.QUERY_ARG_SQL_SELECTION,
                        MediaStore.Images.ImageColumns.DATE_TAKEN + " > ? AND (" +
                                MediaStore.Images.ImageColumns.TITLE + " like ? OR " +
                                MediaStore.Images.ImageColumns.DISPLAY_NAME + " like ? OR " +
                                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " like ? OR " +
                                MediaStore.Images.ImageColumns.RELATIVE_PATH + " like ?" +
                                ")"
                );
                queryArgs.putStringArray(
                        ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS,
                        new String[]{
                                String.valueOf(DateUtils.currentTimeMillis() - 5000),
                                "%screen%",
                                "%screen%",
                                "%screen%",
                                "%screen%"
                        }
                );
                queryArgs.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[]{MediaStore.Images.ImageColumns.DATE_ADDED});
                queryArgs.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
                queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, 1);
                cursor = activity.getContentResolver().query(uri, PROJECTION, queryArgs, null);
            } else {
                cursor = activity.getContentResolver().query(
                        uri, PROJECTION,
                        MediaStore.Images.ImageColumns.DATE_TAKEN + " > ? AND " + MediaStore.Images.ImageColumns.DATA + " like ?",
                        new String[]{String.valueOf(DateUtils.currentTimeMillis() - 5000), "%screen%"},
                        MediaStore.Images.ImageColumns.DATE_ADDED + " desc limit 1"
                );
            }
            if (cursor == null) return;
            if (!cursor.moveToFirst()) return;
            long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
            // The capture time is passed as the dateAdded argument, so the start-time check
            // compares capture time with startTime.
            long dateTaken = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN));
            Uri latestUri = ImageUtils.uriFromMediaId(id);
            onNewScreenshot(latestUri, dateTaken);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Always close the cursor
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Returns true only for a non-null URI captured at or after startTime that is not already in
     * recentUris. The recent check records an accepted URI, so a second change event for the same
     * image returns false.
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public final boolean isScreenshotEvent(Uri uri, long dateAdded) {
        if (uri == null) return false;
        // Ignore images taken before the observer was started
        if (dateAdded < startTime) {
            long s = DateUtils.currentTimeMillis() - dateAdded;
            log("\u65f6\u95f4\u5224\u65ad" + s);
            return false;
        }
        return !isRecentlyHandled(uri);
    }

    /**
     * Keeps at most 20 URIs. With 20 stored and a new URI, the oldest at index 0 is dropped before
     * adding, so the list stays at 20; a URI seen again returns true and is not added.
     */
    public final boolean isRecentlyHandled(Uri uri) {
        if (recentUris.lastIndexOf(uri) >= 0) return true;
        if (recentUris.size() >= 20) {
            recentUris.remove(0);
        }
        recentUris.add(uri);
        return false;
    }

    /**
     * The EXIF tag is written before the callback sees the URI. With no callback set, nothing is
     * reported or decoded.
     */
    public final void onNewScreenshot(Uri uri, long dateAdded) {
        if (isScreenshotEvent(uri, dateAdded)) {
            writeExifIfNeeded(uri);
            if (callback != null) {
                log("\u83b7\u53d6\u5230\u622a\u5c4f\u7684\u65f6\u95f4:" + DateUtils.currentTimeMillis());
                boolean isHandle = callback.onScreenshotDetected(uri, dateAdded);
                // false from the callback means it did not consume the screenshot, so the image is
                // decoded here and passed to onBitmapReady.
                if (!isHandle) {
                    loadScreenshot(uri);
                }
            }
        } else {
            log("Not screenshot event");
        }
    }

    /**
     * Decodes the image behind {@code uri}; if it is not readable yet, retries later on the handler.
     */
    @Nullable
    public Bitmap decodeBitmapWithRetry(@NonNull Uri uri, int retryCount) {
        // retryCount starts at 0, so at most 11 attempts are made, 200 ms apart, or about 2 s in
        // all before giving up.
        if (retryCount > 10) return null;
        lastUri = uri;
        // try-with-resources closes the descriptor after each attempt. A null descriptor or any
        // exception ends the attempts with null and no retry.
        try (ParcelFileDescriptor pfd = activity.getContentResolver().openFileDescriptor(uri, "r")) {
            if (pfd == null) return null;
            Bitmap bitmap = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor());
            // A null or zero-width decode counts as not yet readable. The retry is posted on the
            // handler and reports through onBitmapReady when it succeeds; this call still returns
            // the failed decode.
            if (bitmap != null && bitmap.getWidth() > 0) {
                if (callback != null) {
                    log("\u622a\u5c4f\u8f6cBitmap\u7684\u65f6\u95f4:" + DateUtils.currentTimeMillis());
                    callback.onBitmapReady(bitmap);
                }
            } else {
                handler.postDelayed(() -> retryLoad(uri, retryCount), 200);
            }
            return bitmap;
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Writes the user action id into the image's EXIF description when one is set.
     */
    public final void writeExifIfNeeded(@NonNull Uri uri) {
        String userActionId = ZZCApplication.getInstance().getAccount().getUserActionId();
        if (TextUtils.isEmpty(userActionId)) return;
        try {
            PhotoExifInfoHelper exifHelper = new PhotoExifInfoHelper();
            exifHelper.loadExifFromUriWritable(uri);
            // The tag value has the form user_action_id:<id>. Failures are logged and swallowed so
            // detection continues to the callback.
            exifHelper.setAndSaveAttribute("ImageDescription", "user_action_id:" + userActionId);
        } catch (Exception e) {
            LOG.e(TAG, "writeExifIfNeed", e);
        }
    }

    /**
     * Starts the decode chain at attempt 0.
     */
    public final void loadScreenshot(Uri uri) {
        decodeBitmapWithRetry(uri, 0);
    }

    /**
     * Posted with a delay from decodeBitmapWithRetry; raises the attempt count toward the limit
     * checked there.
     */
    public final void retryLoad(@NonNull Uri uri, int retryCount) {
        decodeBitmapWithRetry(uri, retryCount + 1);
    }

    /******************************************API******************************************/
    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap compressBitmap) {
        this.bitmap = compressBitmap;
    }

    /**
     * Held for callers through getBitmap and setBitmap; recycleBitmap releases it.
     */
    public Bitmap bitmap;

    /**
     * The finally block clears the field even if recycle throws, so getBitmap returns null
     * afterwards.
     */
    public void recycleBitmap() {
        try {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (Exception ignored) {
        } finally {
            bitmap = null;
        }
    }

    /**
     * Scales the screenshot to the screen height minus {@code height}.
     *
     * @param height height to leave free (for example the navigation bar)
     * @return the new image
     */
    @NonNull
    public Bitmap cropScreenshot(Bitmap bitmap, int height) {
        Point p = getRealScreenSize(activity);
        int width = p.x;
        int originHeight = p.y;
        // Worked example: a screen of 1080x2400, a height of 120 and a 1080x2400 bitmap give
        // dHeight 2280 and dWidth 1080*2280/2400 = 1026.
        final int dHeight = originHeight - height;
        // Scale the width proportionally
        int dWidth = bitmap.getWidth() * dHeight / bitmap.getHeight();
        Bitmap nBitmap;
        int left = 0;
        int top = 0;
        // With a positive height the output keeps the full screen size. The scaled image is
        // centred (left = (1080-1026)/2 = 27) and starts height pixels from the top, so the free
        // band at the top shows bg_02. With zero or negative height the output is exactly dWidth x
        // dHeight.
        if (height > 0) {
            // Full screen sized image
            nBitmap = Bitmap.createBitmap(width, originHeight, bitmap.getConfig());
            // Centre horizontally
            left = (width - dWidth) / 2;
            top = height;
        } else {
            nBitmap = Bitmap.createBitmap(dWidth, dHeight, bitmap.getConfig());
        }
        // srcRect is the destination; the null source draws the whole input scaled into it.
        Rect srcRect = new Rect(left, top, left + dWidth, top + dHeight);
        final Canvas canvas = new Canvas(nBitmap);
        // Turns on antialiasing and bitmap filtering for the scaled draw.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.drawColor(ContextCompat.getColor(activity, R.color.bg_02));
        canvas.drawBitmap(bitmap, null, srcRect, null);
        log("\u751f\u6210\u65b0\u622a\u5c4f\u7684\u65f6\u95f4:" + DateUtils.currentTimeMillis());
        return nBitmap;
    }

    /**
     * Adds the status bar height to the y of the Point returned by ScreenUtils, changing that
     * Point in place; composeShareImage and cropScreenshot size their output from it.
     */
    public static Point getRealScreenSize(Activity activity) {
        // Screen size including the status bar
        Point p = ScreenUtils.getAppScreenSize(activity);
        p.y += StatusBarUtils.getStatusBarHeight(activity);
        return p;
    }

    /**
     * Returns 0 when hasNavigationBar finds none; otherwise reads the system navigation_bar_height
     * dimension in pixels.
     */
    public static int getNavigationBarHeight(Activity context) {
        if (!hasNavigationBar(context)) return 0;
        int resourceId;
        Resources rs = context.getResources();
        // System dimension of the navigation bar
        resourceId = rs.getIdentifier("navigation_bar_height", "dimen", "android");
        return rs.getDimensionPixelSize(resourceId);
    }

    /**
     * Counts any gap between full and app screen height larger than the status bar as a navigation
     * bar. For example, full 2400, app 2220 and status bar 80 give 180 > 80, so the result is
     * true.
     */
    public static boolean hasNavigationBar(Activity activity) {
        int y = ScreenUtils.getAppScreenSize(activity).y;
        int mm = ScreenUtils.getScreenSize(activity).y;
        return (mm - y) > StatusBarUtils.getStatusBarHeight(activity);
    }

    /**
     * The body is empty, so every log call in this class produces no output.
     */
    public void log(String message) {
    }
}
