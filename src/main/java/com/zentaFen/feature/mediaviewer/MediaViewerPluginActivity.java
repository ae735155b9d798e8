/*
 * Full-screen pager that shows a list of images and videos. start puts a MediaViewerData into the
 * intent; onCreate and onNewIntent read it into items and showIndex, and setupPager installs a new
 * adapter at that page. The adapter takes its count and pages from the activity's items.
 * createFragment builds an image or video fragment per item, whose listener stamps an event code
 * on the item and posts it to EventBus. Deleting removes the item from the shared list, posts a
 * removal event, refreshes pages and title, and closes the screen when nothing is left.
 */
package com.zentaFen.feature.mediaviewer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.sensorsdata.analytics.android.sdk.eventbuilder.SAShowEventBuilder;
import com.sensorsdata.analytics.android.sdk.eventbuilder.SATracker;
import com.zentaFen.R;
import com.zentaFen.common.base.LegacyBackPressCompat;
import com.zentaFen.util.SystemBarInsetsUtils;
import com.zentaFen.view.PhotoViewPager;
import com.calneno.common.ui.XFragmentStatePagerAdapter;
import com.calneno.common.util.ActivityUtils;
import com.calneno.common.util.DisplayAnimUtils;
import com.calneno.common.util.statusbar.StatusBarUtils;

import java.io.Serializable;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 显示图片
 */
public class MediaViewerPluginActivity extends AppCompatActivity
		implements View.OnClickListener {

	public static final String          EXTRA_DATA             = "data";

	/**
	 * Used only as the analytics object type when this viewer shows order photos.
	 */
	public static final String PHOTO_BROWSER_URL = "zentafen://native.to/order/photo/category/browser";

	/** pager adapter */
	public MediaViewerPagerAdapter	pagerAdapter;

	public TextView                titleTextView;
	/** photo view pager */
	public ViewPager photoViewPager;

	/** 显示图片数据 */
	public MediaViewerData viewerData;
	/** 显示图片数据 */
	public List<MediaViewerDataItem> items;
	/** 默认显示的位置 */
	public int                showIndex;

	/**
	 * Does nothing for a null context or data. When the context resolves to a FragmentActivity,
	 * the open transition is applied after launching; otherwise the screen starts from the plain
	 * context without it.
	 */
	public static void start(Context context, MediaViewerData data) {
		if (context == null || data == null) return;
		Intent starter = new Intent(context, MediaViewerPluginActivity.class);
		starter.putExtra(EXTRA_DATA, data);

		final FragmentActivity activity = ActivityUtils.getFragmentActivity(context);
		if (null != activity) {
			activity.startActivity(starter);
			DisplayAnimUtils.applyOpenTransition(activity);
		} else {
			context.startActivity(starter);
		}
	}

	/**
	 * 获取fragment
	 * @param position
	 * @return
	 */
	public final Fragment createFragment(int position) {

		// The bound is the adapter's count, which equals items.size(), so this relies on
		// setupPager having created the adapter. Out-of-range positions and null items give no
		// fragment.
		if (items == null || position < 0 || position >= pagerAdapter.getCount()) {
			return null;
        }
        MediaViewerDataItem item = items.get(position);
        if (item == null) {
            return null;
        }

		switch(item.getType()) {

		case IMAGE: {
			final MediaViewerPluginImageFragment f = MediaViewerPluginImageFragment.newInstance(item);
			// Each callback except delete tags the item and posts it; what the false returned by
			// the boolean callbacks means is decided inside the fragment.
			f.setOnEventListener(new MediaViewerPluginImageFragment.OnEventListener() {
				@Override
				public boolean onMoreMenuOpen(MediaViewerPluginImageFragment   from,
											  MediaViewerDataItem item) {
					item.setEvent(MediaViewerDataItem.EVENT_DOWNLOADED);
					EventBus.getDefault().post(item);
					return false;
				}

				@Override
				public void onSaveToAlbum(MediaViewerPluginImageFragment   from,
										  MediaViewerDataItem item) {
					item.setEvent(MediaViewerDataItem.EVENT_TAPPED);
					EventBus.getDefault().post(item);
				}

				@Override
				public boolean onMoreMenuCancel(MediaViewerPluginImageFragment   from,
												MediaViewerDataItem item) {
					item.setEvent(MediaViewerDataItem.EVENT_ZOOMED);
					EventBus.getDefault().post(item);
					return false;
				}

				@Override
				public void onDeleteImage(MediaViewerPluginImageFragment from, MediaViewerDataItem data) {
					// Deletion goes through removeImageItem, which posts its own EVENT_REMOVED.
					removeImageItem(from, data);
				}

				@Override
				public boolean onLocationClick(MediaViewerPluginImageFragment from, MediaViewerDataItem data) {
					data.setEvent(MediaViewerDataItem.EVENT_SHARED);
					EventBus.getDefault().post(data);
					return false;
				}

				@Override
				public void onLatLngCopy(MediaViewerPluginImageFragment from, MediaViewerDataItem data) {
					data.setEvent(MediaViewerDataItem.EVENT_SAVED);
					EventBus.getDefault().post(data);
				}
			});
			return f;
		}

		case VIDEO: {
			return createVideoFragment(item, position);
		}

		default:
			return null;
		}
	}

	public final Fragment createVideoFragment(final MediaViewerDataItem item, int position) {
		if (item == null) return null;
		final MediaViewerPluginVideoFragment f = MediaViewerPluginVideoFragment.newInstance(item);
		// A null item, or a null fragment from newInstance, yields no page.
		if (f == null) return null;

		f.setOnEventListener(new MediaViewerPluginVideoFragment.OnEventListener() {
			@Override
			public boolean onMoreMenuShow(MediaViewerPluginVideoFragment from, MediaViewerDataItem data) {
				data.setEvent(MediaViewerDataItem.EVENT_DOWNLOADED);
				EventBus.getDefault().post(data);
				return false;
			}

			@Override
			public void onAlbumSaved(MediaViewerPluginVideoFragment from, MediaViewerDataItem data) {
				data.setEvent(MediaViewerDataItem.EVENT_TAPPED);
				EventBus.getDefault().post(data);
			}

			@Override
			public boolean onMenuCancelled(MediaViewerPluginVideoFragment from, MediaViewerDataItem data) {
				data.setEvent(MediaViewerDataItem.EVENT_ZOOMED);
				EventBus.getDefault().post(data);
				return false;
			}

			@Override
			public void onVideoDeleted(MediaViewerPluginVideoFragment from, MediaViewerDataItem data) {
				removeVideoItem(from, data);
			}

			// Location clicks and coordinate copies on video pages post nothing.
			@Override
			public boolean onLocationClick(MediaViewerPluginVideoFragment from, MediaViewerDataItem data) {
				return false;
			}

			@Override
			public void onLatLngCopied(MediaViewerPluginVideoFragment from, MediaViewerDataItem data) {

			}
		});
		return f;
	}

	/** 初始化View */
	public final void initViews() {

		findViewById(R.id.closeIv).setOnClickListener(this);                  // close
		titleTextView = (TextView) findViewById(R.id.titleTv);
		photoViewPager = (PhotoViewPager) findViewById(R.id.pbrowser_vp);		// photoViewPager

		// Keeps two pages alive on each side of the current one, so up to five fragments exist at
		// once.
		photoViewPager.setOffscreenPageLimit(2);
		photoViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int i) {}
			@Override
			public void onPageScrolled(int i, float v, int i1) {}
			@Override
			public void onPageSelected(int i) {

				updateTitle(i);
			}
		});
	}

	/**
	 * 订车图片查看器
	 * @return true : 订车图片查看器<br/>false: 非订车图片查看器
	 */
	public final boolean isOrderPhotoViewer() {
		// Only the first item's source is checked; a null or empty list gives false.
		return items != null && !items.isEmpty() &&
				"order_photo_viewer".equals(items.get(0).getFrom());
	}

	public final void updateTitle(int position) {
		// The counter is one-based: position 0 of 3 shows 1/3. With one page or none the title is
		// hidden. Because it reads pagerAdapter, it must run after setupPager.
		if (pagerAdapter.getCount() > 1) {
			titleTextView.setText((position + 1) + "/" + pagerAdapter.getCount());
			titleTextView.setVisibility(View.VISIBLE);
		} else {
			titleTextView.setVisibility(View.GONE);
		}
	}

	/**
	 * 删除图片
	 * @param item 删除的图片
	 */
	public final void removeImageItem(MediaViewerPluginImageFragment from, MediaViewerDataItem item) {

		// The item is found by indexOf, which for this item type matches only the same object; an
		// item not in the list is ignored.
		int position = items.indexOf(item);
		if (position > -1) {
			items.remove(position);
			item.setEvent(MediaViewerDataItem.EVENT_REMOVED);
			EventBus.getDefault().post(item);
			// The list shrinks before notifyDataSetChanged so the adapter sees the new count.
			pagerAdapter.notifyDataSetChanged();
			int size = items.size();
			if (size == 0) { // 删除后为空: 退出
				onBackPressed();
			} else {    // 非空: 更新标题
				// Removing the last page moves the title back one: removing index 2 of 3 leaves
				// size 2, so position becomes 1 and shows 2/2. Removing index 1 of 3 keeps 1,
				// which also shows 2/2.
				position = position == size ? position - 1 : position;
				updateTitle(position);
			}
		}
	}

	public final void removeVideoItem(MediaViewerPluginVideoFragment from, MediaViewerDataItem item) {

		int position = items.indexOf(item);
		if (position > -1) {
			items.remove(position);
			// Same flow as removeImageItem, but posts EVENT_VIDEO_REMOVED.
			item.setEvent(MediaViewerDataItem.EVENT_VIDEO_REMOVED);
			EventBus.getDefault().post(item);
			pagerAdapter.notifyDataSetChanged();
			int size = items.size();
			if (size == 0) { // 删除后为空: 退出
				onBackPressed();
			} else {    // 非空: 更新标题
				position = position == size ? position - 1 : position;
				updateTitle(position);
			}
		}
	}

	/**
	 * Static forwarders used by the inner adapter; getDataItems returns the live list.
	 */
	public static List getDataItems(MediaViewerPluginActivity activity) {
		return activity.items;
	}

	public static Fragment getFragmentAt(MediaViewerPluginActivity activity, int position) {
		return activity.createFragment(position);
	}

	public static void onPageChanged(MediaViewerPluginActivity activity, int position) {
		activity.updateTitle(position);
	}

	public static void onImageRemoveRequested(MediaViewerPluginActivity activity, MediaViewerPluginImageFragment from, MediaViewerDataItem item) {
		activity.removeImageItem(from, item);
	}

	public static void onVideoRemoveRequested(MediaViewerPluginActivity activity, MediaViewerPluginVideoFragment from, MediaViewerDataItem item) {
		activity.removeVideoItem(from, item);
	}

	/**
	 * Fragment Adapter
	 */
	public class MediaViewerPagerAdapter extends XFragmentStatePagerAdapter<MediaViewerDataItem> {

		public MediaViewerPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Null items, as when the intent lacked data, give zero pages.
			return getDataItems(MediaViewerPluginActivity.this) == null ? 0 : getDataItems(MediaViewerPluginActivity.this).size();
		}

		@Override
		public Fragment getItem(int position) {
			return getFragmentAt(MediaViewerPluginActivity.this, position);
		}

		@Override
		public boolean isItemChanged(MediaViewerDataItem oldItem, MediaViewerDataItem newItem) {
			// True only when both are non-null and equal, which for these items means the same
			// object.
			return oldItem != null && newItem != null && oldItem.equals(newItem);
		}

		@Override
		public int findPosition(MediaViewerDataItem mediaViewerDataItem) {
			// Returns -1 for an item no longer in the list and 0 when the list is empty.
			if (getCount() > 0) {
				return getDataItems(MediaViewerPluginActivity.this).indexOf(mediaViewerDataItem);
			}
			return 0;
		}

		@Override
		public MediaViewerDataItem getItemData(int position) {
			// Reads items directly, the same list getDataItems returns; a position at or past the
			// count gives null.
			if (getCount() > position) {
				return items.get(position);
			}
			return null;
		}
	}

	/**
	 * 初始化view pager adapter
	 */
	public final void setupPager() {
		// A new adapter is built on each call, so onNewIntent replaces pages built from earlier
		// data.
		pagerAdapter = new MediaViewerPagerAdapter(getSupportFragmentManager());
		photoViewPager.setAdapter(pagerAdapter);
		photoViewPager.setCurrentItem(showIndex);
		updateTitle(showIndex);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The close transition runs on every back, including the one after the last item is
		// deleted.
		DisplayAnimUtils.applyCloseTransition(this);
	}

	@Override
	public void onClick(View v) {
		//关闭
		if (v.getId() == R.id.closeIv) {
			onBackPressed();
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LegacyBackPressCompat.installBackCallback(this);
		SystemBarInsetsUtils.makeWindowEdgeToEdge(this);
		setContentView(R.layout.activity_mediaviewer_plugin);
		StatusBarUtils.setStatusBarColor(this, Color.BLACK, 0);

		// Order matters: views exist only after setContentView, and setupPager needs items and
		// showIndex from readIntentData plus the pager and title from initViews.
		setupTopBarInsets();

		readIntentData();
		initViews();
		setupPager();

		//神策埋点
		if (isOrderPhotoViewer()) {
			// The analytics show event is tracked on the pager, and only for order photo viewers.
			SAShowEventBuilder builder = SATracker.show()
					.objModule("zzc_rental")
					.objType(PHOTO_BROWSER_URL)
					.category("图片详情页")
					.label("图片详情")
					.action("show");
			builder.track(photoViewPager);
		}
	}

	private void setupTopBarInsets() {
		View topBar = findViewById(R.id.mediaViewerTopbarLayout);
		final int topBarAppHeight = getResources().getDimensionPixelSize(R.dimen.app_topbar_height);
		SystemBarInsetsUtils.applyHeightInsets(topBar, topBarAppHeight);
	}

	/** 读取Intent中入参 */
	private void readIntentData() {
		Intent it = getIntent();
		if (it != null) {
			Bundle b = it.getExtras();
			if (b != null) {
				final Serializable serializable = b.getSerializable(EXTRA_DATA);
				// Anything other than MediaViewerData is ignored and the fields keep their
				// previous values, which matters when onNewIntent brings an intent without data.
				if (serializable != null && serializable instanceof MediaViewerData) {
					viewerData = (MediaViewerData)serializable;
					showIndex  = viewerData.getShowIndex();
					items = viewerData.getItems();
				}
			}
		}
	}

    /**
     * 接收新Intent并刷新数据
     */
    @Override
    public void onNewIntent(Intent intent) {

        super.onNewIntent(intent);

        // Replacing the stored intent lets readIntentData see the new extras instead of the launch
        // ones.
        setIntent(intent);

        readIntentData();
        setupPager();
    }
}
