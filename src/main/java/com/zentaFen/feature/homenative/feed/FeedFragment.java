/*
 * Shows one tab of a home feed in a two-column staggered grid and appends pages from FeedModel as
 * the user reaches the bottom. newInstance packs the tab's settings into arguments, and
 * onCreateView reads them back. onViewCreated resets the model's paging, registers for EventBus,
 * wires the list and the LiveData observer, and then loads the first page. Scrolling reports first
 * exposure of visible items, passes scroll state up to an enclosing MainFragment, and toggles a
 * go-top button that the host activity owns. A matching RefreshFeedEvent clears the list and
 * reloads from page one, optionally for a new region.
 */
package com.zentaFen.feature.homenative.feed;

import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.zentaFen.R;
import com.zentaFen.common.base.BaseAppFragment;
import com.zentaFen.feature.home.HomeActivity;
import com.zentaFen.feature.homenative.MainFragment;
import com.zentaFen.feature.homenative.bean.IHomeItem;
import com.zentaFen.feature.homenative.event.RefreshFeedEvent;
import com.zentaFen.feature.homenative.foreign.bean.FeedNullData;
import com.zentaFen.feature.homenative.foreign.bean.SingleBanner;
import com.zentaFen.feature.homenative.foreign.holder.AccommodationHolder;
import com.zentaFen.feature.homenative.foreign.holder.AssistantHolder;
import com.zentaFen.feature.homenative.foreign.holder.AttractionHolder;
import com.zentaFen.feature.homenative.foreign.holder.BenefitHolder;
import com.zentaFen.feature.homenative.foreign.holder.CampgroundHolder;
import com.zentaFen.feature.homenative.foreign.holder.ContentHolder;
import com.zentaFen.feature.homenative.foreign.holder.DiscountHolder;
import com.zentaFen.feature.homenative.foreign.holder.FeedNullDataHolder;
import com.zentaFen.feature.homenative.foreign.holder.FiveBannerHolder;
import com.zentaFen.feature.homenative.foreign.holder.FourBannerHolder;
import com.zentaFen.feature.homenative.foreign.holder.HomeHeaderHolder;
import com.zentaFen.feature.homenative.foreign.holder.ISpaceHolder;
import com.zentaFen.feature.homenative.foreign.holder.IntervalHolder;
import com.zentaFen.feature.homenative.foreign.holder.JourneyXHolder;
import com.zentaFen.feature.homenative.foreign.holder.PictureHolder;
import com.zentaFen.feature.homenative.foreign.holder.PoiHolder;
import com.zentaFen.feature.homenative.foreign.holder.PopularHolder;
import com.zentaFen.feature.homenative.foreign.holder.RecommendHolder;
import com.zentaFen.feature.homenative.foreign.holder.ThreeBannerHolderA;
import com.zentaFen.feature.homenative.foreign.holder.ThreeBannerHolderB;
import com.zentaFen.feature.homenative.foreign.holder.TitleHolder;
import com.zentaFen.feature.homenative.foreign.holder.TwoBottomBannerHolder;
import com.zentaFen.feature.homenative.foreign.holder.TwoTopBannerHolder;
import com.zentaFen.feature.share.ScreenShotShareData;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.widget.recyclerview.TalentSupportAdapter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FeedFragment extends BaseAppFragment {

    /**
     * Set by onHiddenChanged and setUserVisibleHint; the go-top button and the visible-only
     * network check act only when hidden is false and userVisible is true.
     */
    public boolean hidden;
    public boolean userVisible;
    /**
     * Bundle keys written by newInstance and read back in onCreateView.
     */
    public static final String KEY_TITLE = "key_title";
    public static final String KEY_TITLE_ID = "key_title_id";
    public static final String KEY_TAG = "key_tag";
    public static final String KEY_REGION = "key_region";
    public static final String KEY_REGION_NAME = "key_region_name";
    public static final String KEY_CITY = "key_city";
    public static final String KEY_SOURCE_ID = "key_source_id";
    public static final String KEY_TAB_TYPE = "key_tab_type";


    /**
     * feed流类型，以此区分不同的feed流
     * 例如 zzc、crc、chartered
     */
    public String tag;
    public String title;
    /**
     * Copied from the arguments in onCreateView; region, city and regionName can later be replaced
     * by a RefreshFeedEvent whose regionChanged is set.
     */
    public int region;
    public String regionName;
    public int city;
    public String sourceId;
    public String tabType;
    public String titleId;
    /**
     * Derived from tag by applyCarType and passed to both model load calls; it stays null for any
     * tag other than crc, zzc or chartered.
     */
    public String carType;

    public final int pageSize = 30;

    public FeedModel viewModel;
    public RecyclerView recyclerView;
    public SmartRefreshLayout refreshLayout;
    public TalentSupportAdapter adapter;
    public StaggeredGridLayoutManager layoutManager;
    /**
     * Looked up lazily from the host activity rather than this fragment's layout, and set back to
     * null when the fragment is hidden or its view is destroyed, so the next visible fragment
     * fetches it again.
     */
    public ImageView goTopView;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_feed;
    }

    /**
     * Must run after onViewCreated has assigned recyclerView, refreshLayout and viewModel, because
     * it uses all three.
     */
    private void initRecyclerView() {

        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // A 4 dp base spacing; the decoration multiplies it for the outer edges of each column.
        recyclerView.addItemDecoration(new SpaceBaseItemDecoration(recyclerView, SizeUtils.dp2px(4.0F)));

        // Pull-to-refresh is off, so the only paging trigger is load-more at the bottom, which
        // calls loadFeed.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(this::onLoadMoreRequested);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // The screen width and a zero offset are handed to MainFragment.animateCouponIcon on
            // every scroll state change.
            final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            final float width = displayMetrics.widthPixels;
            final float offset = 0;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Holds the smallest first-visible and the largest last-visible position across
                // both columns.
                final int[] itemBounds = getVisibleSpanBounds(layoutManager);
                // The coupon icon is animated only when the nesting is FeedFragment inside
                // FeedWrapperFragment inside MainFragment.
                Fragment wrapperFragment = FeedFragment.this.getParentFragment();
                if (wrapperFragment instanceof FeedWrapperFragment) {
                    Fragment mainFragment = wrapperFragment.getParentFragment();
                    if (mainFragment instanceof MainFragment) {
                        ((MainFragment) mainFragment).animateCouponIcon(width, offset, newState);
                    }
                }

                // 对可见范围内尚未上报的条目进行曝光上报
                List<?> feedItems = adapter.getItems();
                for (int i = itemBounds[0]; i <= itemBounds[1]; i++) {
                    // Skips positions outside the list, such as -1 when a column has no visible
                    // item.
                    if (i >= 0 && i < feedItems.size()) {
                        Object obj = feedItems.get(i);
                        if (obj instanceof IHomeItem) {
                            IHomeItem homeItem = (IHomeItem) obj;
                            // Items already marked hasTracked are skipped, so each item is
                            // reported on its first exposure only.
                            if (!homeItem.hasTracked) {
                                ((IHomeItem) obj).onFirstExpose();
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only the fragment the user is looking at drives the shared go-top button, with a
                // threshold of position 30.
                if (!hidden && userVisible) {
                    initGoTopView();
                    updateGoTopVisibility(30);
                }
            }
        });

        // Each holder class is registered with the adapter so the item types it renders can be
        // shown; SingleBanner registers its own holders.
        adapter = new TalentSupportAdapter();
        adapter.register(HomeHeaderHolder.class);
        adapter.register(RecommendHolder.class);
        adapter.register(BenefitHolder.class);
        adapter.register(IntervalHolder.class);
        adapter.register(AssistantHolder.class);
        adapter.register(FiveBannerHolder.class);
        adapter.register(FourBannerHolder.class);
        adapter.register(ThreeBannerHolderB.class);
        adapter.register(ThreeBannerHolderA.class);
        adapter.register(TwoTopBannerHolder.class);
        adapter.register(TwoBottomBannerHolder.class);
        SingleBanner.registerHolders(adapter);
        adapter.register(TitleHolder.class);
        adapter.register(PictureHolder.class);
        adapter.register(ContentHolder.class);
        adapter.register(PoiHolder.class);
        adapter.register(DiscountHolder.class);
        adapter.register(FeedNullDataHolder.class);
        adapter.register(AttractionHolder.class);
        adapter.register(PopularHolder.class);
        adapter.register(AccommodationHolder.class);
        adapter.register(CampgroundHolder.class);
        adapter.register(JourneyXHolder.class);
        recyclerView.setAdapter(adapter);

        // LiveData redelivers its latest value to a new observer, so it is cleared first; the
        // observer then gets null and returns instead of appending an old page again.
        viewModel.getFeedItems().setValue(null);

        // The observer is owned by the fragment, not the view, so observers left from an earlier
        // view creation are removed; otherwise each page would be appended once per observer.
        viewModel.getFeedItems().removeObservers(this);
        viewModel.getFeedItems().observe(this, trips -> {
            // Null marks a reset rather than a page, so nothing is appended.
            if (null == trips) {
                return;
            }

            // A non-empty page asks the wrapper fragment to recompute its toolbar minimum height.
            if (!trips.isEmpty()) {
                if (getParentFragment() instanceof FeedWrapperFragment) {
                    ((FeedWrapperFragment) getParentFragment()).updateToolbarMinHeight();
                }
            }

            if (adapter != null) {
                if (adapter.getItemCount() >= 1) {
                    // A trailing FeedNullData placeholder is removed before new items are
                    // appended, so it never ends up between two pages.
                    IHomeItem lastItem = (IHomeItem) adapter.getItem(adapter.getItemCount() - 1);
                    if (lastItem instanceof FeedNullData) {
                        adapter.removeItems(adapter.getItemCount() - 1, 1, false);
                        adapter.notifyDataSetChanged();
                    }
                }
                adapter.addItems(trips);

                boolean hasTrips = trips.size() > 0;
                // Load-more is re-enabled on every page; an empty page, for example size 0, ends
                // paging with the no-more-data footer, while any non-empty page just closes the
                // loading state.
                refreshLayout.setEnableLoadMore(true);
                if (hasTrips) {
                    refreshLayout.finishLoadMore(true);
                } else {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        });
    }

    /**
     * Ignores the layout argument; loadFeed goes through reloadFeed, which does not receive region
     * or city.
     */
    private void onLoadMoreRequested(RefreshLayout refreshLayout) {
        loadFeed();
    }

    /**
     * Packs every tab setting into arguments so they are restored with the fragment; region and
     * city are ints and default to 0 if absent.
     */
    public static FeedFragment newInstance(String titleId, String title, String tag, int region,
                                           String regionName, int city, String sourceId, String tabType) {
        FeedFragment feedFragment = new FeedFragment();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putString(KEY_TITLE_ID, titleId);
        args.putString(KEY_TAG, tag);
        args.putInt(KEY_REGION, region);
        args.putString(KEY_REGION_NAME, regionName);
        args.putInt(KEY_CITY, city);
        args.putString(KEY_SOURCE_ID, sourceId);
        args.putString(KEY_TAB_TYPE, tabType);
        feedFragment.setArguments(args);
        return feedFragment;
    }

    /**
     * Takes the minimum of the first array and the maximum of the last array; for example, first
     * {5, 3} and last {9, 12} give {3, 12}. Both arrays must be non-empty, since index 0 seeds
     * each search.
     */
    public final int[] mergeSpanBounds(int[] firstVisibleItemPositions, int[] lastVisibleItemPositions) {
        int leftMostSpanIndex = firstVisibleItemPositions[0];
        int rightMostSpanIndex = lastVisibleItemPositions[0];
        int i;
        for (i = 1; i < firstVisibleItemPositions.length; i++) {
            int currentMinTopSpan = firstVisibleItemPositions[i];
            if (leftMostSpanIndex > currentMinTopSpan) {
                leftMostSpanIndex = currentMinTopSpan;
            }
        }
        for (i = 1; i < lastVisibleItemPositions.length; i++) {
            int currentMaxTopSpan = lastVisibleItemPositions[i];
            if (rightMostSpanIndex < currentMaxTopSpan) {
                rightMostSpanIndex = currentMaxTopSpan;
            }
        }
        int[] minTopAndMaxBottom = {leftMostSpanIndex, rightMostSpanIndex};
        return minTopAndMaxBottom;
    }

    /**
     * Both arrays are sized to the span count (2 here), as the StaggeredGridLayoutManager lookups
     * require.
     */
    public final int[] getVisibleSpanBounds(StaggeredGridLayoutManager layoutManager) {
        int[] firstVisibleItem = new int[layoutManager.getSpanCount()];
        int[] lastVisibleItem = new int[layoutManager.getSpanCount()];
        layoutManager.findFirstVisibleItemPositions(firstVisibleItem);
        layoutManager.findLastVisibleItemPositions(lastVisibleItem);
        return mergeSpanBounds(firstVisibleItem, lastVisibleItem);
    }

    /**
     * The float velocities are truncated to int; the call does nothing before the view has been
     * created.
     */
    public void fling(float velocityX, float velocityY) {
        if (recyclerView != null) {
            recyclerView.fling((int) velocityX, (int) velocityY);
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Adds spacing only around holders that implement ISpaceHolder. With the 4 dp base, a
     * left-column card gets 12 dp on the left and 4 dp on the right, and a right-column card gets
     * the mirror image. That gives 12 dp at the screen edges, 8 dp between the columns and 8 dp
     * between stacked cards.
     */
    public class SpaceBaseItemDecoration extends RecyclerView.ItemDecoration {
        public final int spacing;
        public final RecyclerView recyclerView;

        public SpaceBaseItemDecoration(RecyclerView recyclerView, int spacing) {
            this.spacing = spacing;
            this.recyclerView = recyclerView;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            RecyclerView.ViewHolder holder = this.recyclerView.getChildViewHolder(view);
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            int spanIndex = layoutParams.getSpanIndex();
            if (holder instanceof ISpaceHolder) {
                outRect.top = spacing;
                outRect.bottom = spacing;
                if (spanIndex == 0) {
                    outRect.left = spacing * 3;
                    outRect.right = spacing;
                } else {
                    outRect.left = spacing;
                    outRect.right = spacing * 3;
                }
            } else {
                // Non-spacing items, for example headers and banners, get no inset on any side.
                outRect.top = outRect.bottom = outRect.left = outRect.right = 0;
            }
        }
    }

    /**
     * Expands the wrapper's app bar, jumps to position 0 without animation, then clears the shared
     * flag and hides the button.
     */
    public final void onGoTopClicked(View view) {
        Fragment parentFragment = FeedFragment.this.getParentFragment();
        if (parentFragment instanceof FeedWrapperFragment) {
            ((FeedWrapperFragment) parentFragment).expandAppBar();
        }
        recyclerView.scrollToPosition(0);
        // A static flag that mirrors the button's visibility for HomeActivity.
        HomeActivity.goTopEnabled = false;
        view.setVisibility(View.GONE);
    }

    /**
     * The button is shared by every feed fragment in the activity, so whichever fragment
     * initialises it last takes over its click listener. Needs getActivity() to be non-null.
     */
    public final void initGoTopView() {
        if (goTopView == null) {
            goTopView = getActivity().findViewById(R.id.goTop);
            goTopView.setOnClickListener(view -> {
                onGoTopClicked(view);
            });
        }
    }

    /**
     * tag must not be null, because switching on a null String throws NullPointerException; an
     * unknown tag leaves carType unchanged.
     */
    public final void applyCarType(String tag) {
        switch (tag) {
            case "crc":
                carType = "domestic_car_rental";
                break;
            case "zzc":
                carType = "foreign_car_rental";
                break;
            case "chartered":
                carType = "foreign_chartered_car";
                break;
            default:
                break;
        }
    }

    public final void loadFeed() {
        // If checkNetwork returns false, the load-more footer is closed as failed so it can be
        // tried again, and no request is made.
        if (!checkNetwork()) {
            refreshLayout.finishLoadMore(false);
            return;
        }
        viewModel.reloadFeed(activity, titleId, title, carType, regionName, sourceId, tabType);
    }

    /**
     * Returns early until onCreateView has read tag and titleId, because visibility callbacks can
     * arrive before that. Becoming visible picks up the button and recomputes it; any other state
     * drops the reference.
     */
    public final void onVisibilityChanged() {
        if (tag == null || titleId == null) {
            return;
        }
        if (!hidden && userVisible) {
            initGoTopView();
            updateGoTopVisibility(30);
        } else {
            goTopView = null;
        }
    }

    public final void loadFeedPage(int region, int city) {
        // The checkNetwork result is not used here; the load goes ahead either way.
        if (userVisible && !hidden) {
            checkNetwork();
        }
        viewModel.loadFeed(activity, region, city, titleId, title, carType, regionName, sourceId, tabType);
    }

    /**
     * Shows the button only when minPosition is above 2 and the second column's last visible
     * position has reached it. For example, with minPosition 30, {28, 31} shows it and {20, 25}
     * hides it; a minPosition of 2 or less always hides it. Reading index 1 relies on two spans.
     */
    public final void updateGoTopVisibility(int minPosition) {
        if (minPosition > 2) {
            int[] visibleItem = new int[2];
            visibleItem = layoutManager.findLastVisibleItemPositions(visibleItem);
            if (visibleItem[1] >= minPosition) {
                // The flag is set only on the switch from GONE, so a button that is already
                // visible is left as it is.
                if (View.GONE == goTopView.getVisibility()) {
                    goTopView.setVisibility(View.VISIBLE);
                    HomeActivity.goTopEnabled = true;
                }
                return;
            }
        }
        HomeActivity.goTopEnabled = false;
        goTopView.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must be present, as newInstance sets them, and they are read before the
        // view is built so that carType is ready for the first load.
        Bundle args = getArguments();
        titleId = args.getString(KEY_TITLE_ID);
        title = args.getString(KEY_TITLE);
        tag = args.getString(KEY_TAG);
        region = args.getInt(KEY_REGION, 0);
        regionName = args.getString(KEY_REGION_NAME);
        city = args.getInt(KEY_CITY, 0);
        sourceId = args.getString(KEY_SOURCE_ID);
        tabType = args.getString(KEY_TAB_TYPE);
        applyCarType(tag);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.rvFeed);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        // The model is scoped to the fragment and outlives the view, which is why its page and
        // anchor are reset below.
        viewModel = ViewModelProviders.of(this).get(FeedModel.class);
        viewModel.getFeedItems().setValue(null);
        // Loading starts again from the first page, with no cursor, each time the view is created.
        viewModel.feedPage = 1;
        viewModel.anchor = "";
        // Paired with the unregister in onDestroyView; EventBus throws if the same subscriber is
        // registered twice.
        EventBus.getDefault().register(this);
        getLifecycle().addObserver(viewModel);
        initRecyclerView();

        // The first page uses the region and city taken from the arguments.
        loadFeedPage(region, city);
    }

    @Override
    public void onDestroyView() {
        // Drops the activity button reference so a recreated view fetches it and rebinds its
        // listener.
        goTopView = null;
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onScreenShotEvent(ScreenShotShareData screenShot) {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Both visibility callbacks store their state and then re-evaluate the go-top button.
        this.userVisible = isVisibleToUser;
        onVisibilityChanged();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        onVisibilityChanged();
    }

    /**
     * Delivered on the main thread. The event must carry this fragment's tag, and a null titleId
     * in the event targets every tab with that tag. For example, tag "zzc" with titleId null
     * reloads all zzc feeds.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefresh(RefreshFeedEvent event) {
        if (!tag.equals(event.tag)) {
            return;
        }
        if (event.titleId != null && !titleId.equals(event.titleId)) {
            return;
        }
        // Clears the items and the LiveData and resets paging in that order, so the reload starts
        // from page one with no cursor and nothing stale is appended.
        adapter.clearItems(true);
        viewModel.getFeedItems().setValue(null);
        viewModel.feedPage = 1;
        viewModel.anchor = "";
        // Region fields are replaced only when the event says the region changed; otherwise the
        // current region and city are reused.
        if (event.regionChanged) {
            region = event.region;
            city = event.city;
            regionName = event.regionName;
        }
        loadFeedPage(region, city);
    }

}
