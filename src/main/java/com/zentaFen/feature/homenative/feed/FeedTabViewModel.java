/*
 * Loads the region tabs shown above the feed and publishes them through regionTitles. A successful
 * non-empty result is saved per feedTabId, and an error or empty result falls back to the saved
 * tabs. Changing the recommended region reloads the tabs, and buildRegionsUrl turns the current
 * tabs into a query parameter for a map page.
 */
package com.zentaFen.feature.homenative.feed;

import android.app.Activity;
import android.location.Location;

import androidx.lifecycle.MediatorLiveData;

import com.zentaFen.feature.homenative.foreign.bean.FeedTabs;
import com.zentaFen.feature.homenative.utils.FeedUtils;
import com.zentaFen.feature.language.LanguageUtils;
import com.zentaFen.feature.location.LocationFetcher;
import com.zentaFen.feature.location.LocationUtils;
import com.zentaFen.network.zapi.ApiService;
import com.zentaFen.network.zapi.response.ZHttpResponse;
import com.zentaFen.network.zapi.response.ZResponseDataObserver;
import com.calneno.common.framework.livevw.RxLifeViewModel;
import com.calneno.common.util.GsonUtils;

import java.util.ArrayList;
import java.util.List;

public class FeedTabViewModel extends RxLifeViewModel {
    public MediatorLiveData<List<FeedTabs.FeedTabRegionTitle>> regionTitles = new MediatorLiveData<>();
    public String feedTabId;
    public LocationFetcher locationFetcher;

    /**
     * Errors are swallowed silently because showErrorToast is overridden empty. On success the
     * tabs are reloaded to reflect the new region.
     */
    public void editRecommendRegion(Activity activity, String regionId) {
        ApiService.getBookApi().editRecommendRegion(regionId, FeedUtils.getUserMuid(), FeedUtils.getUserId())
                .subscribe(new ZResponseDataObserver<Object>(this) {
                    @Override
                    public void showErrorToast(ZHttpResponse<Object> response) {

                    }

                    @Override
                    public void onSuccess(Object response) {
                        loadTabs(activity);
                    }
                });
    }

    /**
     * Same logic as the feed model's lookup, but the result is not cached, so each loadTabs reads
     * the last known location again.
     */
    public String[] resolveCoordinates(Activity activity) {
        String[] coords = {"", ""};

        if (LocationUtils.hasLocationPermission(activity)) {
            if (locationFetcher == null) {
                final LocationFetcher.Builder builder = new LocationFetcher.Builder();
                locationFetcher = builder
                        .setContext(activity)
                        .setTimeout(2000)
                        .setLevel(0)
                        .setListener(null)
                        .build();
            }

            Location lastKnownLocation = locationFetcher.getLastKnownLocation();
            if (lastKnownLocation != null) {
                // 经度 = 东西方向，纬度 = 南北方向。
                coords[0] = String.valueOf(lastKnownLocation.getLongitude());
                coords[1] = String.valueOf(lastKnownLocation.getLatitude());
            }
        }
        return coords;
    }

    /**
     * Filters the current tabs to positive region ids other than one excluded id and serializes
     * them as JSON. With no tabs the regions value stays an empty string.
     */
    public String buildRegionsUrl(String qiuKey) {
        String regions = "";
        if (regionTitles.getValue() != null) {
            List<FeedTabs.FeedTabRegionTitle> values = regionTitles.getValue();
            if (values != null && !values.isEmpty()) {
                List<FeedTabs.FeedTabRegionTitle> list = new ArrayList<>();
                for (FeedTabs.FeedTabRegionTitle regionTitle : values) {
                    if (regionTitle.regionId > 0 && regionTitle.regionId != 10027) {
                        list.add(regionTitle);
                    }
                }
                regions = GsonUtils.toJson(list);
            }
        }
        return "https://maps.example/c/p/88880001/t/0/i/0?limit=10" +
                "&regions=" + regions +
                "&id=" + qiuKey;
    }

    public void loadTabs(Activity activity) {
        final String[] coords = resolveCoordinates(activity);
        // Entries 0 and 1 are sent on their own and also joined with entries 2 and 3, in the same
        // way as the feed request.
        final String[] lastParams = FeedUtils.getLastSearchParams(feedTabId);
        ApiService.getBookApi().feedTabs(LanguageUtils.getCurrentLanguage(), lastParams[0], lastParams[1],
                coords[0], coords[1], FeedUtils.getUserMuid(), FeedUtils.getUserId(), feedTabId,
                lastParams[0] + "," + lastParams[2], lastParams[1] + "," + lastParams[3])
                .subscribe(new ZResponseDataObserver<List<FeedTabs.FeedTabRegionTitle>>(this) {
                    @Override
                    public void showErrorToast(ZHttpResponse<List<FeedTabs.FeedTabRegionTitle>> feedTabs) {
                        // super is called so the default error toast still shows before the cached
                        // tabs are posted.
                        super.showErrorToast(feedTabs);
                        regionTitles.postValue(FeedUtils.getLastTabs(feedTabId));
                    }

                    @Override
                    public void onSuccess(List<FeedTabs.FeedTabRegionTitle> tabs) {
                        // An empty server list is treated like a failure, so the cache is never
                        // overwritten with nothing.
                        if (tabs == null || tabs.isEmpty()) {
                            tabs = FeedUtils.getLastTabs(feedTabId);
                        } else {
                            FeedUtils.saveLastTabs(feedTabId, tabs);
                        }
                        regionTitles.postValue(tabs);
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        regionTitles.postValue(FeedUtils.getLastTabs(feedTabId));
                    }
                });
    }
}
