/*
 * Shows a list of image URLs as swipeable, zoomable pages and saves the current page's image to
 * the device gallery. launch stores the URLs in a static list and passes two strings through the
 * Intent. onCreate reads those strings, attaches GalleryAdapter, which reads the static list for
 * its page count and each page's URI, and records the selected page in currentIndex. The download
 * button runs ImgDownloadTask on that page's URL: it writes the bytes under saveDir, reports
 * percent progress into the shared progressDialog, and at 100 adds the file to the media store.
 * The pager's lock flag survives recreation through the saved-instance Bundle.
 */
package com.zentaFen.feature.imageviewer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.imagepipeline.image.ImageInfo;
import com.zentaFen.R;
import com.zentaFen.util.SystemBarInsetsUtils;
import com.zentaFen.view.HackyViewPager;
import com.zentaFen.view.photodraweeview.PhotoDraweeView;
import com.calneno.common.util.AppDirUtils;
import com.calneno.common.util.NetworkUtils;
import com.calneno.common.util.ToastUtils;
import com.calneno.common.util.statusbar.StatusBarUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class PhotoViewPagerActivity extends AppCompatActivity implements View.OnClickListener {
	public HackyViewPager viewPager;

	/**
	 * Built once when the class loads and ends with a separator, so doInBackground and
	 * saveToGallery can append a file name directly.
	 */
	public static final String saveDir = AppDirUtils.getRootPath() + AppDirUtils.imageDir + File.separator;
	/**
	 * Changed only by onPageSelected and stays 0 until the user swipes, so a download before any
	 * swipe uses the first URL.
	 */
	public int currentIndex;

	/**
	 * Read from the "country" extra. Together with company it forms the saved file name, e.g. "X"
	 * and "Y" give X_Y.jpg. The name does not depend on currentIndex, so every download from one
	 * viewer writes the same path.
	 */
	public String country;
	public String company;

	/**
	 * A new dialog is built on each download click. The task reads this field at every callback,
	 * so it always works on whichever dialog was built last, and a fresh dialog starts at progress
	 * 0.
	 */
	public ProgressDialog progressDialog;
	public ImageButton downloadButton;

	/**
	 * Static so GalleryAdapter and onDestroy can reach the list that launch stored; null until
	 * launch has run once.
	 */
	public static List<String> imageUrls;
	public static final String isLockedKey = "isLocked";

	public PhotoViewPagerHandler handler;

	public static String getCode(PhotoViewPagerActivity activity) {
		return activity.country;
	}

	public static String getCompany(PhotoViewPagerActivity activity) {
		return activity.company;
	}

	public static ProgressDialog getProgressDialog(PhotoViewPagerActivity activity) {
		return activity.progressDialog;
	}

	public static void setCurrentIndex(PhotoViewPagerActivity activity, int index) {
		activity.currentIndex = index;
	}

	public static String getSaveDir() {
		return saveDir;
	}

	public static List getImageUrls() {
		return imageUrls;
	}

	private void applyBarInsets() {
		int marginBottom = SystemBarInsetsUtils.getBottomMargin(downloadButton, 0);
		SystemBarInsetsUtils.applyBottomMarginInsets(downloadButton, marginBottom);
	}

	public static void launch(Activity activity, List<String> imgUrls, String code,
	                          String company) {
		// A copy of the list is stored in a static field, not passed through the Intent, so the
		// activity must be opened via launch or the adapter has no list.
		imageUrls = new ArrayList<>(imgUrls);
		Intent intent = new Intent(activity, PhotoViewPagerActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("country", code);
		bundle.putString("company", company);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_view_pager);
		viewPager = findViewById(R.id.photo_view_pager);
		downloadButton = findViewById(R.id.download_img);
		StatusBarUtils.setColor(this, Color.BLACK,
				0);  // 颜色设置为：黑色
		applyBarInsets();
		Intent intent = this.getIntent();
		country = intent.getStringExtra("country");
		company = intent.getStringExtra("company");
		handler = new PhotoViewPagerHandler(this);
		viewPager = findViewById(R.id.photo_view_pager);
		viewPager.setAdapter(new GalleryAdapter());
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i1) {

			}

			@Override
			public void onPageSelected(int i) {
				PhotoViewPagerActivity.setCurrentIndex(PhotoViewPagerActivity.this, i);
			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}
		});
		// Runs only after recreation, restoring the flag that onSaveInstanceState wrote; on a
		// first start the pager keeps its default lock state.
		if (savedInstanceState != null) {
			boolean isLocked = savedInstanceState.getBoolean(isLockedKey, false);
			viewPager.setLocked(isLocked);
		}
		// Hides the status bar and lets the layout extend under it; with IMMERSIVE_STICKY an edge
		// swipe shows the bars only for a moment.
		this.getWindow()
				.getDecorView()
				.setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_FULLSCREEN           //全屏模式
								| View.SYSTEM_UI_FLAG_LAYOUT_STABLE       //布局稳定
								| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN   //布局延伸到状态栏下
								| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY  //粘性模式
				);
		downloadButton.setOnClickListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the copy made in launch is emptied, and only when the viewer closes: an activity
		// recreated after a rotation still pages through it.
		if (isFinishing()) {
			PhotoViewPagerActivity.getImageUrls().clear();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.download_img:
				// 下载图片
				if (!NetworkUtils.isConnected()) {
					ToastUtils.showShort("当前没有网络！");
					return;
				}
				// The URL is taken from the static list at the selected index and handed to the
				// task as its single parameter.
				String[] urls = {imageUrls.get(
						currentIndex)};
				// The dialog must exist before execute, because execute runs onPreExecute at once
				// on this thread, and onPreExecute shows the dialog.
				initProgressDialog();
				final ImgDownloadTask task = new ImgDownloadTask(this.getApplicationContext());
				task.execute(urls);
				// Cancelling the dialog cancels the task with interruption. doInBackground then
				// stops at its next read check, and onCancelled runs instead of onPostExecute.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						task.cancel(true);
					}
				});
				break;
		}
	}

	public final boolean isViewPagerReady() {
		return viewPager != null && viewPager != null;
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		if (isViewPagerReady()) {
			outState.putBoolean(isLockedKey, viewPager.getLocked());
		}
		super.onSaveInstanceState(outState);
	}

	public final void initProgressDialog() {
		progressDialog = new ProgressDialog(PhotoViewPagerActivity.this);
		progressDialog.setMessage("正在下载图片...");
		// 设置ProgressDialog 的进度条是否不明确
		progressDialog.setIndeterminate(true);
		// 设置ProgressDialog 进度条类型
		progressDialog.setProgressStyle(
				ProgressDialog.STYLE_HORIZONTAL);
		// The dialog can be cancelled with the back key but not by a touch outside it, so the
		// cancel listener set in onClick runs only from the back key.
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
	}

	public class ImgDownloadTask extends AsyncTask<String, Integer, String> {

		public final Context context;
		/**
		 * A partial wake lock is taken in onPreExecute and released in onPostExecute or
		 * onCancelled, so the CPU keeps running while the screen may go off.
		 */
		public PowerManager.WakeLock wakeLock;
		public String url = "";
		/**
		 * The byte count the server reports; it is -1 when unknown, and then no progress is
		 * published.
		 */
		public int contentLength;

		public ImgDownloadTask(Context context) {
			this.context = context;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			wakeLock = powerManager.newWakeLock(
					PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
			wakeLock.acquire();
			PhotoViewPagerActivity.getProgressDialog(PhotoViewPagerActivity.this).show();
			downloadButton.setEnabled(false);
		}


		@Override
		public void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			PhotoViewPagerActivity.getProgressDialog(PhotoViewPagerActivity.this)
					.setIndeterminate(false);
			PhotoViewPagerActivity.getProgressDialog(PhotoViewPagerActivity.this)
					.setProgress(progress[0]);
		}

		@Override
		public void onPostExecute(String result) {
			super.onPostExecute(result);
			if (wakeLock != null && wakeLock.isHeld()) {
				wakeLock.release();
			}
			// Progress 100 is the success test. With a known length, e.g. 8192 of 8192 bytes read
			// gives 8192*100/8192 = 100. With no length, or when an error string came back, the
			// bar stays below 100 and nothing is added to the gallery.
			if (PhotoViewPagerActivity.getProgressDialog(PhotoViewPagerActivity.this).getProgress() == 100) {
				saveToGallery();
			}
			downloadButton.setEnabled(true);
			PhotoViewPagerActivity.getProgressDialog(PhotoViewPagerActivity.this).dismiss();
		}

		@Override
		protected void onCancelled(String result) {
			super.onCancelled(result);
			if (wakeLock != null && wakeLock.isHeld()) {
				wakeLock.release();
			}
			downloadButton.setEnabled(true);
		}

		@Override
		public String doInBackground(String... params) {
			// Only the first parameter is used.
			url = params[0];
			int count;
			OutputStream output = null;
			InputStream input = null;
			HttpURLConnection conn = null;
			try {
				URL u = new URL(url);
				conn = (HttpURLConnection) u.openConnection();
				conn.connect();
				int responseCode = conn.getResponseCode();
				if (responseCode != HttpURLConnection.HTTP_OK) {
					// Error text is returned instead of thrown; onPostExecute does not show it and
					// only enables the button again and dismisses the dialog, because progress is not 100.
					return "Server returned HTTP " + conn.getResponseCode()
							+ " " + conn.getResponseMessage();
				}
				this.contentLength = conn.getContentLength();
				input = conn.getInputStream();
				File file = new File(PhotoViewPagerActivity.getSaveDir());
				if (!file.exists()) {
					file.mkdirs();
				}
				output = new FileOutputStream(PhotoViewPagerActivity.getSaveDir() + PhotoViewPagerActivity.getCode(PhotoViewPagerActivity.this)
						+ "_" + PhotoViewPagerActivity.getCompany(PhotoViewPagerActivity.this) + ".jpg");
				byte[] data = new byte[4096];
				long total = 0;
				// Reads in 4096-byte chunks. total is a long, so total*100 cannot overflow an int
				// on large files; for example, 2048 of 8192 bytes gives 25.
				while ((count = input.read(data)) != -1) {
					// Checked before each write, so a cancel stops within one chunk; the bytes
					// already written stay in the file.
					if (isCancelled()) {
						input.close();
						return null;
					}
					total += count;
					if (this.contentLength > 0) {
						publishProgress((int) (total * 100 / this.contentLength));
					}
					output.write(data, 0, count);
				}
			} catch (Exception e) {
				// Any exception, such as a malformed URL or a file that cannot be created, is
				// returned to onPostExecute as text.
				return e.toString();
			} finally {
				// Streams and the connection are released on every exit path, including the early
				// return on cancel.
				try {
					if (output != null) {
						output.close();
					}
					if (input != null) {
						input.close();
					}
				} catch (IOException ignored) {
				}
				if (conn != null) {
					conn.disconnect();

				}
			}
			return null;
		}

		/**
		 * Called on the main thread from onPostExecute. It rebuilds the path that doInBackground
		 * wrote and inserts that file into MediaStore under its file name. It then broadcasts a
		 * scan request for the file, so gallery apps list it.
		 */
		public final synchronized void saveToGallery() {
			ToastUtils.showShort("下载完成！");
			try {
				File file = new File(PhotoViewPagerActivity.getSaveDir()
						+ PhotoViewPagerActivity.getCode(PhotoViewPagerActivity.this)
						+ "_" + PhotoViewPagerActivity.getCompany(PhotoViewPagerActivity.this) +
						".jpg");
				MediaStore.Images.Media.insertImage(context.getContentResolver(),
						file.getAbsolutePath(), PhotoViewPagerActivity.getCode(PhotoViewPagerActivity.this)
								+ "_" + PhotoViewPagerActivity.getCompany(PhotoViewPagerActivity.this)
								+ ".jpg", "");
				Intent intent = new Intent(Intent.
						ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri uri = Uri.fromFile(file);
				intent.setData(uri);
				context.sendBroadcast(intent);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	public static class PhotoViewPagerHandler extends Handler {
		public final WeakReference<PhotoViewPagerActivity> activityRef;
		public final PhotoViewPagerActivity activity;

		public PhotoViewPagerHandler(PhotoViewPagerActivity activity) {
			activityRef = new WeakReference<>(activity);
			this.activity = activityRef.get();
		}

		@Override
		public void handleMessage(Message msg) {
		}
	}

	/**
	 * Creates one page per URL in the static list. The ViewPager asks for pages as they come near
	 * the screen and destroys them when they leave its offscreen range.
	 */
	public class GalleryAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return PhotoViewPagerActivity.getImageUrls().size();
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			return view == o;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final PhotoDraweeView photoView = new PhotoDraweeView(container.getContext());
			PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
			builder.setUri(Uri.parse((String) PhotoViewPagerActivity.getImageUrls().get(position)));
			builder.setOldController(photoView.getController());
			// Once the full image is decoded, its pixel width and height go to the view's update,
			// so the view works from the real image size rather than the placeholder's.
			builder.setControllerListener(new BaseControllerListener<ImageInfo>() {
				@Override
				public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
					super.onFinalImageSet(id, imageInfo, anim);
					if (imageInfo == null || photoView == null) {
						return;
					}
					photoView.update(imageInfo.getWidth(), imageInfo.getHeight());
				}
			});
			photoView.setController(builder.build());
			// The image is fitted to the center. A placeholder icon shows while loading, a
			// progress bar tracks the fetch, and a refresh icon is set as the retry image.
			GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(container.getResources())
					.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
					.setPlaceholderImage(getResources().getDrawable(R.drawable.ic_cloud_download_grey600), ScalingUtils.ScaleType.CENTER_INSIDE)
					.setProgressBarImage(new ProgressBarDrawable())
					.setRetryImage(getResources().getDrawable(R.drawable.ic_refresh_white), ScalingUtils.ScaleType.CENTER_INSIDE)
					.build();
			photoView.setHierarchy(hierarchy);
			// The view itself is returned as the page key, which is why isViewFromObject compares
			// by identity and destroyItem casts the key back to a View.
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
