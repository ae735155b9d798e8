/*
 * Runs the landmark picker screen. It drives two vertical lists: a list of landmark types and a
 * list with one data row per type. The two lists stay in step, so a tap on a type scrolls the data
 * list, and a user scroll of the data list moves the type selection. initViews must run first,
 * because every other method uses the adapters, layout managers and rootView it sets up. Loading
 * starts with fetchLandmarkData, which reads cached data in the background, applies the stored
 * selection, and then always asks the view model for fresh data using the last known location.
 * View model status updates switch between content, loading and error views, and user picks are
 * sent to analytics.
 */
package com.zentaFen.feature.landmark;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Location;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.sdk.eventbuilder.SATracker;
import com.zentaFen.R;
import com.zentaFen.feature.landmark.model.LandmarkChooseData;
import com.zentaFen.feature.landmark.model.LandmarkChooseDataLandmarkInfo;
import com.zentaFen.feature.landmark.model.LandmarkChooseDataLandmarkType;
import com.zentaFen.feature.landmark.model.LandmarkChooseDataViewModel;
import com.zentaFen.feature.landmark.model.LandmarkStatBean;
import com.zentaFen.feature.location.LocationFetcher;
import com.zentaFen.feature.location.LocationResultData;
import com.zentaFen.feature.place.SearchTypeStatisticsCalculator;
import com.zentaFen.network.NetErrorPage;
import com.zentaFen.tool.AsyncTaskExecutor;
import com.calneno.common.framework.livevw.ActionEntity;
import com.calneno.common.util.GsonUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LandmarkChooseViewController {

    /**
     * Supplies the data key, the map bubble refresh and the mode visibility switch. It is set once
     * in the constructor and is never reassigned.
     */
    public final LandmarkChooseActivity activity;
    /**
     * Assigned in initViews. findViewById dereferences it without a null check, so view lookups
     * before initViews throw.
     */
    @Nullable
    public View rootView;

    public LandmarkChooseDataViewModel viewModel;

    /**
     * Inflated from its ViewStub only the first time it must be shown, so it stays null until an
     * error is first displayed.
     */
    @Nullable
    public NetErrorPage netErrorPage;

    /**
     * Inflated lazily like netErrorPage, the first time loading must be shown.
     */
    @Nullable
    public View loadingView;

    /**
     * type列表
     */
    public RecyclerView typeRecyclerView;

    /**
     * Its selected index follows the first visible data group during user scrolls.
     */
    public LandmarkChooseListTypeAdapter typeAdapter;
    /**
     * 地标数据
     */
    public RecyclerView dataRecyclerView;

    public LandmarkChooseListDataAdapter dataAdapter;

    public LinearLayoutManager dataLayoutManager;

    /**
     * The grouped list last applied by applyLandmarkSelection. The same list instance is handed to
     * both adapters.
     */
    public List<LandmarkChooseDataLandmarkType> landmarks;

    /**
     * Assumed height of one landmark row inside a data group. It converts a child index into a
     * pixel scroll offset.
     */
    public int dataItemHeight;
    public int typeItemHeight;

    /**
     * Built on the first updateNearbyLandmarks call. Only getLastKnownLocation is used, and its
     * listener callbacks are empty.
     */
    public LocationFetcher locationFetcher;
    /**
     * 经度
     */
    public String longitude = "";
    /**
     * 纬度
     */
    public String latitude = "";

    public LandmarkChooseViewController(LandmarkChooseActivity activity) {
        this.activity = activity;
    }

    public void initViews(View rootView) {
        this.rootView = rootView;
        // The view model is obtained before any list is wired.
        initViewModel();

        dataItemHeight = SizeUtils.dp2px(60);
        typeItemHeight = SizeUtils.dp2px(40);

        typeRecyclerView = findViewById(R.id.rv_landmark_type);
        dataRecyclerView = findViewById(R.id.rv_landmark_data);

        // Each data row holds one type group, so data positions line up with type positions. This
        // is why a type index is used directly as a data index below and in onTypeItemClick.
        LinearLayoutManager typeLayoutManager = new LinearLayoutManager(activity);
        typeLayoutManager.setOrientation(RecyclerView.VERTICAL);
        typeRecyclerView.setLayoutManager(typeLayoutManager);

        dataLayoutManager = new LinearLayoutManager(activity);
        dataLayoutManager.setOrientation(RecyclerView.VERTICAL);
        dataRecyclerView.setLayoutManager(dataLayoutManager);
        dataRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {


            // A 10dp gap separates data rows. leftInset is 0dp, so the painted divider spans the
            // whole row width.
            public final int itemSpacing = SizeUtils.dp2px(10);
            public final int leftInset = SizeUtils.dp2px(0);

            @Override
            public void getItemOffsets(@NonNull Rect outRect,
                    @NonNull View view,
                    @NonNull RecyclerView parent,
                    @NonNull RecyclerView.State state
            ) {
                super.getItemOffsets(outRect, view, parent, state);

                RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    // Every row except the last adapter item gets a 10dp bottom gap, so the final
                    // group has no trailing space.
                    if (parent.getChildAdapterPosition(view) != linearLayoutManager.getItemCount() - 1) {
                        outRect.bottom = itemSpacing;
                    }
                }
            }

            @Override
            public void onDraw(@NonNull Canvas c,
                    @NonNull RecyclerView parent,
                    @NonNull RecyclerView.State state
            ) {
                super.onDraw(c, parent, state);
                RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    // Fills the gap under each attached child with a light grey bar of the same
                    // 10dp height. The last attached child is skipped whatever its adapter
                    // position.
                    int childCount = parent.getChildCount();
                    int lastPosition = childCount - 1;

                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setColor(0xFFF6F6F6);

                    for (int i = 0; i < childCount; i++) {
                        if (i != lastPosition) {
                            View view = parent.getChildAt(i);
                            float startX = view.getLeft() + leftInset;
                            float startY = view.getBottom();
                            float endX = view.getRight();
                            float endY = view.getBottom() + itemSpacing;
                            c.drawRect(startX, startY, endX, endY, paint);
                        }
                    }
                }
            }
        });

        typeAdapter = new LandmarkChooseListTypeAdapter(activity);
        typeAdapter.setOnItemClickListener(this::onTypeItemClick);
        typeRecyclerView.setAdapter(typeAdapter);
        dataAdapter = new LandmarkChooseListDataAdapter(activity);

        dataRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Holds the latest scroll state so onScrolled can ignore callbacks that arrive while
            // idle. Programmatic scrollToPosition calls, such as the one in onTypeItemClick,
            // report scrolls in that state.
            public int scrollState;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrollState = newState;
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 只有dataRecyclerView处于滑动状态时，才联动typeRecyclerView
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    return;
                }

                // 当前选中的类型索引
                int typePosition = LandmarkChooseViewController.this.typeAdapter.getSelectedIndex();
                // 当前显示的第一个索引
                int currentPosition = dataLayoutManager.findFirstVisibleItemPosition();
                // A positive dy means the content moves up. For example, with type 3 selected and
                // group 2 first visible, the method returns and type 3 stays selected until group
                // 3 reaches the top.
                if (dy > 0) {
                    // 先更新地图,再更新列表
                    activity.showRecommendMapBubble();
                    // 上滑优化
                    if (typePosition > currentPosition) {
                        // 如果是向上滑动,当前列表的第一个地标的索引小于
                        // 当前滑动频道的ItemType的第一个地标的索引
                        // 也就是当前列表的第一个地标还未到达当前滑动的频道
                        // 则不更新选中频道
                        return;
                    }
                }
                // 当前第一个items的布局对象
                View items = dataLayoutManager.findViewByPosition(currentPosition);
                // A first group whose bottom is under 30dp from the list top is nearly scrolled
                // away, so the next group counts as current. For example, a group 2 bottom at 20dp
                // makes group 3 current.
                if (items.getBottom() < SizeUtils.dp2px(30)) { // 当前第一个item的底部 < 一个item的中点
                    currentPosition += 1;
                }
                // The type list is changed only on a real change. It then scrolls so the newly
                // selected type sits at its top.
                if (typePosition != currentPosition) {
                    typeAdapter.setSelectedIndex(currentPosition);
                    typeLayoutManager.scrollToPositionWithOffset(currentPosition, 0);
                }
            }
        });
        dataRecyclerView.setAdapter(dataAdapter);
    }

    public final void initViewModel() {
        viewModel = ViewModelProviders.of(activity)
                .get(LandmarkChooseDataViewModel.class);
    }

    /**
     * Returns false before initViews has created the adapter.
     */
    public boolean hasData() {
        if (dataAdapter == null) {
            return false;
        }
        return dataAdapter.getItemCount() > 0;
    }

    /**
     * Status 0 shows loading, and statuses 1 to 7 are treated as failures. Any other status leaves
     * the views untouched here.
     */
    public void handleActionEntity(ActionEntity<LandmarkChooseData> actionEntity) {
        if (actionEntity == null) {
            return;
        }
        switch (actionEntity.status) {
            case 0:
                showLoadingState();
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                // If types are already shown, the error state keeps the content visible, and the
                // toast below is suppressed for the same reason.
                showNetErrorState();

                showLoadErrorToast();
                break;
            default:
                break;
        }
    }

    /**
     * Because data positions match type positions, the data list jumps straight to the tapped
     * group.
     */
    public final void onTypeItemClick(View view, int position, Object[] extra) {
        // 更新选中状态
        typeAdapter.setSelectedIndex(position);
        dataLayoutManager.scrollToPosition(position);
        activity.showRecommendMapBubble();
    }

    /**
     * The cast is unchecked, so the caller's type must match the view found under that id.
     */
    public <T extends View> T findViewById(@IdRes int id) {
        //noinspection ConstantConditions
        return rootView.findViewById(id);
    }

    /**
     * The toast appears only when no types are shown. With cached content on screen, a failed
     * refresh stays silent.
     */
    public final void showLoadErrorToast() {
        if (typeAdapter == null || typeAdapter.getItemCount() > 0) {
            return;
        }
        // 加载失败
        ToastUtils.showRes(R.string.mine_login_load_data_error_tips, 1);
    }

    /**
     * 显示错误页面
     */
    public final void showNetErrorState() {
        // With items already present, the error falls back to showing content, so stale data stays
        // visible instead of the error page.
        if (typeAdapter == null) {
            return;
        }

        if (typeAdapter.getItemCount() <= 0) {
            setContentVisible(false);
            setLoadingVisible(false);
            setNetErrorVisible(true);
        } else {
            showContent();
        }
    }

    /**
     * 显示loading
     */
    public final void showLoadingState() {
        if (typeAdapter == null) {
            return;
        }

        // Loading only hides content when there is nothing to show yet. A refresh over existing
        // data keeps the lists on screen.
        if (typeAdapter.getItemCount() <= 0) {
            setContentVisible(false);
            setLoadingVisible(true);
            setNetErrorVisible(false);
        } else {
            showContent();
        }
    }

    public final void showContent() {
        setContentVisible(true);
        setLoadingVisible(false);
        setNetErrorVisible(false);
    }

    /**
     * Both lists and the activity's mode control are shown or hidden together.
     */
    public final void setContentVisible(boolean visible) {
        typeRecyclerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        dataRecyclerView.setVisibility(visible ? View.VISIBLE : View.GONE);

        if (activity != null) {
            activity.setModeVisible(visible);
        }
    }

    public final void setNetErrorVisible(boolean visible) {
        // A hide request before first inflation is a no-op, so the stub is never inflated just to
        // be hidden. The retry listener is attached once, when the page is inflated.
        if (netErrorPage == null) {
            if (!visible) {
                return;
            }
            netErrorPage = (NetErrorPage) ((ViewStub) findViewById(R.id.netErrorLayout)).inflate();
            netErrorPage.setOnErrorPageListener(this::onNetErrorRetry);
        }

        netErrorPage.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public final void setLoadingVisible(boolean visible) {
        // Same lazy pattern as setNetErrorVisible: the stub inflates only on the first show.
        if (loadingView == null) {
            if (!visible) {
                return;
            }
            loadingView = ((ViewStub) findViewById(R.id.loadingLayout)).inflate();
        }

        loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Retry skips the cache and goes straight to the location-based request.
     */
    public final void onNetErrorRetry(View view) {
        // 网络连接失败后的点击\网络连接超时后的点击
        updateNearbyLandmarks();
    }


    /**
     * An empty data key aborts before any loading state is set. The loadingInProgress flag is set
     * here but is not cleared anywhere in this class.
     */
    public void fetchLandmarkData() {
        String dataKey = activity.getDataKey();
        if (TextUtils.isEmpty(dataKey)) {
            return;
        }
        viewModel.loadingInProgress = true;


        // The cache read runs on a thread pool so it stays off the main thread.
        new AsyncTaskExecutor<String, Void, LandmarkChooseData>().executeOnThreadPool(
                new ObtainMemberInfoAsyncTask(this),
                new String[]{dataKey});
    }

    /**
     * Holds the controller only weakly, so a task that outlives the screen does not keep it alive.
     * Each callback checks whether the controller is gone before using it.
     */
    public static class ObtainMemberInfoAsyncTask extends AsyncTask<String, Void, LandmarkChooseData> {
        public final WeakReference<LandmarkChooseViewController> weakResponder;

        public ObtainMemberInfoAsyncTask(LandmarkChooseViewController viewController) {
            super();
            this.weakResponder = new WeakReference<>(viewController);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            LandmarkChooseViewController viewController = weakResponder.get();
            if (viewController == null) {
                return;
            }
            viewController.showLoadingState();
        }

        @Override
        public LandmarkChooseData doInBackground(String... strings) {
            if (strings == null || strings.length <= 0) {
                return null;
            }
            String param = strings[0];
            if (TextUtils.isEmpty(param)) {
                return null;
            }

            LandmarkChooseViewController viewController = weakResponder.get();
            if (viewController == null) {
                return null;
            }

            try {
                return viewController.viewModel.loadCachedData(param);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(LandmarkChooseData bean) {
            super.onPostExecute(bean);
            LandmarkChooseViewController viewController = weakResponder.get();
            if (viewController == null) {
                return;
            }
            // A cache miss skips applying a selection, but the network request below is made
            // either way.
            if (bean != null) {
                viewController.resolveSelectedLandmark(bean);
            }
            viewController.updateNearbyLandmarks();
        }
    }

    public final void updateNearbyLandmarks() {
        if (viewModel == null) {
            return;
        }
        String dataKey = activity.getDataKey();
        if (TextUtils.isEmpty(dataKey)) {
            return;
        }

        if (locationFetcher == null) {
            // The location timeout is 2000 and the level is 0, both passed through to
            // LocationFetcher as they stand.
            locationFetcher = new LocationFetcher.Builder().setContext(activity)
                    .setTimeout(2000)
                    .setLevel(0)
                    .setListener(new LocationFetcher.RequestLocationListener() {
                        @Override
                        public void onSuccess(LocationResultData data) {
                        }

                        @Override
                        public void onFail(int errCode) {
                        }

                        @Override
                        public boolean startActivityForResult(Intent intent, int requestCode) {
                            return false;
                        }
                    })
                    .build();
        }
        // Both branches send the same request. They differ only in whether the stored coordinates
        // were refreshed first.
        Location location = locationFetcher.getLastKnownLocation();
        if (location != null) {
            longitude = String.valueOf(location.getLongitude());
            latitude = String.valueOf(location.getLatitude());
            viewModel.requestLandmarkInfo(dataKey, longitude, latitude);
        } else {
            viewModel.requestLandmarkInfo(dataKey, longitude, latitude);
        }
    }

    @Nullable
    public LandmarkChooseDataLandmarkInfo resolveSelectedLandmark(@Nullable LandmarkChooseData chooseData) {
        if (chooseData == null) {
            return null;
        }

        int groupPosition = chooseData.selectedPosition;
        int childPosition;

        if (groupPosition < 0) {
            childPosition = -1;
        } else {
            LandmarkChooseDataLandmarkType type = chooseData.groupedLandmarkList.get(groupPosition);
            childPosition = type.selectedPosition;
        }
        return applyLandmarkSelection(chooseData, groupPosition, childPosition);
    }

    @Nullable
    public LandmarkChooseDataLandmarkInfo applyLandmarkSelection(@Nullable LandmarkChooseData chooseData,
            int groupPosition,
            int childPosition
    ) {
        // Returns null without touching the UI if initViews has not created the adapters yet.
        if (chooseData == null || typeAdapter == null || dataAdapter == null) {
            return null;
        }

        // Both adapters get the same group index. selectedDataIndex is the child index inside that
        // group.
        dataAdapter.selectedIndex = groupPosition;
        typeAdapter.selectedIndex = groupPosition;
        dataAdapter.selectedDataIndex = childPosition;

        landmarks = chooseData.groupedLandmarkList;

        // Copies each group's type name onto its landmarks. Groups with an empty type or no
        // landmarks are skipped. trackLandmarkSelection later relies on info.type to detect
        // history entries.
        for (int i = 0; i < landmarks.size(); i++) {
            LandmarkChooseDataLandmarkType item = landmarks.get(i);
            if (item == null || TextUtils.isEmpty(item.type)) {
                continue;
            }
            if (item.list == null || item.list.isEmpty()) {
                continue;
            }

            for (int j = 0; j < item.list.size(); j++) {
                LandmarkChooseDataLandmarkInfo info = item.list.get(j);
                if (info == null) {
                    continue;
                }

                info.type = item.type;
            }
        }

        typeAdapter.setData(landmarks);
        dataAdapter.setData(landmarks);

        int typePosition = typeAdapter.getSelectedIndex();
        typeRecyclerView.scrollToPosition(typePosition);
        // A missing child selection is treated as the group's first landmark, both for the scroll
        // offset and for the return value.
        if (childPosition < 0) {
            childPosition = 0;
        }
        // For example, child 3 with 60dp rows gives a 180dp offset. Placing the group's top 180dp
        // above the list top brings its fourth landmark to the top.
        int offset = dataItemHeight * childPosition;
        dataLayoutManager.scrollToPositionWithOffset(typePosition, -offset);

        showContent();
        // An out-of-range group or child returns null. Content is already shown by then.
        if (typePosition >= landmarks.size() || childPosition >= landmarks.get(typePosition).list.size()) {
            return null;
        }
        return landmarks.get(typePosition).list.get(childPosition);
    }

    @Nullable
    public LandmarkChooseDataLandmarkInfo selectLandmark(@Nullable LandmarkChooseData chooseData,
            LandmarkChooseDataLandmarkInfo info
    ) {
        if (info == null) {
            return resolveSelectedLandmark(chooseData);
        }

        List<LandmarkChooseDataLandmarkType> types = chooseData.groupedLandmarkList;
        // The result holds the group index first and the child index second. Both are passed on to
        // applyLandmarkSelection.
        int[] positions = LandmarkChooseData.calculateLandmarkPosition(types, info);
        this.dataAdapter.selectedIndex = positions[0];
        this.dataAdapter.selectedDataIndex = positions[1];
        return applyLandmarkSelection(chooseData, dataAdapter.selectedIndex, dataAdapter.selectedDataIndex);
    }

    public void onLandmarkSelected(LandmarkChooseDataLandmarkInfo info) {
        // The old group index is captured before it is overwritten, so that row can be redrawn
        // without its highlight.
        int position = dataAdapter.selectedIndex;
        List<LandmarkChooseDataLandmarkType> types = dataAdapter.getDataList();
        // 计算新的选中的地标的编号位置
        int[] newPositions = LandmarkChooseData.calculateLandmarkPosition(types, info);
        dataAdapter.selectedIndex = newPositions[0];
        dataAdapter.selectedDataIndex = newPositions[1];

        // Analytics runs only when stats are found for the landmark id.
        LandmarkStatBean statBean = SearchTypeStatisticsCalculator.findLandmarkStat(types, info.id);
        trackLandmarkSelection(statBean, info.type);

        // Only the previous group is refreshed, and only when it was valid and differs from the
        // new group.
        if (position >= 0 && position != dataAdapter.selectedIndex) {
            dataAdapter.notifyItemChanged(position);
        }
    }

    /**
     * Sends two click events: a readable one labelled type-name and landmark-name, then a detailed
     * one carrying the stat fields as JSON.
     */
    public final void trackLandmarkSelection(LandmarkStatBean statBean, String type) {
        if (statBean == null) {
            return;
        }

        SATracker.click()
                .objModule("zzc_rental")
                .objId("user_landmark_selection")
                .objType("user_landmark_selection")
                .category("地标列表")
                .action("click")
                .label(statBean.getLandmarkTypeName() + "-" + statBean.getLandmarkName())
                .track(dataRecyclerView);

        try {
            JSONObject json = new JSONObject(GsonUtils.toJson(statBean));
            // The flag is 1 for landmarks from the history group and 2 for all others.
            json.put("extp_is_history_search", "history".equals(type) ? 1 : 2);
            SATracker.click()
                    .objModule("zzc_rental")
                    .objId("user_landmark_selection")
                    .objType("user_landmark_selection")
                    .category("landmark")
                    .action("click")
                    .label("landmark_detail")
                    .extProperties(json)
                    .track(dataRecyclerView);
        } catch (JSONException e) {
            // A JSON failure drops only the detailed event. The first event has already been sent.
            e.printStackTrace();
        }
    }
}
