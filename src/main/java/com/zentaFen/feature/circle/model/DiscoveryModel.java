/*
 * Loads a discovery tab's label header and its paged list of circles, and fetches the discovery
 * tabs themselves, posting each result to its own LiveData. loadLabelDetail builds the header
 * items and then, in onFinish, starts the first page of loadCircles, so the header list is posted
 * before the circle page is requested. Paging uses this class's own private anchor, not the public
 * anchor inherited from FollowModel, while dropDown is inherited. The field tab must be set before
 * loadLabelDetail or loadCircles runs, because both read tab.tabId.
 */
package com.zentaFen.feature.circle.model;

import androidx.lifecycle.MediatorLiveData;

import com.google.gson.JsonObject;
import com.zentaFen.feature.circle.bean.CircleBannerBean;
import com.zentaFen.feature.circle.bean.CircleBean;
import com.zentaFen.feature.circle.bean.CircleListBean;
import com.zentaFen.feature.circle.bean.DLabelHeadBean;
import com.zentaFen.feature.circle.bean.DTabsBean;
import com.zentaFen.feature.location.LocationResultData;
import com.zentaFen.network.zapi.ApiService;
import com.zentaFen.network.zapi.response.ZHttpResponse;
import com.zentaFen.network.zapi.response.ZResponseDataObserver;

import java.util.LinkedList;
import java.util.List;

/**
 * 发现以标签为筛选项
 */

public class DiscoveryModel extends FollowModel {

    public MediatorLiveData<List<Object>> labelItems = new MediatorLiveData<>();
    public MediatorLiveData<CircleListBean> circleList = new MediatorLiveData<>();

    public DTabsBean.TabItemBean tab;

    private List<Object> items;
    private String anchor;
    public String order = "hot";

    private final MediatorLiveData<DTabsBean> tabs = new MediatorLiveData<>();
    public MediatorLiveData<DTabsBean> getTabs() {
        return tabs;
    }

    public void loadLabelDetail() {
        // The list is replaced on every call, so a repeated call starts from an empty header list.
        items = new LinkedList<>();
        ApiService.getZjqApi()
                .getLabelDetail(String.format("/note/v2/label/%s", tab.tabId))
                .subscribe(new ZResponseDataObserver<DLabelHeadBean>(this) {
                    @Override
                    public void onSuccess(DLabelHeadBean data) {
                        if (data == null) {
                            return;
                        }
                        // A non-empty banner wins: the header bean is then dropped, so at most one
                        // item is added.
                        if (data.banner != null && data.banner.size() > 0) {
                            CircleBannerBean bannerBean = new CircleBannerBean();
                            bannerBean.banner = data.banner;
                            items.add(bannerBean);
                        } else {
                            if (data.hasValidContent()) {
                                items.add(data);
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Posts the list even when nothing was added, so observers get an empty
                        // list rather than null.
                        labelItems.postValue(items);

                        // Passing 1 resets the anchor, so the header refresh always reloads
                        // circles from the first page.
                        loadCircles(1);
                    }
                });
    }

    public void loadCircles(int anchorType) {
        JsonObject param = new JsonObject();
        // Any other anchorType continues from the stored anchor and sends no drop_down field; for
        // example, loadCircles(1) sends anchor "", drop_down 0 or 1 and order "hot".
        if(anchorType == 1) {
            anchor = "";
            param.addProperty("drop_down", dropDown ? 1:0);
        }

        param.addProperty("label_id", tab.tabId);

        param.addProperty("anchor", anchor);
        param.addProperty("order", order);
        ApiService.getZjqApi()
                .getDiscoveryCircle(param.toString())
                .subscribe(new ZResponseDataObserver<CircleListBean>(this) {

                    @Override
                    public void onSuccess(CircleListBean data) {
                        // An empty page posts null and keeps the old anchor, so the next request
                        // asks for the same page again.
                        if (data == null || data.list == null || data.list.size() == 0) {
                            circleList.postValue(null);
                            return;
                        }
                        for (CircleBean bean : data.list) {
                            // Every circle on a discovery page is marked to show its follow
                            // control before it is posted.
                            bean.showFollow = true;
                        }
                        circleList.postValue(data);
                        // The anchor is taken only from a non-empty page, after the page has been
                        // posted.
                        anchor = data.anchor;
                    }

                    @Override
                    public void showErrorToast(ZHttpResponse response) {
                        // A server error and a thrown error both post null, the same value as an
                        // empty page.
                        circleList.postValue(null);
                    }

                    @Override
                    public void onError(Throwable error) {
                        circleList.postValue(null);
                    }
                });
    }

    public void loadTabs(LocationResultData location) {
        // Without a location the request sends an empty string instead of a JSON body; with one it
        // sends {"lat":…,"lng":…}.
        String param = "";
        if (location != null) {
            JsonObject object = new JsonObject();
            object.addProperty("lat", location.lat);
            object.addProperty("lng", location.lng);
            param = object.toString();
        }

        ApiService.getZjqApi().loadDiscoveryTabs(param).subscribe(new ZResponseDataObserver<DTabsBean>(this) {
            @Override
            public void onSuccess(DTabsBean data) {
                tabs.postValue(data);
            }

            // Only the server-error path posts null here; onError is not overridden.
            @Override
            public void showErrorToast(ZHttpResponse response) {
                tabs.postValue(null);
            }
        });
    }

}
