/*
 * Shows landmark search results. After the activity is created it finds its views, sets up a
 * TalentSupportAdapter with three holder types and observes the activity-scoped search LiveData.
 * Type 1 entities carry a search state that switches between the loading and error views; type 2
 * entities carry the result list, which is shown, or cleared when empty. Clicks on result rows
 * arrive through the adapter's holder message bus and are sent to Sensors Analytics with
 * statistics built from the reported results. onDestroy cancels the search, removes the observer
 * and clears the stored entity.
 */
package com.zentaFen.feature.landmark;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.sdk.eventbuilder.SAClickEventBuilder;
import com.sensorsdata.analytics.android.sdk.eventbuilder.SATracker;
import com.zentaFen.R;
import com.zentaFen.feature.landmark.holder.LandmarkSearchCommonHolder;
import com.zentaFen.feature.landmark.holder.LandmarkSearchOtherHolder;
import com.zentaFen.feature.landmark.holder.LandmarkSearchOtherTopHolder;
import com.zentaFen.feature.landmark.model.LandmarkChooseSearchDataItem;
import com.zentaFen.feature.landmark.model.LandmarkChooseSearchDataViewModel;
import com.zentaFen.feature.place.SearchTypeStatistic;
import com.zentaFen.feature.place.SearchTypeStatisticsCalculator;
import com.zentaFen.util.SearchListKeyboardDismissHelper;
import com.calneno.common.framework.livevw.ActionEntity;
import com.calneno.common.framework.livevw.ActionObserver;
import com.calneno.common.util.GsonUtils;
import com.calneno.common.widget.recyclerview.TalentSupportAdapter;
import com.calneno.common.widget.recyclerview.support.HolderMessage;
import com.calneno.common.widget.recyclerview.support.Subscriber;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LandmarkChooseSearchFragment extends LandmarkChooseBaseFragment{

    /**
     * Compared with an event's target in onLandmarkEvent; built from the view id, so it is that
     * integer written as a string.
     */
    public static final String SEARCH_TAG = String.valueOf(R.id.landmark_choose_search);

    public LinearLayout emptyLayout;  //搜索无结果或出错时显示的布局
    public RecyclerView recyclerView; //列表
    public TalentSupportAdapter adapter; //recyclerview的adapter
    public View placeholderView;
    public View loadingView;
    public TextView loadingText;
    public View tipsView;
    /**
     * Holds only results whose isReport is 1 and is rebuilt for each non-empty list; it feeds the
     * click statistics and is null before any list is shown.
     */
    public List<LandmarkChooseSearchDataItem> searchResults;

    private void observeViewModel() {
        if (searchDataViewModel == null) return;
        // Uses the activity as lifecycle owner, so onDestroy removes the observer by hand.
        searchDataViewModel.getSearchLiveData().observe(activity2, searchObserver);
    }

    public static LandmarkChooseSearchFragment newInstance() {
        return new LandmarkChooseSearchFragment();
    }

    private void handleResult(ActionEntity<List> result) {
        if (result == null) return;
        // Maps action codes to views: 0 shows loading; 1, 6 and 7 show the load-error string; 2 to
        // 5 show the message taken from args; any other code changes nothing.
        switch (result.action) {

            case 0:
                showLoading();
                break;

            case 1:
                showLoadError(R.string.mine_login_load_data_error_tips);
                break;

            case 2:
            case 3:
            case 4:
                showError(extractMessage(result.args));
                break;

            case 5:
                showError(extractMessage(result.args));
                break;

            case 6:
            case 7:
                showLoadError(R.string.mine_login_load_data_error_tips);
                break;

            default:
                break;
        }
    }



    /**
     * Each state helper sets all three view groups, so nothing is left over from an earlier state.
     */
    private void showLoading() {
        setListVisible(false);
        setLoadingVisible(true);
        setEmptyVisible(false);
    }

    private void showResultList() {
        setListVisible(true);
        setLoadingVisible(false);
        setEmptyVisible(false);
    }

    public final void showError(String message) {
        setListVisible(false);
        setLoadingVisible(false);
        setEmptyVisible(true);
    }

    private void setListVisible(boolean visible) {
        if (tipsView == null || recyclerView == null) return;
        // The tips view and the list are inverses: when the list is hidden, the tips show.
        tipsView.setVisibility(visible ? View.GONE : View.VISIBLE);
        recyclerView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setEmptyVisible(boolean visible) {
        if (emptyLayout == null) return;
        emptyLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setLoadingVisible(boolean visible) {
        if (loadingView == null) {
            // The loading layout is a ViewStub inflated on first show; a hide request before that
            // returns early because nothing has been inflated yet.
            if (!visible) return;
            // Relies on rootView, which the base onActivityCreated sets.
            loadingView = ((ViewStub)rootView.findViewById(R.id.loadingLayout)).inflate();
            loadingText = rootView.findViewById(R.id.loadingTV);
            CharSequence text = rootView.getContext().getString(R.string.city_search_loading);
            loadingText.setText(text);
        }
        if (loadingView != null) {
            loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        // Showing loading also hides the empty layout here, on top of what the callers set.
        if (emptyLayout != null && visible) {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 清除原有的搜索结果
     */
    public final void clearResults() {
        if (recyclerView == null) return;
        // Removes the current child views; the adapter's data is not touched here.
        recyclerView.removeAllViews();
        setListVisible(false);
        setLoadingVisible(false);
        setEmptyVisible(false);
    }

    public final void showErrorRes(final int res) {
        if (activity2 == null) return;
        CharSequence text = activity2.getString(res);
        showMessage(text.toString());
    }

    public final void showLoadError(int res) {
        if (activity2 == null) return;
        showError(activity2.getString(res));
    }

    public final void showMessage(String message) {
        showError(message);
    }

    public final String extractMessage(Object[] args) {
        // Returns args[0] only when it is a String; a null array, an empty array or any other type
        // gives null.
        if (args == null || args.length <= 0) return null;
        final Object message = args[0];
        if (message instanceof String) {
            return (String)message;
        }
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_landmark_choose_search;
    }

    public final void showResults(List list){
        if(list!= null && !list.isEmpty()){
            ((TalentSupportAdapter)recyclerView.getAdapter()).setData(list);
            showResultList();
            // A new list replaces the old one, so statistics only see the latest results; e.g.
            // four items of which two have isReport 1 give a list of two.
            searchResults = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) instanceof LandmarkChooseSearchDataItem
                        && ((LandmarkChooseSearchDataItem)list.get(i)).isReport == 1) {
                    searchResults.add((LandmarkChooseSearchDataItem) list.get(i));
                }
            }
        } else {

            // Null or empty input clears the list and hides the loading and empty views.
            clearResults();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tipsView = rootView.findViewById(R.id.fl_search_tips);
        emptyLayout = rootView.findViewById(R.id.searchEmptyLL);
        recyclerView =  rootView.findViewById(R.id.rv_search);
        LinearLayoutManager manager = new LinearLayoutManager(activity2);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        adapter = new TalentSupportAdapter();
        adapter.registerHolder(LandmarkSearchCommonHolder.class);
        adapter.registerHolder(LandmarkSearchOtherTopHolder.class);
        adapter.registerHolder(LandmarkSearchOtherHolder.class);
        recyclerView.setAdapter(adapter);
        SearchListKeyboardDismissHelper.attachKeyboardDismiss(recyclerView);
        // Row holders post messages on this bus; only messages whose data is a
        // LandmarkChooseSearchDataItem are tracked.
        adapter.getHolderMessageBus().subscribe(new Subscriber() {
            @Override
            public void onMessage(HolderMessage hm) {
                if (hm.getData() instanceof LandmarkChooseSearchDataItem) {
                    LandmarkChooseSearchDataItem searchDataItem = (LandmarkChooseSearchDataItem) hm.getData();
                    SearchTypeStatistic statisticObj = SearchTypeStatisticsCalculator.buildStatisticFromSearchItems(searchResults, searchDataItem.landmark_type, searchDataItem.id, searchDataItem.position);
                    trackSearchClick(statisticObj, searchDataItem.getKeyword());
                }
            }
        });
        // Done after the views are found, because the observer's callbacks use them.
        observeViewModel();
    }

    public final void trackSearchClick(SearchTypeStatistic statisticObj, String keyword) {
        if (statisticObj == null) {
            return;
        }
        try {
            // Serialises the statistic with Gson and parses it back into a JSONObject so extra
            // keys can be added; a JSONException is only printed and nothing is tracked.
            JSONObject statisticJson = new JSONObject(GsonUtils.toJson(statisticObj));
            statisticJson.put("extp_input_keyword", keyword);
            statisticJson.put("extp_search_from", "2");
            SAClickEventBuilder clickEventBuilder = SATracker.click().objModule("zzc_rental").objId("user_landmark_selection").objType("user_landmark_selection").category("search").action("click");
            // The RecyclerView is passed as the view the click is tracked against.
            clickEventBuilder.label("search_detail").extProperties(statisticJson).track(recyclerView);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // type 1: search state, type 2: result list
    public final ActionObserver<List> searchObserver
            = new ActionObserver<List>() {
        @Override
        public void onChanged(@Nullable ActionEntity<List> listActionEntity) {
            // A null entity clears the shown results instead of changing state.
            if (listActionEntity == null) { clearResults(); return; }
            switch (listActionEntity.type) {
                case 1:
                    handleResult(listActionEntity);
                    break;
                case 2:
                    // Treats the raw List as search items; showResults still checks each element
                    // with instanceof before counting it.
                    List<LandmarkChooseSearchDataItem> result = listActionEntity.value;
                    showResults(result);
                    break;
                default:
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (searchDataViewModel != null) {
            searchDataViewModel.cancelSearch();
            searchDataViewModel.getSearchLiveData().removeObserver(searchObserver);
            // The LiveData belongs to the activity-scoped view model and outlives this fragment,
            // so its stored entity is cleared here.
            searchDataViewModel.getSearchLiveData().setActionEntity(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onLandmarkEvent(LandmarkChooseBaseFragmentEvent event) {
        if (event == null) return;
        String target = event.getTarget();
        // Drops events that have no target or are addressed to another tag.
        if (TextUtils.isEmpty(target) || !SEARCH_TAG.equals(target)) {
            return;
        }
        switch (event.getRequestCode()) {
            default:
        }
    }


}
