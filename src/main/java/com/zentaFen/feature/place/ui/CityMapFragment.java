/*
 * Runs a two-pane city picker with a category list on the left, a mixed list on the right
 * (location status, region groups, letter headers) and a side letter bar. The presenter gets a
 * view wrapper tied to a view generation counter and answers through showCityGroups, showCityNames
 * and showRawList, so the right list is built only after the left one. Scrolling the right list
 * moves the left selection and the letter bar. Tapping a category or a letter scrolls the right
 * list, with the categoryScrolling flag set so the two do not fight. A location fix, or its
 * absence, is passed to presenter.reloadRegions. EventBus delivers area, region, status and letter
 * events between onAttach and onDetach.
 */
package com.zentaFen.feature.place.ui;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.zentaFen.common.base.BaseAppFragment;
import com.zentaFen.feature.location.LocationFetcher;
import com.zentaFen.feature.location.LocationPermissionInterceptor;
import com.zentaFen.feature.location.LocationResultData;
import com.zentaFen.feature.location.PermissionAuthTracker;
import com.zentaFen.feature.place.PlaceApi;
import com.zentaFen.feature.place.event.LocationStatusAction;
import com.zentaFen.feature.place.event.PickCityEvent;
import com.zentaFen.feature.place.event.ScrollToLetterEvent;
import com.zentaFen.feature.place.model.bean.Area;
import com.zentaFen.feature.place.model.bean.CityGroup;
import com.zentaFen.feature.place.model.bean.LetterIndexHeader;
import com.zentaFen.feature.place.model.bean.LocationStatus;
import com.zentaFen.feature.place.model.bean.Region;
import com.zentaFen.feature.place.model.bean.RegionGroup;
import com.zentaFen.feature.place.presenter.CityPresenter;
import com.zentaFen.feature.place.support.mvpview.ICitySelectView;
import com.zentaFen.view.SideIndexRichBar;
import com.calneno.common.tool.permission.ZPermission;
import com.calneno.common.widget.recyclerview.OnRecyclerviewItemClickListener;
import com.calneno.common.widget.recyclerview.TalentAdapter;
import com.calneno.common.widget.recyclerview.TalentHolderInfo;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * <p>Description: 城市选择</p>
 */

public class CityMapFragment extends BaseAppFragment implements ICitySelectView {

    public RecyclerView countryRecycler;
    public RecyclerView cityRecycler;
    public StickyHeaderDecoration stickyHeader;
    public SideIndexRichBar keyIndexV;
    /**
     * Read from the "isReturn" argument and passed unchanged to the presenter, every started
     * activity and each PickCityEvent.
     */
    public boolean returning;
    /**
     * Read from the "isDiffPlace" argument and forwarded in the same places as returning.
     */
    public boolean differentPlace;
    /**
     * Static, so it is shared by every instance of this fragment. It holds name_cn of the selected
     * category and is reset to "" in onDestroyView so a later instance does not see a stale name.
     */
    public static String currentCityName = "";
    /**
     * Adapter position of the highlighted row in the left list. Tap handling, scroll syncing and
     * showCityGroups all pass it to updateCountrySelection as the old index before they overwrite
     * it.
     */
    public int selectedIndex;
    public String countryId;
    public String cityId;
    public String stateName;
    /**
     * Set to true before a jump to a letter and cleared when the right list becomes idle.
     */
    public boolean letterScrolling;
    public CityPresenter presenter;
    /**
     * While true, onScrolled does not call syncCountryListSelection, so a jump started by a
     * category tap cannot move the left selection to a neighbouring category on the way. Cleared
     * on drag or idle.
     */
    public boolean categoryScrolling;
    public LocationFetcher locationFetcher;
    /**
     * Coordinates are kept as strings. An empty string means no fix and is what reloadRegions gets
     * when permission is missing.
     */
    public String longitude = "";
    public String latitude = "";
    /**
     * Makes only the first showCityGroups call choose the first non-null group as the selection.
     */
    public boolean firstLoad = true;
    /**
     * Position in the left list of the group whose name equals the letter-index string resource,
     * or -1 when there is none. The right list's LetterIndexHeader and the side bar both map to
     * this category.
     */
    public int letterIndexPosition = -1;
    public CityGroup selectedGroup;

    /**
     * Advanced in onDestroyView. Async callbacks capture its value when they are created and
     * compare it through isValidRequest.
     */
    public final CityMapViewGeneration generation = new CityMapViewGeneration();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_city_map_select;
    }

    @Override
    public void hideProgress() {
        // Closes the page through the activity's back handling. Does nothing once the fragment is
        // detached.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.onBackPressed();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Views are bound first so the recyclers exist before the presenter and the location
        // lookup can call back into them.
        initViews();
        readArgumentsAndInitPresenter();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Subscribed from attach to detach, which is longer than the view lives. Handlers that
        // touch views check for null first.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLookAllByRegion(final Area area) {
        if (area == null) {
            return;
        }
        // Type matching ignores case. A "region" area becomes a new Region for the all-cities
        // page, a "state" area opens the all-countries page as it is, and any other type is
        // ignored.
        if ("region".equalsIgnoreCase(area.type)) {
            Region region = new Region();
            region.region_id = area.region_id;
            region.region_cn = area.name_cn;
            region.region_en = area.name_en;
            PlaceApi.startAllCitiesActivity(getActivity(),
                    returning,
                    differentPlace,
                    region);
            return;
        } else if ("state".equalsIgnoreCase(area.type)) {
            PlaceApi.startAllCountriesActivity(getActivity(),
                    returning,
                    differentPlace,
                    area);
            return;
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onClickRegionEvent(final Region region) {
        if (region == null) {
            return;
        }
        if (region.hasCityCn()) {
            region.landmark_type = "city";
            region.resetLandmark();
            EventBus.getDefault().post(new PickCityEvent(region,
                    returning,
                    differentPlace));
        } else {
            PlaceApi.startHotCitiesActivity(getActivity(),
                    returning,
                    differentPlace,
                    region);
        }
        // Stops subscribers of lower priority from receiving the same Region event. EventBus
        // accepts this only from a POSTING-mode handler, which is why this subscriber uses POSTING
        // rather than MAIN.
        EventBus.getDefault().cancelEventDelivery(region);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationStatusAction(LocationStatusAction action) {
        if (action == null || action.type == null) {
            return;
        }
        switch (action.type) {
            // RETRY forces a fresh fix and skips the cached last known location.
            case RETRY:
                fetchLocation(true);
                break;
            case REQUEST_PERMISSION:
                requestLocationPermission();
                break;
            // Sets the flags on the region, then follows the same path as a region click.
            case SELECT_CITY:
                final Region region = action.mRegion;
                if (region != null) {
                    region.isNoFinish = false;
                    region.isOpenLandmark = true;
                    onClickRegionEvent(region);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPageResume(boolean firstResume) {
        super.onPageResume(firstResume);
        // The first resume is skipped because readArgumentsAndInitPresenter has already started a
        // lookup.
        if (!firstResume) {
            // Permission may have been granted in the settings while the page was away
            if (presenter != null && presenter.isOutsideChina() && presenter.hasLocationPermission()
                    && presenter.getLocationStatus() != null
                    && presenter.getLocationStatus().state == LocationStatus.State.NO_PERMISSION) {
                fetchLocation(true);
            }
        }
    }

    public void readArgumentsAndInitPresenter() {
        Bundle bundle = getArguments();
        // With no arguments bundle nothing is set up: no presenter is created and no location
        // lookup starts.
        if (bundle == null) {
            return;
        }
        returning = bundle.getBoolean("isReturn", false);
        differentPlace = bundle.getBoolean("isDiffPlace", false);
        countryId = bundle.getString("countryId", "");
        cityId = bundle.getString("cityId", "");
        stateName = bundle.getString("stateName", "");

        // The wrapper gets the shared counter and its current value, the same pair isValidRequest
        // compares, so presenter results can be tied to this view.
        int currentGeneration = generation.getGeneration();
        presenter = new CityPresenter(getContext(), new CityMapGenerationView(this, generation, currentGeneration));
        presenter.setDisplayOptions(returning, differentPlace);
        startLocationLookup();
    }

    private void startLocationLookup() {
        final int currentGeneration = generation.getGeneration();
        createLocationFetcher();
        // The task captures the generation, so if it finishes after the view is destroyed it does
        // nothing. Passing false lets fetchLocation use a cached last known location.
        presenter.runTask(() -> retryLocationIfCurrent(currentGeneration));
    }

    // Callbacks belonging to a destroyed view generation are ignored
    public final boolean isValidRequest(int currentGeneration) {
        return isAdded() && getView() != null && generation.isGeneration(currentGeneration);
    }

    public final void retryLocationIfCurrent(int currentGeneration) {
        if (!isValidRequest(currentGeneration)) {
            return;
        }
        fetchLocation(false);
    }

    @Override
    public void onDestroyView() {
        // Advanced before teardown, so any callback that arrives during or after it already fails
        // isValidRequest.
        generation.advance();
        super.onDestroyView();
        if (cityRecycler != null && stickyHeader != null) {
            cityRecycler.removeItemDecoration(stickyHeader);
        }
        if (cityRecycler != null) {
            cityRecycler.setAdapter(null);
        }
        if (countryRecycler != null) {
            countryRecycler.setAdapter(null);
        }
        if (locationFetcher != null) {
            // The fetcher is stopped only while permission is held. It is always dropped, and
            // createLocationFetcher builds a new one for the next view.
            if (presenter != null && presenter.hasLocationPermission()) {
                locationFetcher.stopRequestLocation();
            }
            locationFetcher = null;
        }
        currentCityName = "";
        selectedGroup = null;
        letterIndexPosition = -1;
    }


    @Override
    public void onClick(View v) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScrollToLetter(ScrollToLetterEvent event) {
        // Unlike scrollToLetter, this matches the first RegionGroup with the letter in any
        // category, not only in the letter-indexed section.
        if (event == null || TextUtils.isEmpty(event.letter) || cityRecycler == null) {
            return;
        }

        TalentAdapter adapter = (TalentAdapter) cityRecycler.getAdapter();
        if (adapter == null || adapter.getData() == null) {
            return;
        }

        List<?> data = adapter.getData();
        int targetPosition = -1;

        for (int pos = 0; pos < data.size(); pos++) {
            Object item = data.get(pos);
            if (item instanceof RegionGroup) {
                RegionGroup group = (RegionGroup) item;
                if (event.letter.equals(group.letter)) {
                    targetPosition = pos;
                    break;
                }
            }
        }

        if (targetPosition < 0) {
            return;
        }

        LinearLayoutManager lm = (LinearLayoutManager) cityRecycler.getLayoutManager();
        if (lm == null) {
            return;
        }

        letterScrolling = true;

        // Removes any padding left by an earlier alignment first, so the jump measures the item's
        // real position.
        if (cityRecycler.getPaddingBottom() > 0) {
            cityRecycler.setPadding(cityRecycler.getPaddingLeft(),
                    cityRecycler.getPaddingTop(),
                    cityRecycler.getPaddingRight(),
                    0);
        }

        lm.scrollToPositionWithOffset(targetPosition, 0);

        final int position = targetPosition;
        // Posted so the alignment runs after layout, when the target's view exists. For example, a
        // group at position 12 that can only scroll up to a top of 240 px gets 240 px of bottom
        // padding and a second scroll.
        cityRecycler.post(() -> alignToLetterPosition(position));
    }

    public void initViews() {

        View view = getView();
        if (view == null) {
            return;
        }
        countryRecycler = view.findViewById(R.id.countryRv);
        cityRecycler = view.findViewById(R.id.cityRv);
        keyIndexV = view.findViewById(R.id.keyIndexV);

        // Stays hidden until updateSideIndexVisibility finds the letter-indexed category at the
        // top of the right list.
        keyIndexV.setVisibility(View.INVISIBLE);
        keyIndexV.setOnIndexTouchedChangedListener(this::onIndexSequenceSelected);

        countryRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        countryRecycler.setHasFixedSize(true);

        TalentAdapter countryAdapter = new TalentAdapter();
        countryAdapter.registerHolder(CountryHolder.class);
        countryAdapter.setOnItemClickListener(new OnRecyclerviewItemClickListener() {
            @Override
            public void onItemClick(View itemView, TalentHolderInfo info) {
                if (info.holderClass == CountryHolder.class) {
                    // The old index is cleared before selectedIndex is overwritten. Swapping these
                    // two lines would leave the old row highlighted.
                    updateCountrySelection(selectedIndex, info.position);
                    selectedIndex = info.position;
                    CityGroup cityGroup = (CityGroup) info.data;
                    if (cityGroup != null) {
                        selectedGroup = cityGroup;
                        currentCityName = cityGroup.name_cn;
                        RecyclerView.Adapter<?> adapter = countryRecycler.getAdapter();
                        if (adapter instanceof TalentAdapter) {
                            // The presenter receives the left list's whole data set along with the
                            // tapped group.
                            presenter.markSelected((List) ((TalentAdapter) adapter).getData(), cityGroup);
                        }
                        // Sets categoryScrolling, so the scroll this causes does not feed back
                        // into syncCountryListSelection.
                        scrollToCategory(info.position);
                    }
                }
            }
        });
        countryRecycler.setAdapter(countryAdapter);

        cityRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        cityRecycler.setHasFixedSize(true);
        cityRecycler.setItemViewCacheSize(10);
        cityRecycler.setClipToPadding(false);

        TalentAdapter cityAdapter = new TalentAdapter();
        cityAdapter.registerHolder(LocationStatusHolder.class);
        cityAdapter.registerHolder(CityGroupHolder.class);
        cityAdapter.registerHolder(LetterIndexGroupHolder.class);
        cityRecycler.setAdapter(cityAdapter);


        stickyHeader = new StickyHeaderDecoration();
        stickyHeader.setStickyEnabled(false);
        cityRecycler.addItemDecoration(stickyHeader);

        cityRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (linearLayoutManager != null) {
                    int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                    View firstVisibleView = linearLayoutManager.findViewByPosition(firstVisibleItemPosition);
                    // The sticky header is turned off while the first item is laid out with its
                    // top at or below the list's top edge, and invalidate() removes the drawn
                    // header. It is turned on again only after a real movement (non-zero dx or
                    // dy), so calls with zero deltas, as RecyclerView makes after layout, do not
                    // turn it on.
                    if (firstVisibleItemPosition == 0 && firstVisibleView != null && firstVisibleView.getTop() >= 0) {
                        if (getStickyHeader().getStickyEnabled()) {
                            getStickyHeader().setStickyEnabled(false);
                            recyclerView.invalidate();
                        }
                    } else if (!(dx == 0 && dy == 0) && !getStickyHeader().getStickyEnabled()) {
                        getStickyHeader().setStickyEnabled(true);
                    }


                    // Drop the extra bottom padding once the last item has scrolled out of view
                    if (recyclerView.getPaddingBottom() > 0) {
                        // Only on upward scrolls (dy < 0). If the last item is not laid out or its
                        // top is at or below the list's bottom edge, the padding is dropped. For
                        // example, with a height of 800 and the last item's top at 820, the
                        // padding goes to 0.
                        if (dy < 0) {
                            int itemCount = linearLayoutManager.getItemCount();
                            if (itemCount > 0) {
                                View lastView = linearLayoutManager.findViewByPosition(itemCount - 1);
                                int recyclerViewHeight = recyclerView.getHeight();
                                if (lastView == null || lastView.getTop() >= recyclerViewHeight) {
                                    recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(), recyclerView.getPaddingRight(), 0);
                                }
                            }
                        }
                    }
                }
                // Programmatic category jumps skip syncing. Letter jumps and user scrolls still
                // sync.
                if (!getCategoryScrolling()) {
                    syncCountryListSelection();
                }

                updateSideIndexVisibility();
                updateSideIndexLetter();
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A user drag ends a category jump early, so scroll syncing resumes at once.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    setCategoryScrolling(false);
                }
                // State 0 is RecyclerView.SCROLL_STATE_IDLE. Both jump flags are cleared once
                // motion stops.
                if (newState == 0) {
                    setCategoryScrolling(false);
                    setLetterScrolling(false);
                }
            }
        });


    }

    /**
     * Finds the category of the section at the top of the right list and moves the left highlight
     * to it. Does nothing when the category is already selected or cannot be found.
     */
    public final void syncCountryListSelection() {

        if (cityRecycler == null || countryRecycler == null) {
            return;
        }
        LinearLayoutManager lm = (LinearLayoutManager) cityRecycler.getLayoutManager();
        if (lm == null) {
            return;
        }
        TalentAdapter cityAdapter = (TalentAdapter) cityRecycler.getAdapter();
        if (cityAdapter == null || cityAdapter.getData() == null) {
            return;
        }
        int firstVisibleIndex = lm.findFirstVisibleItemPosition();
        if (firstVisibleIndex < 0 || firstVisibleIndex >= cityAdapter.getData().size()) {
            return;
        }

        List<?> data = cityAdapter.getData();
        int targetCategoryIndex = -1;
        int scanPos = firstVisibleIndex;
        // Walks up from the first visible item to the nearest section header. A LetterIndexHeader
        // maps to letterIndexPosition and a RegionGroup to its categoryIndex. For example, if item
        // 7 is a Region and item 5 is a RegionGroup with categoryIndex 2, category 2 is chosen. If
        // no header is found down to 0, the index stays -1 and nothing changes.
        while (scanPos >= 0) {
            Object item = data.get(scanPos);
            if (item instanceof LetterIndexHeader) {
                targetCategoryIndex = letterIndexPosition;
                break;
            }
            if (item instanceof RegionGroup) {
                RegionGroup g = (RegionGroup) item;
                targetCategoryIndex = g.categoryIndex;
                break;
            }
            scanPos--;
        }
        if (targetCategoryIndex < 0 || targetCategoryIndex == selectedIndex) {
            return;
        }

        updateCountrySelection(selectedIndex, targetCategoryIndex);
        selectedIndex = targetCategoryIndex;

        TalentAdapter countryAdapter = (TalentAdapter) countryRecycler.getAdapter();
        if (countryAdapter != null && countryAdapter.getData() != null) {
            List<?> countryData = countryAdapter.getData();
            // Sets every CityGroup's isSelected flag, so at most the row at targetCategoryIndex
            // stays marked and rows that are rebound later draw correctly.
            for (int i = 0; i < countryData.size(); i++) {
                Object o = countryData.get(i);
                if (o instanceof CityGroup) {
                    CityGroup group = (CityGroup) o;
                    group.isSelected = (i == targetCategoryIndex);
                    if (group.isSelected) {
                        selectedGroup = group;
                        currentCityName = group.name_cn;
                    }
                }
            }
        }
        countryRecycler.scrollToPosition(targetCategoryIndex);
    }

    /**
     * Highlights in the side bar the letter of the nearest RegionGroup at or above the first
     * visible item. If none is found, it passes null.
     */
    public final void updateSideIndexLetter() {
        if (cityRecycler == null || keyIndexV == null) {
            return;
        }
        LinearLayoutManager lm = (LinearLayoutManager) cityRecycler.getLayoutManager();
        if (lm == null) {
            return;
        }
        TalentAdapter adapter = (TalentAdapter) cityRecycler.getAdapter();
        if (adapter == null || adapter.getData() == null) {
            return;
        }
        int firstVisibleIndex = lm.findFirstVisibleItemPosition();
        if (firstVisibleIndex < 0 || firstVisibleIndex >= adapter.getData().size()) {
            return;
        }
        List<?> data = adapter.getData();
        int scanPos = firstVisibleIndex;
        // A LetterIndexHeader is not a stop here. The walk goes past it toward earlier items, and
        // if none is a RegionGroup the letter is cleared.
        while (scanPos >= 0) {
            Object item = data.get(scanPos);
            if (!(item instanceof LetterIndexHeader) && item instanceof RegionGroup) {
                String letter = ((RegionGroup) item).letter;
                keyIndexV.setCurrentIndexByLetter(letter);
                return;
            }
            scanPos--;
        }
        keyIndexV.setCurrentIndexByLetter(null);
    }

    public final void updateSideIndexVisibility() {
        if (cityRecycler == null || keyIndexV == null) {
            return;
        }
        LinearLayoutManager lm = (LinearLayoutManager) cityRecycler.getLayoutManager();
        if (lm == null) {
            return;
        }
        TalentAdapter adapter = (TalentAdapter) cityRecycler.getAdapter();
        if (adapter == null || adapter.getData() == null) {
            return;
        }
        int firstVisibleIndex = lm.findFirstVisibleItemPosition();
        if (firstVisibleIndex < 0 || firstVisibleIndex >= adapter.getData().size()) {
            return;
        }

        List<?> data = adapter.getData();
        int scanPos = firstVisibleIndex;
        int firstGroupPosition = -1;
        // Only RegionGroup items end the walk, so a LetterIndexHeader at the top of the letter
        // section counts as whatever group comes before it.
        while (scanPos >= 0) {
            Object item = data.get(scanPos);
            if (item instanceof RegionGroup) {
                firstGroupPosition = ((RegionGroup) item).categoryIndex;
                break;
            }
            scanPos--;
        }
        // The side index is only shown for the letter-indexed category
        boolean isOnLetterSection = letterIndexPosition >= 0
                && firstGroupPosition == letterIndexPosition;
        keyIndexV.setVisibility(isOnLetterSection ? View.VISIBLE : View.INVISIBLE);
    }


    @Override
    public void showCityGroups(List<CityGroup> groups) {
        // The progress dialog is hidden before the checks, so even an empty result dismisses it.
        hideProgressDialog();
        if (countryRecycler == null) {
            return;
        }
        if (groups == null || groups.isEmpty()) {
            return;
        }
        // Clamps a stale index. For example, a selectedIndex of 5 with 3 groups becomes 0.
        if (selectedIndex >= groups.size()) {
            selectedIndex = 0;
        }

        CityGroup group = getGroupAt(groups, selectedIndex);
        // On the first load the first non-null group is selected, whatever selectedIndex was. If
        // every group is null the method returns, and firstLoad is already false.
        if (firstLoad) {
            firstLoad = false;
            int firstIndex = findFirstNonNullIndex(groups);
            if (firstIndex < 0) {
                return;
            }
            selectedIndex = firstIndex;
            group = getGroupAt(groups, selectedIndex);
            if (group != null) {
                group.isSelected = true;
            }
        }
        if (group == null) {
            return;
        }
        selectedGroup = group;
        currentCityName = selectedGroup.name_cn;
        // Recomputed on every load: reset to -1, then set to the first group whose name equals the
        // letter-index string.
        letterIndexPosition = -1;
        for (int i = 0; i < groups.size(); i++) {
            CityGroup g = groups.get(i);
            if (g != null && getString(R.string.city_list_letter_index).equals(g.name)) {
                letterIndexPosition = i;
                break;
            }
        }
        RecyclerView.Adapter<?> adapter = countryRecycler.getAdapter();
        if (adapter instanceof TalentAdapter) {
            ((TalentAdapter) adapter).setData(groups);
        }
        // Highlighting is posted so it runs after the scroll's layout, when the row holders exist.
        // The presenter then builds the right list, which comes back through showRawList.
        countryRecycler.scrollToPosition(selectedIndex);
        countryRecycler.post(this::highlightCountry);
        presenter.buildRegionList();
    }

    @Override
    public void showCityNames(List<String> letters) {
        if (keyIndexV != null) {
            keyIndexV.setData(letters);
        }
    }

    @Override
    public void showRawList(List rawList) {
        if (cityRecycler == null) {
            return;
        }

        if (rawList != null) {
            // Only the first RegionGroup in the list is handled, because of the break. Its letter
            // is copied onto each of its non-null regions, and only when the letter and the region
            // list are non-empty.
            for (Object item : rawList) {
                if (item instanceof RegionGroup) {
                    RegionGroup group = (RegionGroup) item;
                    if (!TextUtils.isEmpty(group.letter) && group.regions != null && !group.regions.isEmpty()) {
                        for (Region r : group.regions) {
                            if (r != null) {
                                r.letter = group.letter;
                            }
                        }
                    }
                    break;
                }
            }
        }

        RecyclerView.Adapter<?> adapter = cityRecycler.getAdapter();
        if (adapter instanceof TalentAdapter) {
            ((TalentAdapter) adapter).setData(rawList);
        }

        LinearLayoutManager lm = (LinearLayoutManager) cityRecycler.getLayoutManager();
        if (lm != null) {
            // Each new list starts at the top. Side bar visibility and letter are refreshed after
            // layout, when first-visible positions are valid.
            lm.scrollToPositionWithOffset(0, 0);
        }
        cityRecycler.post(() -> {
            updateSideIndexVisibility();
            updateSideIndexLetter();
        });
    }


    public final void highlightCountry() {
        highlightCountryItem(selectedIndex);
    }

    public final void requestLocationPermission() {
        // The generation is captured so that a grant arriving after the view has been recreated
        // does not start a lookup. A grant forces a fresh fix.
        final int currentGeneration = generation.getGeneration();
        ZPermission.create(activity)
                .setInterceptor(
                        new LocationPermissionInterceptor(
                                R.string.city_location_permission_warning_message,
                                PermissionAuthTracker.Scene.CITY)
                                .setSystemBarInset(true)
                                .setMessage(getString(R.string.city_location_permission_warning_message)))
                .setPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION)
                .setGrantedCallback(input -> onPermissionGranted(currentGeneration, input))
                .execute();
    }

    public final void onPermissionGranted(int currentGeneration, List<String> input) {
        if (!isValidRequest(currentGeneration)) {
            return;
        }
        fetchLocation(true);
    }

    /**
     * Shows progress, then always ends in one of three ways. Without permission it reloads regions
     * with empty coordinates. With a cached fix, when forceRequest is false, it reloads with that
     * fix. Otherwise it starts a request whose listener reloads later.
     */
    public final void fetchLocation(boolean forceRequest) {
        // Called first because onDestroyView drops the fetcher, and a retry or grant may come in
        // with no fetcher.
        createLocationFetcher();
        showProgressDialog(null);

        if (!presenter.hasLocationPermission()) {
            presenter.setLocationStatus(LocationStatus.ofNoPermission());
            longitude = latitude = "";
            presenter.reloadRegions(cityId, longitude, latitude);
            return;
        }
        presenter.setLocationStatus(LocationStatus.ofLocating());

        if (!forceRequest) {
            Location location = locationFetcher.getLastKnownLocation();
            if (location != null) {
                longitude = String.valueOf(location.getLongitude());
                latitude = String.valueOf(location.getLatitude());
                presenter.reloadRegions(cityId, longitude, latitude);
                return;
            }
        }
        locationFetcher.requestByMode();
    }

    /**
     * Builds at most one fetcher per view. Its listener captures the generation at build time and
     * ignores results once the view has moved on.
     */
    public final void createLocationFetcher() {
        if (locationFetcher != null) {
            return;
        }
        final int currentGeneration = generation.getGeneration();
        // The timeout, level and mode values are passed to LocationFetcher as they are.
        locationFetcher = new LocationFetcher.Builder()
                .setContext(activity)
                .setTimeout(2000)
                .setLevel(0)
                .setMode(0)
                .setListener(new LocationFetcher.RequestLocationListener() {
                    @Override
                    public void onFail(int fail) {
                        if (!isViewReadyFor(currentGeneration)) {
                            return;
                        }
                        // The failed status is shown only outside China and with permission.
                        // Regions are still reloaded either way, with whatever coordinates are
                        // stored: a previous fix, or "" if there was none.
                        if (presenter.isOutsideChina() && presenter.hasLocationPermission()) {
                            presenter.setLocationStatus(LocationStatus.ofFailed());
                        }
                        presenter.reloadRegions(getCityId(), getLongitude(), getLatitude());
                    }

                    @Override
                    public void onSuccess(LocationResultData locationData) {
                        if (!isViewReadyFor(currentGeneration)) {
                            return;
                        }
                        // Null data keeps the earlier coordinates, so the reload below uses the
                        // last known values.
                        if (locationData != null) {
                            setLongitude(String.valueOf(locationData.lng));
                            setLatitude(String.valueOf(locationData.lat));
                        }
                        presenter.reloadRegions(getCityId(), getLongitude(), getLatitude());
                    }

                    @Override
                    public boolean startActivityForResult(Intent intent, int requestCode) {
                        // Returns false and starts no activity for the fetcher.
                        return false;
                    }
                })
                .build();
    }


    private boolean getCategoryScrolling() {
        return categoryScrolling;
    }

    private void setCategoryScrolling(boolean scrolling) {
        this.categoryScrolling = scrolling;
    }

    private void setLetterScrolling(boolean scrolling) {
        this.letterScrolling = scrolling;
    }

    /**
     * Only holders that are bound now are restyled. Rows above and below the selection get their
     * own background states, and the bounds checks skip missing neighbours at index 0 and at the
     * last row.
     */
    public final void highlightCountryItem(int categoryIndex) {
        if (countryRecycler == null) {
            return;
        }
        RecyclerView.Adapter<?> adapter = countryRecycler.getAdapter();
        if (adapter == null) {
            return;
        }

        int totalItems = adapter.getItemCount();

        if (categoryIndex > 0) {
            CountryHolder prevHolder = (CountryHolder) countryRecycler.findViewHolderForAdapterPosition(categoryIndex - 1);
            if (prevHolder != null) {
                prevHolder.applyBackground(CountryHolder.BackgroundState.ABOVE_SELECTED);
            }
        }

        CountryHolder selectedHolder = (CountryHolder) countryRecycler.findViewHolderForAdapterPosition(categoryIndex);
        if (selectedHolder != null) {
            selectedHolder.applyBackground(CountryHolder.BackgroundState.SELECTED);
        }

        if (categoryIndex < totalItems - 1) {
            CountryHolder nextHolder = (CountryHolder) countryRecycler.findViewHolderForAdapterPosition(categoryIndex + 1);
            if (nextHolder != null) {
                nextHolder.applyBackground(CountryHolder.BackgroundState.BELOW_SELECTED);
            }
        }
    }

    /**
     * Maps a left-list category to its first row in the right list and scrolls there.
     */
    public final void scrollToCategory(int categoryIndex) {
        if (cityRecycler == null) {
            return;
        }

        TalentAdapter adapter = (TalentAdapter) cityRecycler.getAdapter();
        if (adapter == null || adapter.getData() == null) {
            return;
        }

        List<?> data = adapter.getData();
        int targetPosition = -1;

        // For the letter-indexed category the target is its LetterIndexHeader. Every other
        // category, and the letter category when it has no header, falls back to the first
        // RegionGroup with a matching categoryIndex.
        if (letterIndexPosition >= 0 && categoryIndex == letterIndexPosition) {
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i) instanceof LetterIndexHeader) {
                    targetPosition = i;
                    break;
                }
            }
        }

        if (targetPosition < 0) {
            for (int i = 0; i < data.size(); i++) {
                Object item = data.get(i);
                if (item instanceof RegionGroup) {
                    RegionGroup group = (RegionGroup) item;
                    if (group.categoryIndex == categoryIndex) {
                        targetPosition = i;
                        break;
                    }
                }
            }
        }

        if (targetPosition < 0) {
            return;
        }

        // Set before scrolling, so the onScrolled calls this causes do not re-sync the left list.
        setCategoryScrolling(true);
        LinearLayoutManager lm = (LinearLayoutManager) cityRecycler.getLayoutManager();
        if (lm != null) {
            lm.scrollToPositionWithOffset(targetPosition, 0);
            cityRecycler.post(this::refreshSideIndex);
        }
    }

    /**
     * The side bar's index argument is not used. Only the touched letters are passed on.
     */
    public final void onIndexSequenceSelected(CharSequence letters, int index) {
        if (letters != null) {
            scrollToLetter(letters.toString());
        }
    }

    public final void scrollToLetter(String letter) {

        if (TextUtils.isEmpty(letter) || cityRecycler == null) {
            return;
        }

        TalentAdapter adapter = (TalentAdapter) cityRecycler.getAdapter();
        if (adapter == null || adapter.getData() == null) {
            return;
        }

        List<?> data = adapter.getData();
        int targetPosition = -1;

        for (int pos = 0; pos < data.size(); pos++) {
            Object item = data.get(pos);
            if (item instanceof RegionGroup) {
                RegionGroup group = (RegionGroup) item;
                // Matches only groups in the letter-indexed category. With letterIndexPosition at
                // -1 no group matches and nothing scrolls.
                if (group.categoryIndex == letterIndexPosition && letter.equals(group.letter)) {
                    targetPosition = pos;
                    break;
                }
            }
        }

        if (targetPosition < 0) {
            return;
        }

        LinearLayoutManager lm = (LinearLayoutManager) cityRecycler.getLayoutManager();
        if (lm == null) {
            return;
        }

        letterScrolling = true;

        if (cityRecycler.getPaddingBottom() > 0) {
            cityRecycler.setPadding(cityRecycler.getPaddingLeft(),
                    cityRecycler.getPaddingTop(),
                    cityRecycler.getPaddingRight(),
                    0);

        }

        lm.scrollToPositionWithOffset(targetPosition, 0);

        final int position = targetPosition;
        cityRecycler.post(() -> alignToCategoryPosition(position));
    }


    /**
     * Moves the highlight from fromIndex to toIndex. Bound holders are restyled directly. For rows
     * off screen, the CityGroup flag is set and notifyItemChanged rebinds them later.
     */
    public void updateCountrySelection(int fromIndex, int toIndex) {
        RecyclerView.Adapter<?> adapter = countryRecycler.getAdapter();
        if (adapter == null) {
            return;
        }
        // Both indices must lie inside the adapter. If either is outside, nothing changes, not
        // even the new row's flag.
        if (fromIndex < 0 || fromIndex >= adapter.getItemCount() || toIndex < 0 || toIndex >= adapter.getItemCount()) {
            return;
        }
        if (!(adapter instanceof TalentAdapter)) {
            return;
        }
        TalentAdapter talentAdapter = (TalentAdapter) adapter;
        int itemCount = adapter.getItemCount();

        // When the indices are equal the clearing step is skipped, so re-selecting a row only
        // reapplies the selected styling.
        if (fromIndex != toIndex) {
            if (fromIndex > 0) {
                CountryHolder prevHolder = (CountryHolder) countryRecycler.findViewHolderForAdapterPosition(fromIndex - 1);
                if (prevHolder != null) {
                    prevHolder.applyBackground(CountryHolder.BackgroundState.NORMAL);
                }
            }
            CountryHolder oldHolder = (CountryHolder) countryRecycler.findViewHolderForAdapterPosition(fromIndex);
            if (oldHolder != null) {
                oldHolder.setSelectedState(false, false);
            } else {
                List<?> data = talentAdapter.getData();
                if (data != null && fromIndex < data.size()) {
                    Object obj = data.get(fromIndex);
                    if (obj instanceof CityGroup) {
                        ((CityGroup) obj).isSelected = false;
                        adapter.notifyItemChanged(fromIndex);
                    }
                }
            }
            if (fromIndex < itemCount - 1) {
                CountryHolder nextHolder = (CountryHolder) countryRecycler.findViewHolderForAdapterPosition(fromIndex + 1);
                if (nextHolder != null) {
                    nextHolder.applyBackground(CountryHolder.BackgroundState.NORMAL);
                }
            }
        }

        List<?> data = talentAdapter.getData();
        if (data != null && toIndex < data.size()) {
            Object obj = data.get(toIndex);
            if (obj instanceof CityGroup) {
                ((CityGroup) obj).isSelected = true;
            }
        }

        if (toIndex > 0) {
            CountryHolder aboveHolder = (CountryHolder) countryRecycler.findViewHolderForAdapterPosition(toIndex - 1);
            if (aboveHolder != null) {
                aboveHolder.applyBackground(CountryHolder.BackgroundState.ABOVE_SELECTED);
            } else {
                adapter.notifyItemChanged(toIndex - 1);
            }
        }

        CountryHolder newHolder = (CountryHolder) countryRecycler.findViewHolderForAdapterPosition(toIndex);
        if (newHolder != null) {
            // The last row gets a flag of its own, because it has no row below to take the
            // below-selected background.
            boolean isLast = (toIndex == itemCount - 1);
            newHolder.setSelectedState(true, isLast);
        } else {
            adapter.notifyItemChanged(toIndex);
        }

        if (toIndex < itemCount - 1) {
            CountryHolder belowHolder = (CountryHolder) countryRecycler.findViewHolderForAdapterPosition(toIndex + 1);
            if (belowHolder != null) {
                belowHolder.applyBackground(CountryHolder.BackgroundState.BELOW_SELECTED);
            } else {
                adapter.notifyItemChanged(toIndex + 1);
            }
        }
    }

    /**
     * Returns -1 for a null or empty list, and also when every entry is null.
     */
    public final int findFirstNonNullIndex(List<CityGroup> groups) {
        if (groups == null || groups.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i) != null) {
                return i;
            }
        }
        return -1;
    }

    @Nullable
    public final CityGroup getGroupAt(List<CityGroup> groups, int index) {
        if (groups == null || index < 0 || index >= groups.size()) {
            return null;
        }
        return groups.get(index);
    }

    /**
     * The first group that matches wins, and matchAndSelectGroup records its index in
     * selectedIndex. The list must not be null.
     */
    public final CityGroup findSelectedGroup(List<CityGroup> groups) {
        for (int i = 0; i < groups.size(); i++) {
            CityGroup g = groups.get(i);
            if (g == null) {
                continue;
            }
            if (matchAndSelectGroup(g, i)) {
                return g;
            }
        }
        return null;
    }

    /**
     * Three rules, tried in order: the region_id equals countryId (an empty region_id never
     * matches); a "state" group's name_cn equals stateName; or one of its regions has both the
     * current cityId and countryId. A match marks the group selected.
     */
    public final boolean matchAndSelectGroup(CityGroup g, int index) {
        if (g == null) {
            return false;
        }
        if (!TextUtils.isEmpty(g.region_id) && TextUtils.equals(g.region_id, countryId)) {
            selectedIndex = index;
            g.isSelected = true;
            return true;
        }
        if (TextUtils.equals(g.type, "state") && TextUtils.equals(g.name_cn, stateName)) {
            selectedIndex = index;
            g.isSelected = true;
            return true;
        }
        if (containsCurrentRegion(g)) {
            selectedIndex = index;
            g.isSelected = true;
            return true;
        }
        return false;
    }

    public final boolean containsCurrentRegion(CityGroup cg) {

        if (cg == null) {
            return false;
        }
        List<RegionGroup> regionGroups = cg.getRegionGroups();
        if (regionGroups == null || regionGroups.isEmpty()) {
            return false;
        }
        for (RegionGroup rg : regionGroups) {
            if (rg == null || rg.regions == null || rg.regions.isEmpty()) {
                continue;
            }
            for (Region r : rg.regions) {
                // cityId and countryId must both match the same region. A match on only one of
                // them does not count.
                if (r != null
                        && TextUtils.equals(r.city_id, cityId)
                        && TextUtils.equals(r.region_id, countryId)) {
                    return true;
                }
            }
        }
        return false;
    }

    public final void refreshSideIndex() {
        updateSideIndexVisibility();
        updateSideIndexLetter();
    }

    public final void alignToLetterPosition(int position) {
        alignToPosition(position);
        updateSideIndexLetter();
    }

    public final void alignToCategoryPosition(int position) {
        alignToPosition(position);
        updateSideIndexLetter();
    }

    // Adds bottom padding so the item at the given position can be scrolled up to the top
    public final void alignToPosition(int position) {
        if (cityRecycler == null) {
            return;
        }
        LinearLayoutManager lm = (LinearLayoutManager) cityRecycler.getLayoutManager();
        if (lm == null) {
            return;
        }
        View itemView = lm.findViewByPosition(position);
        if (itemView == null) {
            return;
        }
        int top = itemView.getTop();
        if (top > 0) {
            cityRecycler.setPadding(cityRecycler.getPaddingLeft(),
                    cityRecycler.getPaddingTop(),
                    cityRecycler.getPaddingRight(),
                    top);
            lm.scrollToPositionWithOffset(position, 0);
        }
    }

    private StickyHeaderDecoration getStickyHeader() {
        return stickyHeader;
    }

    /**
     * The check the location listener uses to drop results from an earlier view generation.
     */
    private boolean isViewReadyFor(int expectedGeneration) {
        return isValidRequest(expectedGeneration);
    }

    private String getCityId() {
        return cityId;
    }

    private String getLongitude() {
        return longitude;
    }

    private void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    private String getLatitude() {
        return latitude;
    }

    private void setLatitude(String latitude) {
        this.latitude = latitude;
    }
}
