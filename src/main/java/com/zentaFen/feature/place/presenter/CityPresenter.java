/*
 * Drives a city picker: it loads region groups through CityModel, then history and the located
 * region, and flattens them into one list of mixed row objects for the view. loadAllRegions stores
 * cityGroups and chains into loadHistory, whose status callback starts loadRegionLocation and
 * whose success or error path rebuilds the list; a finished location lookup with a region rebuilds
 * it again. buildRegionList covers every group, selectGroup covers one; both put location, current
 * region and history rows first for the first group, pass the rows through applyLandmarks to
 * showRawList, and start a separate task that sends index letters to showCityNames. The fields are
 * shared state written by network callbacks and read inside AsyncTask background work, so each
 * rebuild uses whatever they hold at that moment.
 */
package com.zentaFen.feature.place.presenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zentaFen.R;
import com.zentaFen.feature.language.LanguageUtils;
import com.zentaFen.feature.location.LocationUtils;
import com.zentaFen.feature.place.model.CityModel;
import com.zentaFen.feature.place.model.bean.AllRegionsDataNew;
import com.zentaFen.feature.place.model.bean.Area;
import com.zentaFen.feature.place.model.bean.CityGroup;
import com.zentaFen.feature.place.model.bean.HistoryBean;
import com.zentaFen.feature.place.model.bean.LetterIndexHeader;
import com.zentaFen.feature.place.model.bean.LocationStatus;
import com.zentaFen.feature.place.model.bean.Region;
import com.zentaFen.feature.place.model.bean.RegionGroup;
import com.zentaFen.feature.place.model.bean.RegionLocation;
import com.zentaFen.feature.place.support.mvpview.ICitySelectView;
import com.zentaFen.network.xapi.response.NetResponseListener;
import com.zentaFen.network.xapi.response.NetResponseListener2;
import com.zentaFen.network.zapi.ApiService;
import com.zentaFen.network.zapi.response.ZResponseDataObserver;
import com.calneno.common.tool.permission.ZPermission;
import com.calneno.common.util.SPUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CityPresenter extends BasePresenter<ICitySelectView> {

    public CityModel cityModel = new CityModel();

    public boolean showHistory;
    public boolean showLocation;
    /**
     * Row for the location state at the top of the first group; null means no such row, and it is
     * only added while isOutsideChina returns true.
     */
    public LocationStatus locationStatus;

    /**
     * Set only by a successful loadAllRegions; every list builder returns early or returns null
     * while it is null or empty, so nothing is listed before it loads.
     */
    public List<CityGroup> cityGroups;
    /**
     * Filled by the region-location request; when non-null it becomes the row after the location
     * status in the first group.
     */
    public Region currentRegion;

    /**
     * At most four history entries, held as a subList view of the response list; an empty list
     * after a response without history and null after a history error, both of which hide the
     * history row.
     */
    public List<Region> historyRegions;

    public CityGroup selectedGroup;

    /**
     * Landmark of the first located history entry, kept by applyHistory and written into matching
     * regions by applyLandmarks.
     */
    public String landmarkCn;
    public String landmarkEn;
    public String landmarkId;
    public String cityId;
    /**
     * True only after applyHistory found a located region; applyLandmarks does nothing while it is
     * false.
     */
    public boolean hasLocationRegion;

    public CityPresenter(Context context, ICitySelectView view) {
        super(context, view);
    }

    /**
     * The invoke helpers only forward to the instance method, so the anonymous tasks and listeners
     * call it through an explicit presenter.
     */
    public static void invokeApplyHistory(CityPresenter presenter, HistoryBean historyBean) {
        presenter.applyHistory(historyBean);
    }

    public static void invokeLoadLetterIndex(CityPresenter presenter) {
        presenter.loadLetterIndex();
    }

    public static void invokeLoadGroupItems(CityPresenter presenter, CityGroup group, boolean isCurrentGroup) {
        presenter.loadGroupItems(group, isCurrentGroup);
    }

    public static void invokeSetItems(CityPresenter presenter, List list) {
        presenter.applyLandmarks(list);
    }

    public LocationStatus getLocationStatus() {
        return locationStatus;
    }

    public boolean hasLocationPermission() {
        return ZPermission.hasPermissions(context, LocationUtils.LOCATION_PERMISSIONS);
    }

    public void setDisplayOptions(boolean showHistory, boolean showLocation) {
        this.showHistory = showHistory;
        this.showLocation = showLocation;
    }

    /**
     * The stored flag defaults to true, so with nothing saved the user counts as inside China and
     * this returns false.
     */
    public boolean isOutsideChina() {
        return !SPUtils.getBoolean("key_location_china", true);
    }

    /**
     * Decides the location row from the history response. Inside China there is no row; outside
     * without permission it is a no-permission row; otherwise the first entry of
     * historyBean.location becomes the located region, with its landmark and city id kept for
     * applyLandmarks, and a null or empty location list gives a failed row. Example: outside China
     * with permission and location [A, B], A's city_id is kept and the row shows success for A.
     */
    public final void applyHistory(HistoryBean historyBean) {

        if (!isOutsideChina()) {
            locationStatus = null;
            hasLocationRegion = false;
            return;
        }

        if (!hasLocationPermission()) {
            locationStatus = LocationStatus.ofNoPermission();
            hasLocationRegion = false;
            return;
        } else {
            Region region = null;
            if (historyBean != null
                    && historyBean.location != null
                    && !historyBean.location.isEmpty()) {
                region = historyBean.location.get(0);
            }

            if (region != null) {
                landmarkCn = region.landmark_cn;
                landmarkEn = region.landmark_en;
                landmarkId = region.landmark_id;
                cityId = region.city_id;
                hasLocationRegion = true;
                locationStatus = LocationStatus.ofSuccess(region);
                return;
            }
            hasLocationRegion = false;
            locationStatus = LocationStatus.ofFailed();
        }
    }

    /**
     * Builds all rows off the main thread. For group index i, only when i is 0 the location
     * status, current region and history group come first; then come an optional letter header and
     * the group's region groups, each tagged with i. Example: groups [Hot, LetterIndex] with
     * history give [status, region, history, Hot's groups, header, LetterIndex's groups].
     */
    @SuppressLint("StaticFieldLeak")
    public void buildRegionList() {
        new AsyncTask<Void, Integer, List>() {
            @Override
            public List doInBackground(Void... params) {
                // Returning null makes onPostExecute skip the view update, so the list on screen
                // stays as it was.
                if (cityGroups == null || cityGroups.isEmpty()) {
                    return null;
                }
                List list = new ArrayList();
                for (int i = 0; i < cityGroups.size(); i++) {
                    CityGroup cityGroup = cityGroups.get(i);

                    if (i == 0) {
                        if (locationStatus != null && isOutsideChina()) {
                            list.add(locationStatus);
                        }
                        if (currentRegion != null) {
                            list.add(currentRegion);
                        }
                        if (historyRegions != null && !historyRegions.isEmpty()){
                            RegionGroup regionGroup = new RegionGroup();
                            regionGroup.letter = context.getString(R.string.history_search);
                            regionGroup.regions = historyRegions;
                            regionGroup.categoryIndex = i;
                            list.add(regionGroup);
                        }
                    }

                    List<RegionGroup> regionGroups = cityGroup.getRegionGroups();
                    if (regionGroups == null || regionGroups.isEmpty()) {
                        continue;
                    }
                    // A non-empty lookAllText puts an Area built from the group onto its first
                    // region group, so that row carries the group's names, id, type and text.
                    if (!TextUtils.isEmpty(cityGroup.lookAllText)) {
                        RegionGroup regionGroup = regionGroups.get(0);
                        Area area = new Area();
                        area.name_cn = cityGroup.name_cn;
                        area.name_en = cityGroup.name_en;
                        area.lookAllText = cityGroup.lookAllText;
                        area.region_id = cityGroup.region_id;
                        area.type = cityGroup.type;
                        regionGroup.area = area;
                    }

                    // The letter-index category is recognized only by this exact name; its header
                    // row goes directly before its region groups.
                    boolean isLetterIndexCategory = "字母索引".equals(cityGroup.name);
                    if (isLetterIndexCategory) {
                        List<String> letters = cityGroup.getLetterList();
                        if (letters != null && !letters.isEmpty()) {
                            LetterIndexHeader header = new LetterIndexHeader(letters);
                            list.add(header);
                        }
                    }

                    for (RegionGroup regionGroup : regionGroups) {
                        regionGroup.categoryIndex = i;
                        regionGroup.isLetterIndexCategory = isLetterIndexCategory;
                    }
                    list.addAll(regionGroups);
                }

                // Started from inside doInBackground, so its task runs on its own and its
                // showCityNames call is not ordered against showRawList below.
                invokeLoadLetterIndex(CityPresenter.this);

                return list;
            }

            @Override
            public void onPostExecute(List list) {
                // applyLandmarks runs before the view gets the list, so rows of the located city
                // already carry its landmark.
                if (list != null) {
                    invokeSetItems(CityPresenter.this, list);
                    view.showRawList(list);
                }
            }
        }.execute();
    }

    /**
     * Builds rows for one group only. isSelected is set on each group by reference comparison; if
     * the given group is not in cityGroups, groupIndex stays 0 and the first-group rows are added.
     */
    @SuppressLint("StaticFieldLeak")
    public void selectGroup(CityGroup group) {
        new AsyncTask<CityGroup, Integer, List>() {
            @Override
            public List doInBackground(CityGroup... groups) {
                if (cityGroups == null || cityGroups.isEmpty()) {
                    return null;
                }
                CityGroup selectedGroup = groups[0];
                CityPresenter.this.selectedGroup = selectedGroup;

                int groupIndex = 0;
                boolean isCurrentGroup = false;
                for (int i = 0; i < cityGroups.size(); i++) {
                    CityGroup item = cityGroups.get(i);
                    boolean selected = item == selectedGroup;
                    item.isSelected = selected;
                    if (selected) {
                        groupIndex = i;
                    }
                }
                List list = new ArrayList();

                // Rows are inserted at index 0 in reverse, so the final order matches
                // buildRegionList: with all three present the list starts [status, region,
                // history].
                if (groupIndex == 0) {
                    if (historyRegions != null && !historyRegions.isEmpty()) {
                        // The history entry is only shown when there is history to show
                        isCurrentGroup = true;
                        RegionGroup regionGroup = new RegionGroup();
                        regionGroup.letter = context.getString(R.string.history_search);
                        regionGroup.regions = historyRegions;
                        list.add(0, regionGroup);
                    }
                    if (currentRegion != null) {
                        list.add(0, currentRegion);
                    }
                    if (locationStatus != null && isOutsideChina()) {
                        list.add(0, locationStatus);
                    }
                }

                // Unlike buildRegionList, the region groups are not tagged with categoryIndex
                // here, so they keep whatever tags they already carry.
                List<RegionGroup> regionGroups = selectedGroup.getRegionGroups();
                if (regionGroups != null && !regionGroups.isEmpty()) {
                    if (!TextUtils.isEmpty(selectedGroup.lookAllText)) {
                        RegionGroup regionGroup = regionGroups.get(0);
                        Area area = new Area();
                        area.name_cn = selectedGroup.name_cn;
                        area.name_en = selectedGroup.name_en;
                        area.lookAllText = selectedGroup.lookAllText;
                        area.region_id = selectedGroup.region_id;
                        area.type = selectedGroup.type;
                        regionGroup.area = area;
                    }

                    boolean isLetterIndexCategory = "字母索引".equals(selectedGroup.name);
                    if (isLetterIndexCategory) {
                        List<String> letters = selectedGroup.getLetterList();
                        if (letters != null && !letters.isEmpty()) {
                            LetterIndexHeader header = new LetterIndexHeader(letters);
                            list.add(header);
                        }
                    }

                    list.addAll(regionGroups);
                }

                // isCurrentGroup is true only for the first group with history, which makes
                // loadGroupItems put the history label before the letters.
                invokeLoadGroupItems(CityPresenter.this, selectedGroup, isCurrentGroup);

                return list;
            }

            @Override
            public void onPostExecute(List list) {
                if (list != null) {
                    invokeSetItems(CityPresenter.this, list);
                    view.showRawList(list);
                }
            }
        }.execute(group);
    }

    /**
     * On success stores the groups, shows them and moves on to loadHistory; a null result, null
     * cityData or an error shows null groups and requests nothing more. key goes to the region
     * request, lang and type only to the history request.
     */
    public void loadAllRegions(final String key,
                               final String lang,
                               final String type) {
        cityModel.loadAllRegions(key, new NetResponseListener<AllRegionsDataNew>() {
            @Override
            public void onSuccess(AllRegionsDataNew result) {
                if (result != null && result.cityData != null) {
                    List<CityGroup> groups = result.cityData.getCityGroups();
                    cityGroups = groups;
                    view.showCityGroups(groups);
                    loadHistory(lang, type);
                    return;
                }
                view.showCityGroups(null);
            }

            @Override
            public void onError(String message, Throwable e) {
                view.showCityGroups(null);
            }
        });
    }

    /**
     * Takes the same path as loadAllRegions and resets no other state first.
     */
    public void reloadRegions(final String key,
                              final String lang,
                              final String type) {
        loadAllRegions(key, lang, type);
    }

    public void loadHistory(String lang, String type) {

        // Each onStatusCode call runs the parent handling first and then starts
        // loadRegionLocation, whose rebuild may come before or after the one from onSuccess or
        // onError.
        cityModel.loadHistory(new NetResponseListener2<HistoryBean>() {

            @Override
            public void onStatusCode(int code) {
                super.onStatusCode(code);
                loadRegionLocation();
            }

            @Override
            public void onSuccess(HistoryBean result) {
                historyRegions = new LinkedList<>();
                if (result != null && result.history != null && !result.history.isEmpty()) {
                    // Caps history at four, e.g. six entries keep indexes 0 to 3; the result stays
                    // tied to result.history as a view.
                    historyRegions = result.history.subList(0, Math.min(result.history.size(), 4));
                }

                // applyHistory must run before buildRegionList so the location status and landmark
                // fields are current when rows are built.
                invokeApplyHistory(CityPresenter.this, result);
                if (cityGroups != null && !cityGroups.isEmpty()) {
                    buildRegionList();
                }
            }

            @Override
            public void onError(String message, Throwable e) {
                historyRegions = null;
                // Outside China with permission the location row becomes failed; otherwise
                // locationStatus keeps its earlier value.
                if (isOutsideChina() && hasLocationPermission()) {
                    locationStatus = LocationStatus.ofFailed();
                }

                if (cityGroups != null && !cityGroups.isEmpty()) {
                    buildRegionList();
                }
            }
        }, lang, type);
    }

    /**
     * Only hands the runnable to CityModel.loadCityByIp; when and whether it runs is decided
     * there.
     */
    public void runTask(Runnable runnable) {
        cityModel.loadCityByIp(runnable);
    }

    public void loadRegionLocation() {
        // Requests the region for the current language, with isToastEnabled returning false for
        // this observer.
        ApiService.getBookApi().getRegionLocation(null, LanguageUtils.getCurrentLanguage()).subscribe(new ZResponseDataObserver<RegionLocation>(null) {

            @Override
            public boolean isToastEnabled() {
                return false;
            }

            @Override
            public void onSuccess(RegionLocation data) {
                // data.region may itself be null. When onSuccess is not called, the previous
                // currentRegion stays.
                currentRegion = data.region;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Rebuilds only when a region is known and groups are loaded; otherwise the list
                // stays as it is.
                if (currentRegion == null) {
                    return;
                }
                if (cityGroups == null || cityGroups.isEmpty()) {
                    return;
                }
                buildRegionList();
            }
        });
    }

    /**
     * Collects the letters of the first letter-index category, or nothing when there is none, and
     * sends them to showCityNames; the view always gets a list, possibly empty, never null.
     */
    @SuppressLint("StaticFieldLeak")
    public final void loadLetterIndex() {
        new AsyncTask<Void, Integer, List<String>>() {
            @Override
            public List<String> doInBackground(Void... voids) {
                List<String> list = new ArrayList<>();
                if (cityGroups == null || cityGroups.isEmpty()) return list;
                // Only the first letter-index category is used
                for (CityGroup group : cityGroups) {
                    if ("字母索引".equals(group.name)) {
                        List<String> letters = group.getLetterList();
                        if (letters != null && !letters.isEmpty()) {
                            list.addAll(letters);
                        }
                        break;
                    }
                }
                return list;
            }

            @Override
            public void onPostExecute(List<String> list) {
                view.showCityNames(list);
            }
        }.execute();
    }

    /**
     * Sends the given group's letters to showCityNames, led by the history label when
     * isCurrentGroup is true; a null group or one without letters gives an empty list, which is
     * still sent.
     */
    @SuppressLint("StaticFieldLeak")
    public final void loadGroupItems(CityGroup numberGroup, boolean isCurrentGroup) {
        new AsyncTask<CityGroup, Integer, List<String>>() {
            @Override
            public List<String> doInBackground(CityGroup... groups) {
                List<String> list = new ArrayList<>();
                if (groups == null || groups.length == 0) return list;
                CityGroup cityGroup = groups[0];
                if (cityGroup != null) {
                    List<String> letters = cityGroup.getLetterList();
                    if (letters == null || letters.isEmpty()) {
                        return list;
                    }
                    if (isCurrentGroup) {
                        list.add(context.getString(R.string.history));
                    }
                    list.addAll(letters);
                }
                return list;
            }

            @Override
            public void onPostExecute(List<String> list) {
                view.showCityNames(list);
            }
        }.execute(numberGroup);
    }

    /**
     * Compares by reference, so passing null or a group not in the list clears every isSelected
     * flag; a null list is ignored.
     */
    public void markSelected(List<CityGroup> groups, CityGroup selected) {
        if (groups == null) return;
        for (CityGroup group : groups) {
            group.isSelected = group == selected;
        }
    }

    // Copies the located landmark onto every listed region of the located city
    public final void applyLandmarks(List list) {
        // Needs a located region with a city id and more than one row. Index 0 is skipped and only
        // RegionGroup rows are scanned; regions change in place, including those in historyRegions
        // since the history row holds that same list. Example: with cityId "12" only regions whose
        // city_id is "12" get the landmark.
        if (!hasLocationRegion || list.size() <= 1 || cityId == null) return;
        for (int i = 1; i < list.size(); i++) {
            if (list.get(i) == null) continue;
            Object item = list.get(i);
            if (item instanceof RegionGroup) {
                RegionGroup regionGroup = (RegionGroup) list.get(i);
                if (regionGroup.regions == null) continue;
                for (int i2 = 0; i2 < regionGroup.regions.size(); i2++) {
                    Region region = regionGroup.regions.get(i2);
                    if (region == null) continue;
                    if (cityId.equals(region.city_id)) {
                        region.landmark_cn = landmarkCn;
                        region.landmark_en = landmarkEn;
                        region.landmark_id = landmarkId;
                    }
                }
            }
        }
    }

    /**
     * Replaces the location row and rebuilds at once when groups are loaded; otherwise the status
     * waits for the next build.
     */
    public void setLocationStatus(LocationStatus status) {
        locationStatus = status;
        if (cityGroups != null && !cityGroups.isEmpty()) {
            buildRegionList();
        }
    }
}
