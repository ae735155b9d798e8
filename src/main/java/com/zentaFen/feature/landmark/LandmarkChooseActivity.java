/*
 * Lets the user pick a pickup or return landmark on one screen that switches between a list
 * fragment and a map fragment, with a search fragment laid over either while the search box has
 * focus. Launch extras are parsed into a mode, a region and an rn-source flag, which feed two view
 * models. Updates on the data view model's live data drive the city label and whether the mode
 * toggle and search bar show. Typing is debounced through a main-thread Handler before a keyword
 * search is requested under the current dataKey. Leaving the page applies the chosen landmark
 * before finishing.
 */
package com.zentaFen.feature.landmark;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import com.sensorsdata.analytics.android.sdk.SubScreenAutoTracker;
import com.sensorsdata.analytics.android.sdk.eventbuilder.SATracker;
import com.zentaFen.R;
import com.zentaFen.common.base.BaseAppActivity;
import com.zentaFen.feature.homenative.ZZCLocalStorage;
import com.zentaFen.feature.homenative.foreign.FrcLocalStorage;
import com.zentaFen.feature.landmark.model.LandmarkChooseData;
import com.zentaFen.feature.landmark.model.LandmarkChooseDataBaseViewModel;
import com.zentaFen.feature.landmark.model.LandmarkChooseDataViewModel;
import com.zentaFen.feature.landmark.model.LandmarkChooseRegions;
import com.zentaFen.feature.landmark.model.LandmarkChooseSearchDataViewModel;
import com.zentaFen.feature.place.PlaceApi;
import com.zentaFen.feature.place.model.bean.Region;
import com.zentaFen.feature.rentcar.IntCarListTracker;
import com.zentaFen.feature.swtich.AppSwitch;
import com.zentaFen.feature.swtich.ReactConfig;
import com.zentaFen.tool.analytics.PageAnalytics;
import com.zentaFen.util.AppUtils;
import com.zentaFen.util.SystemBarInsetsUtils;
import com.calneno.common.framework.livevw.ActionEntity;
import com.calneno.common.framework.livevw.ActionObserver;
import com.calneno.common.util.SPUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 取还地标选择
 * <p>
 * 包含列表、地图两个 Tab（复用 {@link BaseAppActivity} + {@link ILandmarkChooseView}）
 */
@PageAnalytics
public class LandmarkChooseActivity extends BaseAppActivity implements ILandmarkChooseView, SubScreenAutoTracker {

    /**
     * Initial display mode read from EXTRA_SHOW_MODE. It is also the default when that extra is
     * absent, so the page opens on the list.
     */
    private static final int SHOW_MODE_LIST = 0;

    /**
     * Passing this as the show mode makes initViews call toggleMode, which switches the page to
     * the map on first display.
     */
    private static final int SHOW_MODE_MAP = 1;

    public static final String EXTRA_SHOW_MODE = "show_mode";

    public static final String EXTRA_CHOOSE_MODE = "choose_mode";

    public static final String EXTRA_IS_DIFF_PLACE = "is_diff_place";

    public static final String EXTRA_LANDMARK_CHOOSE_REGIONS = "landmark_choose_regions";

    public static final String EXTRA_CITY_DATA = "city_data";

    /**
     * One-shot preference flag. Once true, showRecommendMapBubble does nothing; toggleMode sets it
     * on the first switch to the map.
     */
    public static final String SP_KEY_SHOW_RECOMMEND_MAP_BUBBLE = "showRecommendMapBubble";

    public LandmarkChooseDataViewModel dataViewModel;

    public LandmarkChooseSearchDataViewModel searchViewModel;

    public LandmarkChooseRegions regions;

    /**
     * 选择模式：0 取车 / 1 还车
     */
    public int chooseMode;

    public boolean isDiffPlace;

    /**
     * Kept in step with modeTv's selected state by toggleMode; updateTitleViews reads it to pick
     * the header layout.
     */
    public int showMode;

    /**
     * City id used to key search requests. It is refreshed only in updateCityNameFromStorage, from
     * dataViewModel.getCityId().
     */
    public String dataKey;

    /**
     * Created after initViews, so the text watcher checks it for null. onDestroy nulls it so late
     * text events schedule nothing.
     */
    public Handler mainHandler;

    public ImageView cityIv;

    public TextView cityTv;

    public View recommendMapBubbleView;

    public TextView modeTv;

    public ViewGroup searchLayout;

    public EditText searchEt;

    public ImageView clearIv;

    public TextView cancelTv;

    public InputMethodManager inputMethodManager;

    public ReactConfig reactConfig;

    public LandmarkChooseListFragment listFragment;

    public LandmarkChooseMapFragment mapFragment;

    public LandmarkChooseSearchFragment searchFragment;

    public Group mapFilterGroup;

    public TextView titleTv;

    public Region region;

    public FrcLocalStorage localStorage;

    /**
     * True when either the pickup or the return region has from equal to "rn". It gates the
     * IntCarListTracker calls.
     */
    public boolean isRnSource;

    /**
     * Removes the one-shot flag, so the next showRecommendMapBubble call can inflate the bubble
     * again.
     */
    public static void clearRecommendMapBubbleFlag() {
        SPUtils.remove(SP_KEY_SHOW_RECOMMEND_MAP_BUBBLE);
    }

    /**
     * @param chooseMode 取车 0 或 还车 1
     */
    public static void startWithRegions(Context context, int showMode, int chooseMode, boolean isDiffPlace,
            LandmarkChooseRegions regions) {
        // Returns without starting anything when there is no context or when isValidMode rejects
        // the mode. The caller gets no signal either way.
        if (context == null || !LandmarkChooseDataBaseViewModel.isValidMode(chooseMode)) {
            return;
        }
        Intent intent = new Intent(context, LandmarkChooseActivity.class);
        intent.putExtra(EXTRA_SHOW_MODE, showMode);
        intent.putExtra(EXTRA_CHOOSE_MODE, chooseMode);
        intent.putExtra(EXTRA_IS_DIFF_PLACE, isDiffPlace);
        // The regions extra is written only when non-null; parseIntentExtras checks containsKey
        // before reading it.
        if (regions != null) {
            intent.putExtra(EXTRA_LANDMARK_CHOOSE_REGIONS, regions);
        }
        context.startActivity(intent);
    }

    public static void startWithRegion(Context context, int showMode, int chooseMode, boolean isDiffPlace,
            Region region) {
        if (context == null || !LandmarkChooseDataBaseViewModel.isValidMode(chooseMode)) {
            return;
        }
        Intent intent = new Intent(context, LandmarkChooseActivity.class);
        intent.putExtra(EXTRA_SHOW_MODE, showMode);
        intent.putExtra(EXTRA_CHOOSE_MODE, chooseMode);
        intent.putExtra(EXTRA_IS_DIFF_PLACE, isDiffPlace);
        // The single region travels as EXTRA_CITY_DATA. parseIntentExtras places it in the pickup
        // or return slot depending on chooseMode.
        if (region != null) {
            intent.putExtra(EXTRA_CITY_DATA, region);
        }
        context.startActivity(intent);
    }

    @Override
    public void onAfterSetContentView() {
        super.onAfterSetContentView();
        // Pads the back button by the top system bar inset so it is not drawn under the status
        // bar.
        SystemBarInsetsUtils.applyTopPaddingInsets(findViewById(R.id.iv_back), 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landmark_choose_new);
        AppUtils.setupStatusBar(this);
        // Order matters: initViews reads chooseMode, region and showMode, so the extras must be
        // parsed first.
        parseIntentExtras();
        initViews();
        mainHandler = new Handler();
        reactConfig = AppSwitch.getReactConfig();
        localStorage = ZZCLocalStorage.getInstance().getForeignStorage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mainHandler != null) {
            // Drops any pending debounced search, so no search fires after destruction.
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
        if (dataViewModel != null) {
            // Cancels in-flight requests and detaches the observer, so onDataChanged no longer
            // reaches this activity.
            dataViewModel.cancelRequests();
            dataViewModel.getChooseLiveData().removeObserver(dataObserver);
        }
        if (searchViewModel != null) {
            searchViewModel.cancelSearch();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public final void parseIntentExtras() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        showMode = extras.getInt(EXTRA_SHOW_MODE, SHOW_MODE_LIST);
        // Defaults to -1 when missing. With -1 the slot tests below fall to the pickup branch, and
        // getRegion receives -1.
        chooseMode = extras.getInt(EXTRA_CHOOSE_MODE, -1);
        isDiffPlace = extras.getBoolean(EXTRA_IS_DIFF_PLACE, false);
        if (extras.containsKey(EXTRA_LANDMARK_CHOOSE_REGIONS)) {
            regions = (LandmarkChooseRegions) extras.getSerializable(EXTRA_LANDMARK_CHOOSE_REGIONS);
        }
        // City data overrides any regions extra. With chooseMode 1 it becomes the second (return)
        // constructor argument, otherwise the first. For example, chooseMode 0 gives new
        // LandmarkChooseRegions(cityData, null).
        if (extras.containsKey(EXTRA_CITY_DATA)) {
            Region cityData = (Region) extras.getSerializable(EXTRA_CITY_DATA);
            if (chooseMode == 1) {
                regions = new LandmarkChooseRegions(null, cityData);
            } else {
                regions = new LandmarkChooseRegions(cityData, null);
            }
        }
        // region is the slot for the current mode; slots 0 and 1 are read separately only to
        // decide isRnSource.
        region = regions == null ? null : regions.getRegion(chooseMode);
        Region pickupRegion = regions == null ? null : regions.getRegion(0);
        Region returnRegion = regions == null ? null : regions.getRegion(1);
        isRnSource = isRnRegion(pickupRegion) || isRnRegion(returnRegion);
    }

    private void initViewModels() {
        dataViewModel = ViewModelProviders.of(this).get(LandmarkChooseDataViewModel.class);
        // Both view models get the same mode, region, diff-place flag and search-row text, so list
        // and search results follow the same settings.
        dataViewModel.setModeAndRegion(chooseMode, region);
        dataViewModel.isDiffPlace = isDiffPlace;
        dataViewModel.setSearchLandmarkText(getString(R.string.landmark_choose_list_type_item_search_landmark));

        searchViewModel = ViewModelProviders.of(this).get(LandmarkChooseSearchDataViewModel.class);
        searchViewModel.setModeAndRegion(chooseMode, region);
        searchViewModel.isDiffPlace = isDiffPlace;
        searchViewModel.setSearchLandmarkText(getString(R.string.landmark_choose_list_type_item_search_landmark));

        // Observing with this activity as lifecycle owner routes every choose-data update to
        // onDataChanged.
        dataViewModel.getChooseLiveData().observe(this, dataObserver);
    }

    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        // Must run before updateCityNameFromStorage, which calls dataViewModel.getCityId().
        initViewModels();

        updateTitleViews();
        cityTv = findViewById(R.id.tvCity);
        cityIv = findViewById(R.id.ivCity);
        cityTv.setOnClickListener(this);
        cityIv.setOnClickListener(this);
        updateCityNameFromStorage();

        modeTv = findViewById(R.id.modeTv);
        modeTv.setOnClickListener(this);

        searchLayout = findViewById(R.id.rl_search);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        clearIv = findViewById(R.id.iv_clear);
        clearIv.setOnClickListener(this);
        cancelTv = findViewById(R.id.tv_cancel);
        cancelTv.setOnClickListener(this);
        searchEt = findViewById(R.id.et_search);
        searchEt.setOnClickListener(this);
        // Focus drives the search overlay: gaining focus adds the search fragment, losing it
        // restores the cancel button and map filter.
        searchEt.setOnFocusChangeListener((View v, boolean hasFocus) -> onSearchFocusChanged(v, hasFocus));
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                final String keyword;
                final Editable editable = searchEt.getText();
                if (editable == null) {
                    return;
                }
                keyword = editable.toString();
                // Emptying the box, by typing or by clearSearchText, hides the clear icon and
                // cancels the search. It passes false because the text is already empty.
                if (TextUtils.isEmpty(keyword)) {
                    clearIv.setVisibility(View.GONE);
                    resetSearchStateFor(LandmarkChooseActivity.this, false);
                    return;
                }
                clearIv.setVisibility(View.VISIBLE);
                if (mainHandler == null) {
                    return;
                }
                // Debounce delay in milliseconds. When the frc config is present, delayCl is taken
                // as seconds, so a delayCl of 0.5 gives 500 ms instead of the 750 ms default.
                long delay = 750;
                if (reactConfig != null && reactConfig.frc != null) {
                    delay = (long) (reactConfig.frc.delayCl * 1000.0);
                }
                // Clears every pending callback, so only the last keyword typed within the delay
                // is searched.
                mainHandler.removeCallbacksAndMessages(null);
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        searchLandmarks(LandmarkChooseActivity.this, keyword);
                    }
                }, delay);
            }

        });
        mapFilterGroup = findViewById(R.id.mapFilterGroup);
        // Map mode is reached through toggleMode so that modeTv's selected state, title, filter
        // group and bubble flag stay consistent with the fragment shown.
        if (showMode == SHOW_MODE_MAP) {
            toggleMode();
        } else {
            showListFragment();
        }
    }

    public final void onDataChanged(ActionEntity entity) {
        if (entity == null) {
            return;
        }
        // Type 1 entries are dispatched by their action code. Type 2 carries LandmarkChooseData
        // for the city label and forces the mode views visible. Any other type is ignored.
        switch (entity.type) {
            case 1:
                dispatchActionType(entity);
                return;
            case 2:
                updateCityName((LandmarkChooseData) entity.value);
                showModeViews();
                return;
            default:
                return;
        }
    }

    private void dispatchActionType(ActionEntity<LandmarkChooseData> entity) {
        if (entity == null) {
            return;
        }
        // Actions 1 through 7 all recompute the visibility of the mode toggle and search bar;
        // other action codes do nothing.
        switch (entity.action) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                refreshModeViews();
                break;
        }
    }

    @Override
    public CharSequence getPageTitle(Context context) {
        // Relies on dataViewModel, which initViewModels creates during onCreate.
        if (dataViewModel.isPickUpMode()) {
            return "取车地标";
        }
        return "还车地标";
    }

    @Override
    public JSONObject getTrackProperties() {
        return SATracker.page().objModule("zzc_rental").url(getClass().getCanonicalName())
                .objType("user_landmark_selection").objId("user_landmark_selection")
                .title(getPageTitle(this).toString())
                .build();
    }

    public final void clearSearchInput() {
        // Clearing the text also fires the text watcher's empty branch, which hides the clear icon
        // and resets the search a second time with false.
        resetSearchState(true);
        hideKeyboard();
    }

    public final boolean hasFragmentWithTag(String tag) {
        // An empty or null tag never matches, so callers can pass any tag value.
        return !TextUtils.isEmpty(tag) && getSupportFragmentManager().findFragmentByTag(tag) != null;
    }

    public final void clearSearchText() {
        searchEt.setText("");
    }

    public final void refreshModeViews() {
        // The mode toggle and search bar show only once the list fragment reports loaded data;
        // before that, or with no list fragment, both are hidden.
        boolean postTag = listFragment != null && listFragment.isDataLoaded();
        setModeVisible(postTag);
    }

    public final void showModeViews() {
        setModeVisible(true);
    }

    public final void showListFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The list fragment is added once under LIST_TAG, then only shown or hidden. The map
        // fragment is hidden rather than removed, so its state survives toggling.
        if (listFragment == null) {
            listFragment = LandmarkChooseListFragment.newInstance();
            transaction = transaction.add(R.id.fl_content, listFragment, LandmarkChooseListFragment.LIST_TAG);
        } else {
            transaction = transaction.show(listFragment);
        }
        if (mapFragment != null) {
            transaction = transaction.hide(mapFragment);
        }
        // The search fragment is removed, not hidden, and its input is cleared first, so switching
        // views always drops an open search.
        if (searchFragment != null) {
            clearSearchInput();
            transaction = transaction.remove(searchFragment);
        }
        transaction.commit();
    }

    public final void showMapFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // When the map is shown before any list, the list fragment is still created here.
        // refreshModeViews reads its loaded state.
        if (listFragment != null) {
            transaction = transaction.hide(listFragment);
        } else {
            listFragment = LandmarkChooseListFragment.newInstance();
            transaction = transaction.add(R.id.fl_content, listFragment, LandmarkChooseListFragment.LIST_TAG);
        }
        if (mapFragment == null) {
            mapFragment = LandmarkChooseMapFragment.newInstance();
            transaction = transaction.add(R.id.fl_content, mapFragment, LandmarkChooseMapFragment.TAG);
        } else {
            transaction = transaction.show(mapFragment);
        }
        if (searchFragment != null) {
            clearSearchInput();
            transaction = transaction.remove(searchFragment);
        }
        transaction.commit();
        // The map view is reported as shown only for rn-sourced pages.
        if (isRnSource) {
            IntCarListTracker.trackShow(modeTv, "app取还地图页");
        }
    }

    public final void toggleMode() {
        // The toggle's selected state is the single source of truth for the mode. For example,
        // unselected means list; toggling selects it, sets showMode to SHOW_MODE_MAP and shows the
        // map.
        boolean oldState = isMapMode();
        boolean current = !oldState;
        modeTv.setSelected(current);
        showMode = modeTv.isSelected() ? SHOW_MODE_MAP : SHOW_MODE_LIST;
        updateTitleViews();
        if (oldState) {
            showListFragment();
            // 隐藏地图过滤
            mapFilterGroup.setVisibility(View.GONE);
        } else {
            showMapFragment();
            // 展示地图过滤
            mapFilterGroup.setVisibility(View.VISIBLE);
            // 切换到地图对应的要被隐藏
            hideRecommendMapBubble();
            // 标记推荐地图气泡已经展示过了
            SPUtils.putBoolean(SP_KEY_SHOW_RECOMMEND_MAP_BUBBLE, true);
        }
    }

    public void showRecommendMapBubble() {
        if (recommendMapBubbleView != null) {
            return;
        }
        // Shows at most once: the preference is set before inflating, so even a failed lookup of
        // the stub will not retry.
        if (SPUtils.getBoolean(SP_KEY_SHOW_RECOMMEND_MAP_BUBBLE, false)) {
            return;
        }
        SPUtils.putBoolean(SP_KEY_SHOW_RECOMMEND_MAP_BUBBLE, true);
        ViewStub recommendMapStub = findViewById(R.id.recommendMapLayout);
        if (recommendMapStub == null) {
            return;
        }
        // ViewStub calls the inflate listener before inflate returns. That is why
        // recommendMapBubbleView is already set when the close button is looked up on the next
        // lines.
        recommendMapStub.setOnInflateListener((viewStubProxy, inflated) -> onRecommendMapInflated(viewStubProxy, inflated));
        recommendMapStub.inflate();
        AppCompatImageView recommendMapCloseIv = recommendMapBubbleView.findViewById(R.id.recommendMapCloseIv);
        recommendMapCloseIv.setOnClickListener(this);
    }

    public final void onRecommendMapInflated(ViewStub stub, View inflatedView) {
        // The whole bubble is clickable; onClick handles its id by toggling to the map.
        inflatedView.setOnClickListener(this);
        recommendMapBubbleView = inflatedView;
    }

    public final void hideRecommendMapBubble() {
        if (recommendMapBubbleView != null) {
            recommendMapBubbleView.setVisibility(View.GONE);
        }
    }

    public void setModeVisible(boolean visible) {
        modeTv.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The mode toggle and the search bar always share visibility.
        searchLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public boolean isMapMode() {
        return modeTv.isSelected();
    }

    public final void updateTitleViews() {
        titleTv = findViewById(R.id.titleTv);
        View pickupTitleTv = findViewById(R.id.pickupTitleTv);
        View returnTitleTv = findViewById(R.id.returnTitleTv);
        // The pickup/return switch titles and the single title are mutually exclusive; the single
        // title's text depends on isDiffPlace and chooseMode.
        boolean showSwitchTitle = LandmarkChooseTitleHelper.shouldShowHeader(isDiffPlace, showMode);
        pickupTitleTv.setVisibility(showSwitchTitle ? View.VISIBLE : View.GONE);
        returnTitleTv.setVisibility(showSwitchTitle ? View.VISIBLE : View.GONE);
        titleTv.setVisibility(showSwitchTitle ? View.GONE : View.VISIBLE);
        if (!showSwitchTitle) {
            titleTv.setText(getString(LandmarkChooseTitleHelper.getTitleResId(isDiffPlace, chooseMode)));
        }
    }

    public final void exitPage() {
        if (dataViewModel != null) {
            // The selected landmark is applied before finishing on both the back button and the
            // back key.
            dataViewModel.applySelectedLandmark();
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // With the search overlay present, back only closes the search; a second back leaves the
        // page.
        if (hasFragmentWithTag(LandmarkChooseSearchFragment.SEARCH_TAG)) {
            removeSearchFragment();
        } else {
            exitPage();
        }
    }

    public final void searchKeyword(String keyword) {
        // Searches are scoped by dataKey, which can be null if updateCityNameFromStorage has not
        // yet stored a city id.
        searchViewModel.requestLandmarkSearch(getDataKey(), keyword);
    }

    public final void resetSearchState(boolean clearSearchText) {
        if (clearSearchText) {
            clearSearchText();
        }
        // Cancels the pending request and pushes null into the search results, so stale results
        // are cleared.
        searchViewModel.cancelSearch();
        searchViewModel.getSearchLiveData().setData(null);
    }

    /**
     * Held in a field so onDestroy can remove the same instance that initViewModels registered.
     */
    public final ActionObserver<LandmarkChooseData> dataObserver = entity -> onDataChanged(entity);

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // 上报Tracker
                if (isRnSource) {
                    IntCarListTracker.trackClick(v, "app取还地图页-返回");
                }

                exitPage();
                break;
            case R.id.iv_clear:
                clearSearchText();
                break;
            case R.id.modeTv:
                if (IntCarListTracker.canExpose(isRnSource, isMapMode())) {
                    IntCarListTracker.trackClick(v, "app取还地图页-取还地标列表");
                }
                toggleMode();
                break;
            // Tapping the recommendation bubble switches modes. toggleMode then hides the bubble
            // when it moves to the map.
            case R.id.recommendMapLayout:
                toggleMode();
                break;
            case R.id.recommendMapCloseIv:
                recommendMapBubbleView.setVisibility(View.GONE);
                break;
            case R.id.et_search:
                // The search-box tap is reported only when canPickDate allows it for this source
                // and for pickup mode.
                if (IntCarListTracker.canPickDate(isRnSource, chooseMode == 0)) {
                    IntCarListTracker.trackClick(v, "app取还地图页-取车地点输入");
                }
                break;
            case R.id.tv_cancel:
                // 取消等按钮 点击
                // 埋点-取消、搜索框
                SATracker.click().objModule("zzc_rental").objId("user_landmark_selection")
                        .objType("user_landmark_selection")
                        .category("地标搜索框").action("click").label("搜索框-取消").track(v);
                // Cancel removes the search fragment, which also clears the text, resets the
                // search and hides the keyboard.
                showSearchFragment(false);
                break;
            case R.id.ivCity:
            case R.id.tvCity:
                if (IntCarListTracker.canPickDate(isRnSource, chooseMode == 0)) {
                    IntCarListTracker.trackClick(v, "app取还地图页-取车城市");
                }

                // 埋点(搜索框-城市切换)
                SATracker.click().objModule("zzc_rental")
                        .objId("user_landmark_selection")
                        .objType("user_landmark_selection")
                        .category("地标搜索框")
                        .action("click")
                        .label("城市切换")
                        .track(v);

                String regionId;
                String cityId;
                String cityName;
                // 优先使用传入的城市，否则使用本地存储的城市
                if (region != null) {
                    regionId = region.region_id;
                    cityId = region.city_id;
                    cityName = region.state_cn;
                } else {
                    if (chooseMode == 1) {
                        regionId = localStorage.getDropOffCountryId();
                        cityId = localStorage.getDropOffCityId();
                        cityName = localStorage.getDropOffState();
                    } else {
                        regionId = localStorage.getPickUpCountryId();
                        cityId = localStorage.getPickUpCityId();
                        cityName = localStorage.getPickUpState();
                    }
                }
                // chooseMode 1 opens the return-city picker; every other value opens the
                // pickup-city picker.
                if (chooseMode == 1) {
                    PlaceApi.startReturnHandCityActivity(this, isDiffPlace, regionId, cityId, cityName);
                } else {
                    PlaceApi.startHandCityActivity(this, isDiffPlace, regionId, cityId, cityName);
                }
                break;
        }
    }

    public boolean isFromReactNative() {
        return isRnSource;
    }

    public final boolean isRnRegion(Region region) {
        return region != null && TextUtils.equals("rn", region.from);
    }

    public String getDataKey() {
        return dataKey;
    }

    @Override
    public void onLandmarkEvent(LandmarkChooseBaseFragmentEvent event) {
        if (event == null) {
            return;
        }
        String target = event.getTarget();
        if (TextUtils.isEmpty(target)) {
            return;
        }
        // Request code 0 first switches to the map, then the event is forwarded to each landmark
        // fragment whose tag equals the target.
        if (event.getRequestCode() == 0) {
            showMapFragment();
        }
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments == null || fragments.isEmpty()) {
            return;
        }
        for (Fragment fragment : fragments) {
            if (fragment instanceof LandmarkChooseBaseFragment) {
                if (target.equals(fragment.getTag())) {
                    ((LandmarkChooseBaseFragment) fragment).onLandmarkEvent(event);
                }
            }
        }
    }

    public final void onSearchFocusChanged(View view, boolean hasFocus) {
        if (hasFocus) {
            // 搜索框 获取焦点时
            // 埋点
            SATracker.click().objModule("zzc_rental").objId("user_landmark_selection")
                    .objType("user_landmark_selection")
                    .category("地标搜索框").action("click").label("搜索框点击").track(view);

            cancelTv.setVisibility(View.VISIBLE);
            mapFilterGroup.setVisibility(View.GONE);
            showSearchFragment(true);
            hideRecommendMapBubble();
        } else {
            cancelTv.setVisibility(View.GONE);
            // When focus is lost, the map filter comes back only in map mode.
            mapFilterGroup.setVisibility(isMapMode() ? View.VISIBLE : View.GONE);
        }
    }

    public final void showSearchFragment(boolean isShow) {
        // The search fragment is created once and reused. It is added under SEARCH_TAG only when
        // no fragment has that tag; otherwise it is shown.
        if (searchFragment == null) {
            searchFragment = LandmarkChooseSearchFragment.newInstance();
        }
        if (isShow) {
            String searchFragmentTag = LandmarkChooseSearchFragment.SEARCH_TAG;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            boolean hasAdd = false;
            if (!hasFragmentWithTag(searchFragmentTag)) {
                transaction = transaction.add(R.id.fl_content, searchFragment, searchFragmentTag);
                hasAdd = true;
            }
            if (!hasAdd) {
                transaction = transaction.show(searchFragment);
            }
            transaction.commit();
        } else {
            removeSearchFragment();
        }
    }

    public final void removeSearchFragment() {
        if (searchFragment == null) {
            return;
        }
        // Input is cleared and the keyboard hidden before removal, so a reopened search starts
        // empty with nothing pending.
        resetSearchState(true);
        hideKeyboard();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (searchFragment != null) {
            transaction = transaction.remove(searchFragment);
        }
        transaction.commit();
    }

    public final void updateCityName(LandmarkChooseData data) {
        // Falls back to the launch region or local storage when the data has no Chinese city name.
        if (data == null || data.cityInfo == null || TextUtils.isEmpty(data.cityInfo.cityCn)) {
            updateCityNameFromStorage();
            return;
        }
        cityTv.setText(data.cityInfo.cityCn);
    }

    public final void updateCityNameFromStorage() {
        FrcLocalStorage localStorage = ZZCLocalStorage.getInstance().getForeignStorage();
        // Refreshes dataKey as a side effect. updateCityName sets only the label, so dataKey keeps
        // the last city id read here.
        dataKey = dataViewModel.getCityId();
        if (region != null) {
            cityTv.setText(region.city_cn);
        } else {
            if (chooseMode == 1) {
                cityTv.setText(localStorage.getDropOffCityName());
            } else {
                cityTv.setText(localStorage.getPickUpCityName());
            }
        }
    }

    public final void hideKeyboard() {
        if (inputMethodManager == null) {
            return;
        }
        try {
            // Clearing focus also runs onSearchFocusChanged(false), which hides the cancel button
            // and restores the map filter.
            searchEt.clearFocus();
            inputMethodManager.hideSoftInputFromWindow(searchEt.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        // Every finish path hides the keyboard first, so it does not stay open after the page
        // closes.
        hideKeyboard();
        super.finish();
    }

    /**
     * Static entry points that let the text watcher and its delayed Runnable reach the instance
     * methods.
     */
    public static void resetSearchStateFor(LandmarkChooseActivity activity, boolean clearSearchText) {
        activity.resetSearchState(clearSearchText);
    }

    public static void searchLandmarks(LandmarkChooseActivity activity, String keyword) {
        activity.searchKeyword(keyword);
    }

    /**
     * Static accessors returning the activity's own fields.
     */
    public static EditText getSearchEditText(LandmarkChooseActivity activity) {
        return activity.searchEt;
    }

    public static ImageView getClearIv(LandmarkChooseActivity activity) {
        return activity.clearIv;
    }

    public static Handler getMainHandler(LandmarkChooseActivity activity) {
        return activity.mainHandler;
    }

    public static ReactConfig getReactConfig(LandmarkChooseActivity activity) {
        return activity.reactConfig;
    }
}
