/*
 * Shows place search results and reports the user's pick. search() stores the keyword, shows
 * loading and hands off to CitySearchPresenter, which answers through showPlaces, showEmpty,
 * showError or hideLoading. Clicking an enabled row posts a PickCityEvent on EventBus and sends a
 * tracking event. The loading view comes from a ViewStub that is inflated only the first time
 * loading must be shown. SearchHolder draws each Place, colouring each occurrence of the keyword.
 */
package com.zentaFen.feature.place.ui;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.sdk.eventbuilder.SATracker;
import com.zentaFen.R;
import com.zentaFen.common.base.BaseAppFragment;
import com.zentaFen.feature.place.SearchTypeStatistic;
import com.zentaFen.feature.place.SearchTypeStatisticsCalculator;
import com.zentaFen.feature.place.event.PickCityEvent;
import com.zentaFen.feature.place.model.bean.Place;
import com.zentaFen.feature.place.presenter.CitySearchPresenter;
import com.zentaFen.feature.place.support.mvpview.ICitySearchView;
import com.zentaFen.util.SearchListKeyboardDismissHelper;
import com.calneno.common.util.GsonUtils;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentAdapter;
import com.calneno.common.widget.recyclerview.TalentHolder;
import com.calneno.common.widget.recyclerview.TalentHolderInfo;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class CitySearchFragment extends BaseAppFragment implements ICitySearchView {

    /**
     * Null until setLoadingVisible(true) inflates the stub.
     */
    public View loadingView;
    public TextView loadingText;
    public LinearLayout emptyLayout;
    public TextView defaultTipsView;
    public RecyclerView recyclerView;
    public CitySearchPresenter presenter;
    /**
     * Last string passed to search(); sent as extp_input_keyword when a result is clicked.
     */
    public String keyword;
    public boolean isReturn = false;//是否选择还车地
    public boolean isDiffPlace = false;
    /**
     * Last list given to showPlaces(); used to build the click statistic, and null before the
     * first result.
     */
    public List<Place> places;

    @Override
    public void hideLoading() {
        // Unlike showError, this leaves the empty layout visible and hides only the list and the
        // tips.
        emptyLayout.setVisibility(View.VISIBLE);
        defaultTipsView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        setLoadingVisible(false);
    }

    public void initData() {
        presenter = new CitySearchPresenter(getContext(), this);
        // Requires arguments to be set; both flags default to false and are also copied into every
        // PickCityEvent.
        isReturn = getArguments().getBoolean("isReturn", false);
        isDiffPlace = getArguments().getBoolean("isDiffPlace", false);
        presenter.setOptions(isReturn, isDiffPlace);
        // Starts from a blank state; the views must already be bound by initViews.
        showError();
    }

    public void initViews() {
        recyclerView = getView().findViewById(R.id.cityRv);
        emptyLayout = getView().findViewById(R.id.searchEmptyLL);
        defaultTipsView = getView().findViewById(R.id.deftipsTv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        TalentAdapter adapter = new TalentAdapter();
        adapter.setOnItemClickListener(this::onItemClick);
        adapter.registerHolder(SearchHolder.class);
        recyclerView.setAdapter(adapter);
        SearchListKeyboardDismissHelper.attachKeyboardDismiss(recyclerView);
    }

    public final void onItemClick(View view, TalentHolderInfo thInfo) {
        // Rows whose data is not a Place are ignored.
        if (thInfo.data instanceof Place) {
            Place place = (Place) thInfo.data;
            // 不可用的地点不响应点击
            if (place.disable != 1) {
                // City results are sent as the converted city; anything else is sent as the Place
                // itself with isOpenLandmark set to true.
                if ("city".equals(place.landmark_type)) {
                    PickCityEvent pickCityEvent =
                            new PickCityEvent(place.toCity(), isReturn, isDiffPlace);
                    EventBus.getDefault().post(pickCityEvent);
                } else {
                    place.isOpenLandmark = true;
                    PickCityEvent pickCityEvent =
                            new PickCityEvent(place, isReturn, isDiffPlace);
                    EventBus.getDefault().post(pickCityEvent);
                }
                // The statistic is built from the whole shown list plus the clicked row's type, id
                // and adapter position.
                SearchTypeStatistic statistic = SearchTypeStatisticsCalculator.buildStatisticFromPlaces(
                        places,
                        place.landmark_type,
                        place.landmark_id,
                        thInfo.position
                );
                trackSearchClick(statistic);
            }
        }
    }

    public final void trackSearchClick(SearchTypeStatistic statistic) {
        // A null statistic means nothing is tracked.
        if (statistic == null) {
            return;
        }
        try {
            // The statistic goes through Gson and then JSONObject so that extra keys can be added;
            // if this throws, the stack trace is printed and tracking is skipped.
            JSONObject jsonObject = new JSONObject(GsonUtils.toJson(statistic));
            jsonObject.put("extp_input_keyword", keyword);
            jsonObject.put("extp_search_from", "1");
            SATracker.click()
                    .objModule("zzc_rental")
                    .objId("user_landmark_selection")
                    .objType("user_landmark_selection")
                    .category("search")
                    .action("click")
                    .label("search_detail")
                    .extProperties(jsonObject)
                    .track(recyclerView);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void search(String key) {
        keyword = key;
        // A null or empty key hides loading instead of showing it, but the presenter is still
        // asked to search.
        setLoadingVisible(!TextUtils.isEmpty(key));
        presenter.search(key);
    }

    private void setLoadingVisible(boolean isVisible) {
        // Before the stub is inflated, a hide request returns at once because there is nothing to
        // hide; a show request inflates it. Without a root view, inflation is skipped.
        if (loadingView == null && getView() != null) {
            if (isVisible) {
                // A ViewStub replaces itself when inflated, so this must run only once; the
                // loadingView null check ensures that.
                loadingView = ((ViewStub) getView().findViewById(R.id.loadingLayout)).inflate();
                loadingText = getView().findViewById(R.id.loadingTV);
                loadingText.setText(getView().getContext().getString(R.string.city_search_loading));
            } else {
                return;
            }
        }
        if (loadingView != null) {
            loadingView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
        // Showing loading hides the empty layout so the two do not overlap; hiding leaves it as
        // the caller set it.
        if (emptyLayout != null && isVisible) {
            emptyLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_city_search;
    }

    @Override
    public void showPlaces(List<Place> list) {
        emptyLayout.setVisibility(View.GONE);
        defaultTipsView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        // Kept for the click statistic.
        places = list;
        ((TalentAdapter) recyclerView.getAdapter()).setData(list);
        // Loading is hidden after the new data is set.
        setLoadingVisible(false);
    }

    @Override
    public void showEmpty() {
        // No results closes the screen through a back press instead of showing an empty state; the
        // check skips this when the fragment is detached.
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the cancel button is handled; other ids do nothing.
        switch (view.getId()) {
            case R.id.cancelTv:
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                break;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Order matters, because initData calls showError, which uses the views that initViews
        // binds.
        initViews();
        initData();
    }


    @Override
    public void showError() {
        emptyLayout.setVisibility(View.GONE);
        defaultTipsView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);

        // Clears the adapter's list in place. The notify still runs when getData() returns null.
        List<Object> data = ((TalentAdapter) recyclerView.getAdapter()).getData();
        if (data != null) {
            data.clear();
        }
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Registered in initViews; its layout comes from the annotation.
     */
    @HolderRes(R.layout.item_place_city_search)
    public static class SearchHolder extends TalentHolder<Place> {

        public TextView nameView;
        public ImageView typeIcon;
        public TextView descView;


        public SearchHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindViews() {
            nameView = (TextView) findView(R.id.nameTv);
            typeIcon = (ImageView) findView(R.id.typeIv);
            descView = (TextView) findView(R.id.descTv);
        }

        @Override
        public void bindData() {
            // City rows show city_cn as the name and region_cn as the description.
            if ("city".equals(data.landmark_type)) {
                typeIcon.setImageResource(R.mipmap.ic_search_type_city);

                // Disabled rows append disable_text to the name and show plain grey text without
                // keyword highlighting.
                if (data.disable == 1) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(data.city_cn);
                    if (!TextUtils.isEmpty(data.disable_text)) {
                        sb.append(data.disable_text);
                    }
                    setPlainText(nameView, sb.toString());
                    setPlainText(descView, data.region_cn);
                } else {
                    // Colours are set on every bind because holders are reused, and setPlainText
                    // may have left the grey colour on these views.
                    nameView.setTextColor(itemView.getContext().getResources().getColor(R.color.textColor_28));
                    setHighlightedText(nameView, data.city_cn, data._keyword);

                    descView.setTextColor(itemView.getContext().getResources().getColor(R.color.textColor_84));
                    setHighlightedText(descView, data.region_cn, data._keyword);
                }
            } else {
                // Unknown landmark types use the same icon as "landmark".
                if ("airport".equals(data.landmark_type)) {
                    typeIcon.setImageResource(R.mipmap.ic_search_type_plane);
                } else if ("train_station".equals(data.landmark_type)) {
                    typeIcon.setImageResource(R.mipmap.ic_search_type_train);
                } else if ("landmark".equals(data.landmark_type)) {
                    typeIcon.setImageResource(R.mipmap.ic_search_type_landmark);
                } else {
                    typeIcon.setImageResource(R.mipmap.ic_search_type_landmark);
                }

                // 构建描述文本：城市，省份，国家（使用 StringBuilder）
                StringBuilder descBuilder = new StringBuilder();
                // Joins city, state and region with full-width commas: "A","B","C" gives "A，B，C";
                // "A", empty, empty gives "A，" before the trim below, so the result is "A".
                if (!TextUtils.isEmpty(data.city_cn)) {
                    descBuilder.append(data.city_cn);
                    descBuilder.append('，');
                }
                if (!TextUtils.isEmpty(data.state_cn)) {
                    descBuilder.append(data.state_cn);
                    descBuilder.append('，');
                }
                if (!TextUtils.isEmpty(data.region_cn)) {
                    descBuilder.append(data.region_cn);
                } else {
                    // 如果国家为空，移除最后一个逗号
                    int length = descBuilder.length();
                    // Only the one trailing comma is removed, and only when the region is empty.
                    if (length > 0 && descBuilder.charAt(length - 1) == '，') {
                        descBuilder.deleteCharAt(length - 1);
                    }
                }

                // Disabled landmarks show landmark_cn plus disable_text as plain grey text.
                if (data.disable == 1) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(data.landmark_cn);
                    if (!TextUtils.isEmpty(data.disable_text)) {
                        sb.append(data.disable_text);
                    }
                    setPlainText(nameView, sb.toString());
                    setPlainText(descView, descBuilder.toString());
                } else {
                    nameView.setTextColor(itemView.getContext().getResources().getColor(R.color.textColor_28));
                    setHighlightedText(nameView, data.landmark_cn, data._keyword);

                    descView.setTextColor(itemView.getContext().getResources().getColor(R.color.textColor_84));
                    setHighlightedText(descView, descBuilder.toString(), data._keyword);
                }
            }
        }

        /**
         * Empty text clears the view without touching its colour; otherwise the text turns grey.
         */
        public void setPlainText(TextView textView, String sb) {
            if (TextUtils.isEmpty(sb)) {
                textView.setText("");
                return;
            }
            textView.setTextColor(itemView.getContext().getResources().getColor(R.color.textColor_c6));
            textView.setText(sb);
        }

        /**
         * Colours every non-overlapping, case-sensitive occurrence of the keyword: "abab" with
         * "ab" gives spans [0,2) and [2,4).
         */
        public void setHighlightedText(TextView textView, final String fullText, String keyword) {
            if (TextUtils.isEmpty(fullText)) {
                textView.setText("");
                return;
            }
            // With no keyword the text is set without spans and keeps whatever colour the caller
            // applied.
            if (TextUtils.isEmpty(keyword)) {
                textView.setText(fullText);
                return;
            }
            final SpannableStringBuilder sb = new SpannableStringBuilder(fullText);
            int beginIndex = 0;
            while (true) {
                final int index = fullText.indexOf(keyword, beginIndex);
                if (index != -1) {
                    // The search restarts after the match; the keyword is non-empty here, so the
                    // index always advances and the loop ends.
                    beginIndex = index + keyword.length();
                    sb.setSpan(new ForegroundColorSpan(-14126601), index, beginIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                } else {
                    break;
                }
            }
            textView.setText(sb);
        }
    }
}
