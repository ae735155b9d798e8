/*
 * Lets the user pick a place to attach to a post, then closes the host activity with that pick as
 * its result. Each load asks the presenter for places around the lat and lng from the arguments,
 * with an empty keyword. resetAndSearch asks for places by keyword instead. onLocationsLoaded
 * receives the results, which may be nearby places, cities or a plain String row. It keeps the
 * first non-search refresh list in cachedList so restoreCachedList can show it again. Tapping a
 * row, or position -2 for hiding the location, sets poiName, poiUid and cityId and then calls
 * finishWithResult.
 */
package com.calneno.shortvideo.publish;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calneno.shortvideo.R;
import com.calneno.shortvideo.base.VideoLauncher;
import com.calneno.shortvideo.base.VideoSDK;
import com.calneno.shortvideo.play.model.CityInfo;
import com.calneno.shortvideo.presenter.PublishLocationPresenter;
import com.calneno.shortvideo.presenter.contract.PublishLocationContract;
import com.calneno.shortvideo.publish.model.NearByInfo;
import com.calneno.shortvideo.recycle.RecycleMVPFragment;
import com.calneno.shortvideo.recycle.RecyclerDecoration;
import com.calneno.shortvideo.utils.DensityUtil;
import com.calneno.shortvideo.utils.ViewBind;
import com.calneno.shortvideo.utils.WK;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 选择地点
 */
public class PublishLocationFragment extends RecycleMVPFragment<Object, PublishLocationPresenter> implements PublishLocationContract.View {

    public static final String TAG = "PublishLocationFragment";

    /**
     * Both stay 0.0 when the arguments or their keys are missing. searchNearby joins them into one
     * "lat,lng" string.
     */
    public double lat = 0.0, lng = 0.0;

    /**
     * Passed to every row binder. -1 means no row; -2 is the hide-location value, which
     * resetAndSearch keeps instead of resetting.
     */
    public int selectedIndex = -1;

    public String poiUid = "";

    // 城市id
    public int cityId = -1;

    public String poiName = "";

    public String searchKeyword = "";

    /**
     * Filled only while empty, from a refresh whose searchFinished flag is false. Later searches
     * therefore never overwrite the first nearby list.
     */
    public List<Object> cachedList = new ArrayList<>();

    /**
     * Overwritten by every onLocationsLoaded call. It picks the event code a row click reports and
     * whether the activity shows its hide-location option.
     */
    public boolean searchFinished = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            lat = getArguments().getDouble("key_lat", 0.0);
            lng = getArguments().getDouble("key_lng", 0.0);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setEmptyTextRes(R.string.location_empty_tips);
    }

    @Override
    public int getLayoutId() {
        return R.layout.pull_recycle_fragment;
    }

    @Override
    public void initView(View rootView) {
    }

    @Override
    public boolean isLoadMoreAllowed() {
        return false;
    }

    @Override
    public void requestData(int state) {
        // The state argument is ignored: every load asks for unfiltered results with page 1, while
        // keyword searches from resetAndSearch use page 0.
        searchNearby("", 1);
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        return linearLayoutManager;
    }

    @Override
    public boolean isItemDecorationEnabled() {
        return true;
    }

    @Override
    public RecyclerView.ItemDecoration createItemDecoration() {
        return new RecyclerDecoration(getActivity(), 0, R.drawable.location_divider, DensityUtil.dpToPx(15.0F));
    }

    @Override
    public void bindItem(View view, Object item, int position) {
        // Binding depends on the item's runtime type. An item of any other type gets no binding
        // but still gets the click listener below.
        if (item instanceof NearByInfo) {
            ViewBind.bindNearbyItem(view, position, (NearByInfo) item, selectedIndex, searchKeyword);
        } else if (item instanceof String) {
            ViewBind.bindCreateLocationItem(view, position, (String) item, selectedIndex);
        } else if (item instanceof CityInfo) {
            ViewBind.bindCityItem(view, position, (CityInfo) item, selectedIndex);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection runs first and already finishes the activity. Only then is the
                // event reported: 8 for a String row after a search, 7 for any other row after a
                // search, and 6 when searchFinished is false.
                onItemClick(position);
                if (searchFinished) {
                    if (item instanceof String) {
                        VideoSDK.getInstance().reportEvent(1, 8);
                    } else {
                        VideoSDK.getInstance().reportEvent(1, 7);
                    }
                } else {
                    VideoSDK.getInstance().reportEvent(1, 6);
                }
            }
        });
    }

    @Override
    public int[] getItemLayoutIds() {
        // Two row layouts, listed in the same order as the types getItemType returns: 0 for place
        // and city rows, 1 for everything else.
        return new int[]{R.layout.item_location, R.layout.item_search_location_empty};
    }

    @Override
    public PublishLocationPresenter createPresenter() {
        return new PublishLocationPresenter();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void onItemClick(int position) {
        selectItem(position);
    }

    public final void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("key_poi_name", poiName);
        intent.putExtra("key_poi_uid", poiUid);
        intent.putExtra("key_city_id", cityId);
        // The request-code constant is passed as the result code. The receiver reads poi name, uid
        // and city id from the extras.
        getActivity().setResult(VideoLauncher.REQUEST_CODE_LOCATION, intent);
        getActivity().finish();
    }

    public final void searchNearby(String keyword, int page) {
        // For example, lat 39.9 and lng 116.4 are sent as "39.9,116.4".
        presenter.searchLocation(getActivity(), lat + "," + lng, keyword, page);
    }

    public void restoreCachedList() {
        // 如果有缓存数据，则设置
        if (!WK.isCollectionEmpty(cachedList)) {
            // Replays the cache as a refresh with an empty keyword and searchFinished false. The
            // hide option is hidden again, and the cache stays as it is because it is not empty.
            onLocationsLoaded(true, cachedList, "", false);
        }
    }

    public void resetAndSearch(String keyword) {
        // While the loading view shows, the call is dropped, so two searches never overlap.
        if (isLoadingVisible()) {
            return;
        }
        // A -2 selection survives a new search; any other selection goes back to -1.
        if (selectedIndex != -2) {
            selectedIndex = -1;
        }
        // The previous pick is cleared so a stale name or id cannot be returned after the list
        // changes.
        poiUid = "";
        cityId = -1;
        poiName = "";
        showLoading();
        searchNearby(keyword, 0);
    }

    @Override
    public boolean isRefreshEnabled() {
        return false;
    }

    @Override
    public int getItemType(int position) {
        Object type = getItem(position);
        // Any other item, including the String row, gets type 1.
        if (type instanceof CityInfo || type instanceof NearByInfo) {
            return 0;
        }
        return 1;
    }

    @Override
    public void onLocationsLoaded(boolean refresh, List<Object> list, String keyword, boolean searchFinished) {
        this.searchFinished = searchFinished;
        // Example: the first nearby load, with refresh true and searchFinished false, fills the
        // empty cache. A later keyword result with searchFinished true leaves it alone.
        if (refresh && !searchFinished) {
            if (WK.isCollectionEmpty(this.cachedList)) {
                this.cachedList.addAll(list);
            }
        }
        searchKeyword = keyword;
        // After the list goes to the base adapter, the host is cast to PublishLocationActivity, so
        // any other host activity throws ClassCastException.
        onDataLoaded(list, 0);
        ((PublishLocationActivity) getActivity()).setLocationHideVisible(searchFinished);
    }

    public final void selectItem(int position) {
        // -2 is the hide-location pick: name and uid become empty and cityId becomes 0.
        if (position == -2) {
            // 代表隐藏位置
            poiUid = "";
            poiName = "";
            cityId = 0;
        } else {
            Object item = getItem(position);
            // A position with no item returns without finishing, so the screen stays open.
            if (item == null) {
                return;
            }
            // Each branch sets all three fields. A place gives uid and name with city 0; a city
            // gives its id and name with an empty uid; a String row gives only the name.
            if (item instanceof NearByInfo) {
                NearByInfo info = (NearByInfo) item;
                poiUid = info.poi_uid;
                poiName = info.cn_name;
                cityId = 0;
            } else if (item instanceof CityInfo) {
                CityInfo cityInfo = (CityInfo) item;
                cityId = cityInfo.id;
                poiName = cityInfo.cn_name;
                poiUid = "";
            } else if (item instanceof String) {
                cityId = 0;
                poiUid = "";
                poiName = (String) item;
            }
        }
        // Reached for every non-null item. An item of some other type finishes with whatever
        // values the fields already hold.
        finishWithResult();
    }

}
