/*
 * Drives a home list screen that pairs a pull-to-refresh RecyclerView with a collapsible top bar.
 * The view is bound in onViewCreated, and onActivityCreated then wires refresh and load-more
 * callbacks, builds the list and its scroll listener, and finally hands off to the subclass
 * through initContent. Scrolling drives the top bar: near the top of the list it interpolates the
 * bar height, the company text alpha and the search box width, and further down it pins the
 * collapsed layout. The class also starts and pauses one in-list video ad, pads the content below
 * the status bar, and stays registered on the default EventBus from onCreate to onDestroy.
 */
package com.zentaFen.feature.homenative;

import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.sensorsdata.analytics.android.sdk.SubScreenAutoTracker;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.zentaFen.R;
import com.zentaFen.feature.home.SubHomeNativeFragment;
import com.zentaFen.feature.home.ad.AdBean;
import com.zentaFen.feature.home.ad.AdManager;
import com.zentaFen.feature.homenative.bean.BaseHeaderBean;
import com.zentaFen.feature.homenative.crc.holder.CrcHeaderHolder;
import com.zentaFen.feature.homenative.foreign.bean.HomeAdBannerBean;
import com.zentaFen.feature.homenative.foreign.holder.HomeAdBannerHolder;
import com.zentaFen.feature.homenative.foreign.holder.HomeHeaderHolder;
import com.zentaFen.feature.homenative.search.bean.UserMessage;
import com.zentaFen.feature.topbar.TopbarEvent;
import com.zentaFen.util.SystemBarInsetsUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.ViewUtils;
import com.calneno.common.widget.recyclerview.TalentSupportAdapter;
import com.calneno.common.widget.recyclerview.support.HolderMessage;
import com.calneno.common.widget.recyclerview.support.Subscriber;

import org.greenrobot.eventbus.EventBus;

/**
 * 自驾列表相关activity逻辑都可以提取到这里
 */
public abstract class BaseRentCarFragment extends SubHomeNativeFragment implements SubScreenAutoTracker {
	public RecyclerView recyclerView;
	public SmartRefreshLayout refreshLayout;
	public RelativeLayout messageLayout;
	public HomeTopbarView topbar;
	public TextView companyDescText;
	public TextView companyText;
	public Guideline guideline;
	/**
	 * Copied from the shouldReload flag of any BaseHeaderBean that a holder publishes through the
	 * adapter's message center.
	 */
	public boolean shouldReload = true;
	public LinearLayoutManager layoutManager;
	public LinearLayout searchLayout;
	public boolean keepTopbarVisible;
	public EditText searchEdit;
	public ImageView searchIcon;
	public TopbarEvent topbarEvent;
	public ImageView couponIcon;
	public RecyclerView.OnScrollListener scrollListener;
	public boolean scrolling;
	public boolean refreshing;
	public TalentSupportAdapter adapter;
	public LinearLayout topbarContainer;
	public boolean videoPlaying;
	
	/**
	 * No-op hook; subclasses may override it.
	 */
	public void onHintChanged(String hint) {
	
	}
	
	public void onTopbarScrolled(int scrollY) {
	
	}
	
	public void onCollapseChanged(int collapseValue) {
	
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		// The superclass call must come first: this step relies on refreshLayout and recyclerView,
		// which are bound in onViewCreated before this callback runs.
		super.onActivityCreated(savedInstanceState);
		
		topbarEvent = new TopbarEvent(String.valueOf(R.id.home_webview));
		topbarEvent.setLeftWidth(1f);
		topbarEvent.setHeight(1f);
		topbarEvent.setOpacity(1f);
		topbarEvent.setTitleColor(getString(R.string.app_home_title));
		
		refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
			@Override
			public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
				BaseRentCarFragment.this.onLoadMoreData(refreshLayout);
			}
			
			@Override
			public void onRefresh(@NonNull RefreshLayout refreshLayout) {
				// A pull-to-refresh reloads the list through the subclass and also refreshes user
				// messages; load-more does only the former.
				BaseRentCarFragment.this.onRefreshData(refreshLayout);
				UserMessage.refresh(getActivity());
			}
		});
		// Builds the layout manager and adapter before initContent so that subclass content code
		// finds them ready.
		initRecyclerView();
		initContent();
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
		recyclerView = (RecyclerView) findViewById(R.id.rentCarRv);
		topbar = view.findViewById(R.id.topbarLayout);
		topbar.setOnClickListener(this);
		topbar.setHeaderState(false, null, false);
		// Runs after topbar is bound so that its status bar inset is part of the padding
		// calculation.
		setupSystemBarInsets(view);
		searchLayout = (LinearLayout)topbar.findViewById(R.id.ll_search);
		searchEdit = (EditText)topbar.findViewById(R.id.et_search);
		searchIcon = topbar.findViewById(R.id.iv_search);
		messageLayout = (RelativeLayout)topbar.findViewById(R.id.rl_message);
		couponIcon = (ImageView)topbar.findViewById(R.id.iv_bar_coupon);
		guideline = (Guideline) findViewById(R.id.guideline);
		companyDescText = (TextView) findViewById(R.id.companyDescTv);
		companyText = (TextView) findViewById(R.id.companyTv);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unregister call in onDestroy, so registration spans the whole fragment
		// lifetime rather than the view lifetime.
		EventBus.getDefault().register(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Without a network it ends the load-more with failure and returns false; otherwise it clears
	 * refreshing and returns true, so callers can tell whether to go on loading.
	 */
	public boolean onLoadMoreData(@NonNull RefreshLayout refreshLayout) {
		if (!checkNetwork()) {
			this.refreshLayout.finishLoadMore(false);
			return false;
		}
		refreshing = false;
		return true;
	}
	
	public boolean onRefreshData(@NonNull RefreshLayout refreshLayout) {
		// The layout is kept in pendingRefreshLayout, which onDestroyView clears so that it does
		// not outlive its view.
		pendingRefreshLayout = refreshLayout;
		refreshing = true;
		return true;
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.topbarLayout) {
			// Tapping the top bar scrolls the list back to its first item.
			ViewUtils.scrollToTop(recyclerView);
		}
	}
	
	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	
	public abstract void initContent();
	
	public RefreshLayout pendingRefreshLayout;
	
	@Override
	public void onDestroyView() {
		pendingRefreshLayout = null;
		super.onDestroyView();
	}
	
	/**
	 * Starts one video ad among the visible rows and returns its holder, or null when none
	 * qualifies or any exception occurs.
	 */
	public HomeAdBannerHolder startVisibleAdVideo(TXCloudVideoView videoView, TXVodPlayer player) {
		if (layoutManager != null && layoutManager.getChildCount() > 0) {
			try {
				int top = layoutManager.findFirstVisibleItemPosition();
				int bottom = layoutManager.findLastVisibleItemPosition();
				String quality = "";
				int needPostion = -1;
				// Walks from the last visible position up to the first, so a later match
				// overwrites an earlier one and the topmost visible video ad wins; with rows 3 to
				// 7 visible and ads at 4 and 6, position 4 is played.
				for (int i = bottom; i >= top; i--) {
					Object data = adapter.getItem(i);
					if (data instanceof HomeAdBannerBean) {
						HomeAdBannerBean bean = (HomeAdBannerBean) data;
						if (bean.adBean != null && "video".equals(bean.adBean.getResourceType()) && recyclerView.findViewHolderForAdapterPosition(i) instanceof HomeAdBannerHolder) {
							// The source is the first resource's variant whose size is closest to
							// the screen ratio for this ad slot.
							double ratio = AdManager.getInstance().getScreenRatio("infocard");
							if (bean.adBean.getResources().size() > 0 && bean.adBean.getResources().get(0) != null) {
								if (bean.adBean.getResources().get(0).getClosestSize(ratio) != null) {
									quality = bean.adBean.getResources().get(0).getClosestSize(ratio).getSrc();
									String path = AdManager.getInstance().getAdFilePath(bean.adBean, quality);
									if (!TextUtils.isEmpty(path)) {
										// When a local file path exists for this variant, it is
										// played from disk in place of its src.
										quality = "file://" + path;
									}
									needPostion = i;
								}
							}
						}
					}
				}
				
				if (needPostion >= 0 && !TextUtils.isEmpty(quality)) {
					HomeAdBannerHolder holder = (HomeAdBannerHolder) recyclerView.findViewHolderForAdapterPosition(needPostion);
					if (holder != null) {
						playAdVideo(holder, quality, videoView, player);
						return holder;
					}
				}
			} catch (Exception ignored) {
			}
		}
		return null;
	}
	
	/**
	 * Pauses when the view is not fully shown and resumes when it is, skipping the call if the
	 * player is already in that state.
	 */
	public void resumeOrPauseVideo(TXCloudVideoView videoView, TXVodPlayer player) {
		if (videoView != null && player != null) {
			if (isNotFullyVisible(videoView)) {
				if (player.isPlaying()) {
					player.pause();
				}
			} else {
				if (!player.isPlaying()) {
					player.resume();
				}
			}
		}
	}
	
	public void playAdVideo(HomeAdBannerHolder holder, String quality, TXCloudVideoView videoView, TXVodPlayer player) {
		videoPlaying = true;
		holder.attachVideoView(videoView);
		player.startPlay(quality);
	}
	
	/**
	 * Returns false only when the view has a visible rect as wide as its measured width and at
	 * least 200 pixels tall; in every other case, including a view that is off screen, it returns
	 * true.
	 */
	public boolean isNotFullyVisible(View v) {
		Rect rect = new Rect();
		boolean visible = v.getGlobalVisibleRect(rect);
		if (visible && rect.width() >= v.getMeasuredWidth() && rect.height() >= 200) {
			return !visible;
		}
		return true;
	}
	
	public void initRecyclerView() {
		int screenW = getResources().getDisplayMetrics().widthPixels;
		final int maxValue = screenW;
		// Sets the narrowest search box width; the screen width sets the upper bound of the widest
		// one.
		final int minValue = SizeUtils.dp2px(32);
		layoutManager = new LinearLayoutManager(activity);
		layoutManager.setOrientation(RecyclerView.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		
		scrollListener = new RecyclerView.OnScrollListener() {
			public float topRowVerticalPosition = 0;
			public int collapseValue;
			public int dest;
			public ValueAnimator destAnim;
			public ValueAnimator animator;
			public View firstItem;
			
			@Override
			public void onScrolled(RecyclerView rv, int dx, int dy) {
				// The list's total scroll offset; onScrollStateChanged compares it with zero to
				// choose which bar runs its marquee.
				topRowVerticalPosition = rv.computeVerticalScrollOffset();
				updateTopbarAlpha(topRowVerticalPosition, topbar, topbarEvent);
				int maxHeight = topbar.getCollapsedHeight();
				int collapseHeight = SizeUtils.dp2px(26);
				if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
					firstItem = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).findViewByPosition(0);
				} else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
					firstItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findViewByPosition(0);
				}
				//横向长度
				dest = maxValue - messageLayout.getWidth() - (getCouponIcon(BaseRentCarFragment.this).getVisibility() == View.VISIBLE ? getCouponIcon(BaseRentCarFragment.this).getWidth() : 0) - SizeUtils.dp2px(34);
				// When position 0 is not attached the list is past the header, so the fully
				// collapsed layout is applied.
				if (firstItem == null) {
					if (dest != 0) {
						updateTopbarLayout(maxHeight, dest);
					}
					return;
				}
				float yOffsetF = firstItem.getTop();
				// The height and width interpolation only runs while the first item's top is
				// within 26dp of the list top.
				if (Math.abs(yOffsetF) < collapseHeight) {
					// inc is the share of the collapse distance still left and dec is the share
					// already scrolled; if 26dp is 78 px and the first item's top is -39, both are
					// 0.5, the bar is maxHeight + 39 tall and the search box sits halfway between
					// minValue and dest.
					double inc = (collapseHeight - Math.abs(yOffsetF)) / (double) collapseHeight;
					double dec = Math.abs(yOffsetF) / (double) collapseHeight;
					companyDescText.setAlpha((float) inc);
					companyText.setAlpha((float) inc);
					// The bar height stays between the collapsed height and that height plus 26dp,
					// and the guideline moves with it.
					int h = (int) (maxHeight + inc * collapseHeight);
					guideline.setGuidelineBegin(h);
					topbar.setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
					if (getActivity() != null) {
						searchLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.bg_search_et));
					}
					searchEdit.setVisibility(View.VISIBLE);
					// The search box narrows from dest at rest to minValue as the first item's top
					// nears -26dp.
					collapseValue = (int) (minValue + dec * (dest - minValue));
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) searchLayout.getLayoutParams();
					layoutParams.width = collapseValue;
					searchLayout.setLayoutParams(layoutParams);
				} else {
					// Past the collapse distance, the collapsed height and full dest width are
					// pinned.
					updateTopbarLayout(maxHeight, dest);
				}
			}
			
			@Override
			public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
				super.onScrollStateChanged(rv, newState);
				// When scrolling stops, only the first header holder among attached children is
				// updated; its top bar notice scrolls only at offset 0.
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					// At offset zero the header bar runs its marquee, and once scrolled the top
					// bar does, so the two take opposite values.
					boolean isDown = topRowVerticalPosition > 0;
					if (recyclerView != null) {
						RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
						int count = lm.getChildCount();
						for (int index = 0; index < count; index++) {
							View child = lm.getChildAt(index);
							RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
							if (holder instanceof HomeHeaderHolder) {
								((HomeHeaderHolder) holder).topbarView.setMarqueeIfNeed(!isDown);
								break;
							} else if (holder instanceof CrcHeaderHolder) {
								((CrcHeaderHolder) holder).topbarView.setMarqueeIfNeed(!isDown);
								break;
							}
						}
					}
					
					if (topbar != null) {
						topbar.setMarqueeIfNeed(isDown);
					}
				}
			}
		};
		
		recyclerView.addOnScrollListener(scrollListener);
		
		adapter = new TalentSupportAdapter();
		
		adapter.getMessageCenter().subscribe(new Subscriber() {
			@Override
			public void onMessage(HolderMessage message) {
				if (message.getData() instanceof BaseHeaderBean) {
					// Lets a header holder control whether the list reloads.
					shouldReload = ((BaseHeaderBean) message.getData()).shouldReload;
				}
			}
		});
		
		recyclerView.setAdapter(adapter);
	}
	
	/**
	 * Applies the fully collapsed state: company texts hidden, top bar and guideline at height h,
	 * search box at width dest.
	 */
	public final void updateTopbarLayout(int h, int dest) {
		companyDescText.setAlpha(0);
		companyText.setAlpha(0);
		guideline.setGuidelineBegin(h);
		topbar.setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
		searchLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.bg_search_et));
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) searchLayout.getLayoutParams();
		layoutParams.width = dest;
		searchLayout.setLayoutParams(layoutParams);
	}
	
	/**
	 * Static accessors that let the scroll listener and other callers reach the fragment's views
	 * and collapsed layout.
	 */
	public static ImageView getCouponIcon(BaseRentCarFragment fragment) {
		return fragment.couponIcon;
	}
	
	public static RelativeLayout getMessageLayout(BaseRentCarFragment fragment) {
		return fragment.messageLayout;
	}
	
	public static EditText getSearchEdit(BaseRentCarFragment fragment) {
		return fragment.searchEdit;
	}
	
	public static LinearLayout getSearchLayout(BaseRentCarFragment fragment) {
		return fragment.searchLayout;
	}
	
	public static void applyTopbarLayout(BaseRentCarFragment fragment, int h, int dest) {
		fragment.updateTopbarLayout(h, dest);
	}
	
	public View contentView;
	public int basePaddingTop;
	
	/**
	 * Remembers the root's original top padding so that each later update adds the inset to that
	 * base instead of to the padding it has already set.
	 */
	public final void setupSystemBarInsets(View root) {
		contentView = root;
		basePaddingTop = root.getPaddingTop();
		SystemBarInsetsUtils.setStatusBarInsetsListener(root, this::onInsetsApplied);
		// Posted to run after layout, once the top bar can report its own inset; the insets
		// listener repeats the update when insets are dispatched.
		root.post(this::updateStatusBarPadding);
		if (topbar != null) {
			topbar.post(this::updateStatusBarPadding);
		}
	}
	
	public final void onInsetsApplied(View view, int left, WindowInsetsCompat top) {
		updateStatusBarPadding();
	}
	
	public final void updateStatusBarPadding() {
		if (contentView == null){
			return;
		}
		int statusHeight = SystemBarInsetsUtils.getStatusBarHeightOfActivity(activity);
		int topbarStatusInset = topbar == null ? 0 : topbar.getStatusBarInset();
		// Only the part of the status bar height that the top bar does not already cover is added;
		// with a 72 px status bar, a top bar inset of 72 adds nothing and an inset of 0 adds 72.
		int extraInset = Math.max(0, statusHeight - topbarStatusInset);
		SystemBarInsetsUtils.setPaddingTop(contentView, basePaddingTop + extraInset);
	}
}
