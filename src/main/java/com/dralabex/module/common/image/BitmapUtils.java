/*
 * Decodes, scales, crops, rotates and renders Android bitmaps, and reads EXIF and file metadata.
 * The file decoders read bounds or pixels with BitmapFactory, then turn JPEG or unknown-type
 * results upright by the angle from getExifRotation. scaleBitmap and scaleBitmapPreserveConfig
 * funnel into scaleBitmapKeepAspect, which derives a size from the longer side and draws into a
 * new bitmap through resizeBitmap. scaleDownBitmap fits an image into a 1080 by 1920 box through a
 * PNG round trip, calculateInSampleSize and a matrix-scaled draw. The screen-based helpers need an
 * Activity, through getScreenSize.
 */
package com.dralabex.module.common.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;

import com.dralabex.module.common.log.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BitmapUtils {

	public static final String TAG = "BitmapUtils" ;
	
	/**
	 * Takes the smaller rounded ratio of source to requested size, then raises it until the
	 * sampled pixel count is at most twice reqWidth*reqHeight. For 4000x3000 to 1000x800 both
	 * ratios are 4, and 12e6/16 = 750000 is under 1.6e6, so 4. Only outWidth/outHeight are read,
	 * so the options must already hold decoded bounds.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,int reqWidth, int reqHeight) {

		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			// Calculate ratios of height and width to requested height and
			// width
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);

			// Choose the smallest ratio as inSampleSize value, this will guarantee
			// a final image with both dimensions larger than or equal to the
			// requested height and width.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}

		// This offers some additional logic in case the image has a strange
		// aspect ratio. For example, a panorama may have a much larger
		// width than height. In these cases the total pixels might still
		// end up being too large to fit into the memory of some devices (us 2x
		// reqWidth/reqHeight as the threshold).
		final float totalPixels = width * height;
		final float totalReqFinPixels = reqWidth * reqHeight * 2;

		// For 8000x1000 to 1000x1000 the ratios are 8 and 1, giving 1; 8e6 exceeds 2e6, so the
		// loop stops at 2, where 8e6/4 is no longer greater.
		while (totalPixels / (inSampleSize * inSampleSize) > totalReqFinPixels) {
			inSampleSize++;
		}

		return inSampleSize;
	}
	
    /**
     * 裁减bitmap
     * @param bitmap
     * @param retX 目标矩形的左上角点的x坐标
     * @param retY 目标矩形的左上角点的y坐标
     * @param width 目标矩形的宽
     * @param length 目标矩形的长
     * @return cropped bitmap
     */
    public static Bitmap cropBitmap(Bitmap bitmap, int retX, int retY, int width, int length) {
        // Null or zero-size input yields null instead of reaching createBitmap.
        if(isBitmapEmpty(bitmap)) {
            return null;
        }
        Log.d("[devuser]", "bitmap的配置为:" + bitmap.getConfig().name());

        // The region must lie inside the source, otherwise createBitmap throws
        // IllegalArgumentException; length is the region's height.
        return Bitmap.createBitmap(bitmap, retX, retY, width, length);
    }


	
	/** 按0.5625比例缩放
	 * @param srcBitmap
	 * @return
	 */
	public static Bitmap scaleDownBitmap(Bitmap srcBitmap) {
		// 获取图片的宽高
		int srcHeight = srcBitmap.getHeight();
		int srcWidth = srcBitmap.getWidth();
		// 宽高无效时直接返回
		if (srcHeight <= 0 || srcWidth <= 0) {
			return srcBitmap;
		}
		float ratio = (float) srcWidth / srcHeight;
		int desHeight;
		int desWidth;
		float desHPercent = 1920.0f;
		float desWPercent = 1080.0f;
		// Sources within 1080 wide and 1920 tall keep their size; larger ones fit the box by the
		// side that overflows most. 3000x4000 (ratio 0.75 > 0.5625) gives 1080x1440, and 1000x3000
		// gives 640x1920.
		if (srcHeight > desHPercent || srcWidth > desWPercent) {
			if (ratio < (desWPercent / desHPercent)) {
				desWidth = (int) (desHPercent / srcHeight * srcWidth);
				desHeight = (int) desHPercent;
			} else if (ratio > (desWPercent / desHPercent)) {
				desWidth = (int) desWPercent;
				desHeight = (int) (desWPercent / srcWidth * srcHeight);
			} else {
				desWidth = (int) desWPercent;
				desHeight = (int) desHPercent;
			}
		} else {
			desWidth = srcWidth;
			desHeight = srcHeight;
		}
		
		// 等比例压缩 scale : 这里的scale只进行压缩.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// opt has had no bounds decoded into it yet, so the sample size comes from the Options
		// defaults for outWidth/outHeight, not from srcBitmap.
		opt.inSampleSize = calculateInSampleSize(opt, desWidth, desHeight);
		opt.inJustDecodeBounds = false;// 取出实际数据
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		opt.inTempStorage = new byte[16 * 1024];// 16KB

		Bitmap oldBm = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality 80 has no effect; decoding with opt fills
			// opt.outWidth/outHeight with the decoded size used below.
			srcBitmap.compress(Bitmap.CompressFormat.PNG, 80, baos);
			byte[] beyte = baos.toByteArray();
			oldBm = BitmapFactory.decodeByteArray(beyte, 0, beyte.length, opt);
		} catch (OutOfMemoryError e) {
			LogUtils.logWarningWithCause(TAG, "OutOfMemoryError : ", e);
		}
		
		Bitmap newBm = null;
		try {
			// An OutOfMemoryError in either allocation is only logged and leaves that variable
			// null.
			newBm = Bitmap.createBitmap(desWidth, desHeight, Bitmap.Config.ARGB_4444);
		} catch (OutOfMemoryError e) {
			LogUtils.logWarningWithCause(TAG, "OutOfMemoryError : ", e);
		}
		
		// Maps the decoded size onto the target: a decoded 3000x4000 onto 1080x1440 gives 0.36 on
		// both axes.
		float desScaleX = (float) desWidth / opt.outWidth;
		float desScaleY = (float) desHeight / opt.outHeight;

	    float pivotX = desWidth / 2.0f;
	    float pivotY = desHeight / 2.0f;

	    Matrix matrix = new Matrix();
	    
	    matrix.setScale(desScaleX, desScaleY, pivotX, pivotY);

	    Canvas canvas = new Canvas(newBm);
	    canvas.setMatrix(matrix);
	    // The bitmap is centred on the pivot and the matrix scales about that pivot, so the image
	    // is stretched to fill newBm exactly.
	    canvas.drawBitmap(oldBm, pivotX - oldBm.getWidth() / 2, pivotY - oldBm.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
		
		return newBm;
	}

	/**
	 * 
	 *
	 * @param pathName
	 * @param desWidth 目标宽
	 * @return
	 */
	public static Bitmap decodeScaledFile(String pathName, int desWidth) {
		if ((pathName == null) || (desWidth == 0)) {
			return null;
		}

		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;

		// Get the image's size (without actually decoding the bitmap data)
		BitmapFactory.decodeFile(pathName, opt);

		int bitmapWidth = opt.outWidth;
		int bitmapHeight = opt.outHeight;
		int maxHW = bitmapHeight;
		if (bitmapWidth > maxHW) {
			maxHW = bitmapWidth;
		}

		// desWidth bounds the longer side: 4000x3000 with desWidth 1000 gives inSampleSize 4 by
		// integer division.
		if (maxHW > desWidth) {
			opt.inSampleSize = (maxHW / desWidth);
		}
		opt.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(pathName, opt);
		String mimeType = opt.outMimeType;
		// Rotates only JPEG or unknown MIME types; the rotated copy replaces the decoded bitmap.
		if ((mimeType == null) || mimeType.equals("image/jpeg")) {
			int rotation = BitmapUtils.getExifRotation(pathName);
			if ((rotation != 0) && (bitmap != null)) {
				Matrix matrix = new Matrix();
				matrix.setRotate((float) rotation);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
			}
		}

		return bitmap;
	}

	/**
	 * Decodes with the caller's options as given, so sampling and bounds-only decoding are the
	 * caller's choice, then turns JPEG or unknown types upright.
	 */
	public static Bitmap decodeFileWithRotation(String pathName, BitmapFactory.Options options) {
		Bitmap bitmap = BitmapFactory.decodeFile(pathName, options);
		String mimeType = options.outMimeType;
		if ((mimeType == null) || mimeType.equals("image/jpeg")) {
			int rotation = BitmapUtils.getExifRotation(pathName);
			if ((rotation != 0) && (bitmap != null)) {
				Matrix matrix = new Matrix();
				matrix.setRotate(rotation);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
			}
		}
		return bitmap;
	}

	public static Bitmap decodeFileAutoRotate(String pathName, BitmapFactory.Options options, boolean rotate) {
		Bitmap bitmap = BitmapFactory.decodeFile(pathName, options);

		if (rotate) {
			String mimeType = options.outMimeType;
			if ((mimeType == null) || mimeType.equals("image/jpeg")) {
				int rotation = BitmapUtils.getExifRotation(pathName);
				if (rotation != 0) {
					if (bitmap != null) {
						Matrix matrix = new Matrix();
						matrix.setRotate((float) rotation);
						Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
						// The unrotated bitmap is recycled once the rotated copy exists, so only
						// the returned bitmap may be used.
						bitmap.recycle();
						bitmap = rotatedBitmap;
					}
					// For 90 or 270 degrees the reported size is swapped to match the upright
					// image, 4000x3000 becoming 3000x4000; this runs even when bitmap is null, as
					// with inJustDecodeBounds.
					if (rotation % 180 != 0) {
						int temp = options.outWidth;
						options.outWidth = options.outHeight;
						options.outHeight = temp;
					}
				}
			}
		}
		return bitmap;
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			// Returns the drawable's own bitmap, so recycling the result affects the drawable too.
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		int opacity = drawable.getOpacity();
		// Non-opaque drawables keep alpha with ARGB_8888; opaque ones use RGB_565 at two bytes per
		// pixel.
		Bitmap.Config config = opacity != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
				: Bitmap.Config.RGB_565;
		Bitmap bitmap = Bitmap.createBitmap(width, height, config);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	public static Bitmap cropToScreenHeight(Context context, Bitmap orignalBitmap) {
		// The context must be an Activity; any other Context fails this cast with
		// ClassCastException.
		Point point = getScreenSize((Activity) context);
		int screenHeight = point.y;
		int originalHeight = orignalBitmap.getHeight();
		// Taller images keep only their top screenHeight rows at full width; others come back as
		// the same instance.
		if (originalHeight > screenHeight) {
			return BitmapUtils.cropBitmap(orignalBitmap, 0, 0, orignalBitmap.getWidth(), screenHeight);
		} else {
			return orignalBitmap;
		}
	}

	public static String getExifDateTime(String imagePath) {
		SimpleDateFormat sdFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		String result = "" ;
		try {
			ExifInterface exif = new ExifInterface(imagePath);
			result = exif.getAttribute(ExifInterface.TAG_DATETIME);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// With no EXIF date, or when the file cannot be read, the modification time is used; a
		// missing file gives time 0, formatted in the default time zone.
		if (TextUtils.isEmpty(result)) {
			result = sdFormatter.format(new Date(getFileLastModified(imagePath)));
		} else {
			// EXIF stores DateTime as yyyy:MM:dd HH:mm:ss; it is parsed and re-formatted into the
			// pattern above, and an unparsable value is returned as read.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
			try {
				Date date = formatter.parse(result);
				result = sdFormatter.format(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static Point getScreenSize(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		return size;
	}

	// Returns the degrees in clockwise. Values are 0, 90, 180, or 270.
	public static int getExifRotation(String imageFilePath) {
		if (imageFilePath == null)
			return 0;
		try {
			ExifInterface exif = new ExifInterface(imageFilePath);
			// We only recognize a subset of orientation tag values.
			String tag = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
			// Only the three pure rotation tags map to angles; mirrored or unknown orientations
			// give 0, as does any exception while reading or parsing the tag.
			if ((tag != null) && (tag.length() > 0)) {
				int value = Integer.parseInt(tag);
				switch (value) {
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				default:
					break;
				}
			}
		} catch (Exception e) {
			// ignore
		}
		return 0;
	}

	public static float[] getExifLatLong(String imagePath) {
		ExifInterface exif;
		// Both values stay 0 when the file has no GPS position or cannot be read, so {0,0} covers
		// both cases.
		float[] latLong = new float[2];
		try {
			exif = new ExifInterface(imagePath);
			exif.getLatLong(latLong);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return latLong;
	}

	public static long getFileLastModified(String path) {
		File file = new File(path);
		if (file.exists()) {
			return file.lastModified();
		}
		return 0;
	}

	/**
	 * img Size
	 *
	 * @param imagePath
	 * @return
	 */
	public static int[] getImageSize(String imagePath) {
		// Header-only decode: index 0 holds width, index 1 height, and no pixel memory is
		// allocated.
		int[] size = new int[2];
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		size[0] = options.outWidth;
		size[1] = options.outHeight;
		return size;
	}

	public static boolean isBitmapEmpty(Bitmap bitmap) {
		return (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0);
	}
	
	/** view转bitmap
	 * @param addViewContent
	 * @param height
	 * @return
	 */
	public static Bitmap viewToBitmap(View addViewContent, int height) {
        Log.d("[devuser]", "height=" + height);

        int bitmapWidth = addViewContent.getResources().getDisplayMetrics().widthPixels;

		// Width is exactly the display width in pixels; height is what the view measures, capped
		// at height by AT_MOST.
		addViewContent.measure(View.MeasureSpec.makeMeasureSpec(bitmapWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        addViewContent.layout(0, 0, addViewContent.getMeasuredWidth(), addViewContent.getMeasuredHeight());

        // RGB_565 has no alpha channel, so transparent areas of the view are not kept.
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, addViewContent.getMeasuredHeight(), Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		addViewContent.draw(canvas);
		return bitmap;
	}

	/**
	 * ratio serves as the maximum dimension, not a factor; with downscaleOnly false a new bitmap
	 * is always made, and a null config falls back to ARGB_8888.
	 */
	public static Bitmap scaleBitmap(Bitmap origin, int ratio) {
		Bitmap.Config config = origin.getConfig();
		if (config == null) {
			config = Bitmap.Config.ARGB_8888;
		}
		return scaleBitmapKeepAspect(origin, ratio, config, false);
	}

	/** 缩放到规定大小
	 * @param origin
	 * @param newWidth
	 * @param newHeight
	 * @param config
	 * @return
	 */
	public static Bitmap resizeBitmap(Bitmap origin, int newWidth, int newHeight, Bitmap.Config config) {
		// Clamped to at least 1 because createBitmap rejects zero sizes, which a very thin aspect
		// can produce after truncation.
		if (newWidth < 1) {
			newWidth = 1;
		}
		if (newHeight < 1) {
			newHeight = 1;
		}
		Bitmap newBM = Bitmap.createBitmap(newWidth, newHeight, config);
		Canvas canvas = new Canvas(newBM);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG));
		// A null source rect draws the whole origin stretched into the target, with anti-aliasing
		// and bitmap filtering from the draw filter.
		canvas.drawBitmap(origin, null, new Rect(0, 0, newWidth, newHeight), null);
		return newBM;
	}

	/**
	 * 
	 * @param origin
	 * @param maxDimension max dimension for new bitmap (width or height)
	 * @param config bitmap config for new bitmap
	 * @param downscaleOnly don't create new bitmap instance if both dimensions are smaller than
	 * 	maxDimension
	 * @return scaled bitmap or origin instance if method didn't modify it
	 */
	public static Bitmap scaleBitmapKeepAspect(Bitmap origin, int maxDimension, Bitmap.Config config,
			boolean downscaleOnly) {
		int w = origin.getWidth();
		int h = origin.getHeight();

		// Returns origin only when both sides are strictly below maxDimension; a side equal to it
		// still gets resized.
		if (downscaleOnly && (w < maxDimension) && (h < maxDimension)) {
			return origin;
		}

		int newWidth;
		int newHeight;
		float aspect = (float) w / (float) h;

		// The longer side becomes maxDimension and the other follows the aspect, truncated:
		// 400x300 with 200 gives 200x150, 300x400 gives 150x200.
		if (aspect < 1.0f) {
			newHeight = maxDimension;
			newWidth = (int) (maxDimension * aspect);
		} else {
			newWidth = maxDimension;
			newHeight = (int) (maxDimension / aspect);
		}

		return resizeBitmap(origin, newWidth, newHeight, config);
	}

	/**
	 * Like scaleBitmap, but the caller chooses downscaleOnly; ratio again acts as the maximum
	 * dimension.
	 */
	public static Bitmap scaleBitmapPreserveConfig(Bitmap origin, int ratio, boolean downscaleOnly) {
		Bitmap.Config config = origin.getConfig();
		if (config == null) {
			config = Bitmap.Config.ARGB_8888;
		}
		return scaleBitmapKeepAspect(origin, ratio, config, downscaleOnly);
	}
}
