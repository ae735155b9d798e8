/*
 * Drives the customer-service home screen. refreshHome and loadCache feed one shared observer that
 * turns the CSInfo body into an ordered list of sections on homeList and posts the top bar config.
 * loadRedDots and loadHotline fill their own LiveData. The hotline request uses the device's last
 * known location, falling back to coordinates kept from an earlier call, and its observer ignores
 * any outcome whose user and language are no longer current in CSHotlineCache. Because the info
 * observer is created once and reused, its list and failure flag carry over between requests.
 */
package com.zentaFen.feature.customservice.viewmodel;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.zentaFen.R;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.customservice.repository.CSHotlineCache;
import com.zentaFen.feature.customservice.repository.bean.CSHotLineList;
import com.zentaFen.feature.customservice.repository.bean.CSIndexHead;
import com.zentaFen.feature.customservice.repository.bean.CSIndexReddot;
import com.zentaFen.feature.customservice.repository.bean.CSInfo;
import com.zentaFen.feature.customservice.repository.bean.CSInfoBusinessType;
import com.zentaFen.feature.customservice.repository.bean.CSInfoHotKnowledge;
import com.zentaFen.feature.customservice.repository.bean.CSInfoNotice;
import com.zentaFen.feature.customservice.repository.bean.CSInfoQuickTool;
import com.zentaFen.feature.customservice.repository.bean.TopbarConfig;
import com.zentaFen.feature.home.bean.ServiceCode;
import com.zentaFen.feature.language.LanguageUtils;
import com.zentaFen.feature.location.LocationFetcher;
import com.zentaFen.feature.location.LocationResultData;
import com.zentaFen.network.zapi.ApiService;
import com.zentaFen.network.zapi.response.ZHttpResponse;
import com.zentaFen.network.zapi.response.ZResponseDataObserver;
import com.calneno.common.framework.livevw.RxLifeViewModel;
import com.calneno.common.tool.net.listener.IProgressDialog;
import com.calneno.common.tool.net.response.BaseResponseObserver;
import com.calneno.common.util.AppUtils;
import com.calneno.common.util.NetworkUtils;
import com.calneno.common.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class CSViewModel extends RxLifeViewModel {


    public final MutableLiveData<List> homeList = new MutableLiveData();
    public final MutableLiveData<TopbarConfig> topbarConfig = new MutableLiveData<TopbarConfig>();
    public final MutableLiveData<String> hotline = new MutableLiveData<>();
    public final MutableLiveData<List<CSIndexReddot.Reddot>> redDots = new MutableLiveData<>();
    public final MutableLiveData<Integer> flag = new MutableLiveData<>();
    /**
     * Set by the screen and attached only to the hotline request.
     */
    public IProgressDialog progressDialog;
    /**
     * Created lazily by getInfoObserver and reused for every info request.
     */
    public ZResponseDataObserver<CSInfo> infoObserver;

    public LocationFetcher locationFetcher;
    /**
     * Last coordinates read from the device, sent again when no location is available; both start
     * as empty strings.
     */
    public String longitude = "";
    public String latitude = "";


    //获取小红点
    public void loadRedDots(boolean isReset) {
        // A reset re-posts the current value so that observers fire again without a network call.
        if (isReset) {
            getRedDots().postValue(getRedDots().getValue());
        } else {
            String userId = String.valueOf(ZZCApplication.getInstance().getAccount().getUserId());
            String userActionId = String.valueOf(ZZCApplication.getInstance().getAccount().getUserActionId());
            // Sends the account's user id and action id as strings, with toasts turned off for
            // this call; a null body posts null.
            ApiService.getCsApi().getRedCount(userId, userActionId)
                    .subscribe(new ZResponseDataObserver<CSIndexReddot>(CSViewModel.this) {
                @Override
                public boolean isToastEnabled() {
                    return false;
                }

                @Override
                public void onSuccess(CSIndexReddot reddot) {
                    if (reddot != null) {
                        getRedDots().postValue(reddot.top);
                    } else {
                        getRedDots().postValue(null);
                    }
                }
            });
        }
    }

    public void loadHotline(Activity context) {

        // Nothing is requested when the account is not logged in, and the hotline LiveData keeps
        // its previous value.
        if (!ZZCApplication.getInstance().getAccount().isLogined()) {
            return;
        }

        final String userId = String.valueOf(ZZCApplication.getInstance().getAccount().getUserId());
        final String language = LanguageUtils.getCurrentLanguage();

        // The observer captures userId and language so that its callbacks can tell whether either
        // changed while the request was running.
        BaseResponseObserver<ZHttpResponse<CSHotLineList>, CSHotLineList> responseObserver = createHotlineObserver(userId, language);
        responseObserver.setProgressDialogWithMessage(progressDialog,
                ZZCApplication.getInstance().getString(R.string.common_loading));
        // The fetcher is built once, on the first call, with the Activity passed then; its
        // listener callbacks do nothing, and only getLastKnownLocation is read from it here.
        if (locationFetcher == null) {
            locationFetcher = new LocationFetcher.Builder()
                    .setContext(context)
                    .setTimeout(2000)
                    .setLevel(0)
                    .setListener(new LocationFetcher.RequestLocationListener() {
                        @Override
                        public boolean startActivityForResult(Intent intent, int i) {
                            return false;
                        }

                        @Override
                        public void onSuccess(LocationResultData result) {

                        }

                        @Override
                        public void onFail(int i) {
                        }
                    }).build();
        }

        Location lastLocation = locationFetcher.getLastKnownLocation();
        // A known location replaces the stored coordinates; otherwise the same request is sent
        // with the values kept from an earlier call, or empty strings the first time.
        if (lastLocation != null) {
            longitude = String.valueOf(lastLocation.getLongitude());
            latitude = String.valueOf(lastLocation.getLatitude());
            //请求包含地址信息
            ApiService.getMainApi()
                    .csHotline(userId, language, AppUtils.getAppVersionName(), longitude, latitude)
                    .subscribe(responseObserver);
        } else {
            //无法获取定位时，使用已保存的经纬度
            ApiService.getMainApi()
                    .csHotline(userId, language, AppUtils.getAppVersionName(), longitude, latitude)
                    .subscribe(responseObserver);
        }
    }

    /**
     * Each callback first checks CSHotlineCache.isCurrentKey for the captured user and language
     * and returns quietly when they are no longer current. A late reply for a previous account or
     * language therefore shows no toast and does not touch the cache or the hotline.
     */
    public ZResponseDataObserver<CSHotLineList> createHotlineObserver(final String userId, final String language) {
        return new ZResponseDataObserver<CSHotLineList>(CSViewModel.this) {

            @Override
            public void showErrorToast(ZHttpResponse<CSHotLineList> csHotLineListZHttpResponse) {
                if (!CSHotlineCache.isCurrentKey(userId, language)) {
                    return;
                }
                if (csHotLineListZHttpResponse != null) {
                    ToastUtils.showShort(String.valueOf(csHotLineListZHttpResponse.getMessage()));
                }
            }

            @Override
            public void onSuccess(CSHotLineList data) {
                // A missing body or list is ignored without touching the cache.
                if (data == null || data.list == null) {
                    return;
                }
                if (!CSHotlineCache.isCurrentKey(userId, language)) {
                    return;
                }

                //存入缓存
                CSHotlineCache.saveHotLineList(userId, language, data);

                // The hotline is read back from the cache after saving, so what is posted is
                // whatever the cache gives for this key; a null result is not posted.
                String hotline = CSHotlineCache.getHotline(userId, language);
                if (hotline != null) {
                    getHotline().postValue(hotline);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if (!CSHotlineCache.isCurrentKey(userId, language)) {
                    return;
                }
                ToastUtils.showShortRes(R.string.network_error);
            }
        };
    }

    public final ZResponseDataObserver<CSInfo> getInfoObserver() {

        if (infoObserver == null) {
            infoObserver = new ZResponseDataObserver<CSInfo>(CSViewModel.this) {

                // State that persists across every request sharing this observer: infoList is the
                // last list built, and failed marks the latest attempt.
                public List infoList;
                public boolean failed;

                @Override
                public boolean isToastEnabled() {
                    // Any call here marks the attempt as failed; the toast is suppressed only when
                    // no list has been built yet and the device is offline.
                    failed = true;
                    if (infoList == null && !NetworkUtils.isConnected()) {
                        return false;
                    }

                    return super.isToastEnabled();
                }

                @Override
                public void onSuccess(CSInfo data) {

                    // A null body leaves both failed and infoList as the previous request left
                    // them.
                    if (data != null) {
                        failed = false;
                        // Sections are added in a fixed order: head, notice, business types, quick
                        // tools, hot knowledge, feedback, and always a ServiceCode row last. A
                        // body with no sections therefore still yields a one-row list.
                        infoList = new ArrayList();
                        //顶部指引卡片
                        if (data.top != null && !data.top.isEmpty()) {
                            CSIndexHead head = new CSIndexHead();
                            // Only the first top card is changed, with its show set to "hide"; the
                            // whole top list goes into a single head row.
                            data.top.get(0).show = "hide";
                            head.list = data.top;
                            infoList.add(head);
                        }

                        //消息通知
                        if (data.notice != null && !TextUtils.isEmpty(data.notice.content)) {
                            CSInfoNotice notice = new CSInfoNotice();
                            notice.content = data.notice.content;
                            notice.url = data.notice.url;
                            infoList.add(notice);
                        }

                        //业务类型
                        if (data.businessType != null && !data.businessType.list.isEmpty()) {
                            // Each business type gets label = section title + "-" + typeName;
                            // quick tools and hot knowledge below do the same with toolName and
                            // id, so "Tools" and "Scan" give "Tools-Scan".
                            CSInfoBusinessType typeList = new CSInfoBusinessType();
                            typeList.title = data.businessType.title;
                            for (int i = 0; i < data.businessType.list.size(); i++) {
                                data.businessType.list.get(i).label = typeList.title + "-" + data.businessType.list.get(i).typeName;
                            }
                            typeList.list = data.businessType.list;
                            infoList.add(typeList);
                        }

                        //快捷工具
                        if (data.quickTool != null && !data.quickTool.list.isEmpty()) {
                            CSInfoQuickTool quickTool = new CSInfoQuickTool();
                            quickTool.title = data.quickTool.title;
                            for (int i = 0; i < data.quickTool.list.size(); i++) {
                                data.quickTool.list.get(i).label = quickTool.title + "-" + data.quickTool.list.get(i).toolName;
                            }
                            quickTool.list = data.quickTool.list;
                            infoList.add(quickTool);
                        }

                        //热门知识
                        if (data.hotKnowledge != null && !data.hotKnowledge.list.isEmpty()) {
                            CSInfoHotKnowledge hotKnowledge = new CSInfoHotKnowledge();
                            hotKnowledge.title = data.hotKnowledge.title;

                            for (int i = 0; i < data.hotKnowledge.list.size(); i++) {
                                data.hotKnowledge.list.get(i).label = hotKnowledge.title + "-" + data.hotKnowledge.list.get(i).id;
                            }
                            hotKnowledge.list = data.hotKnowledge.list;
                            infoList.add(hotKnowledge);
                        }

                        //反馈
                        if (data.feedback != null) {
                            infoList.add(data.feedback);
                        }

                        infoList.add(new ServiceCode());

                        // The top bar config is posted only for a non-null body, and the posted
                        // value may itself be null.
                        getTopbarConfig().postValue(data.entrance);
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // A failed attempt posts null. Otherwise it posts the list from the latest
                    // non-null body, or the older list if this body was null.
                    getHomeList().postValue(failed ? null : infoList);
                }
            };
        }

        return infoObserver;
    }


    public MutableLiveData<String> getHotline() {
        return hotline;
    }

    public MutableLiveData<List> getHomeList() {
        return homeList;
    }


    /**
     * Requests fresh info through the shared observer and then reloads the red dots from the
     * server.
     */
    public void refreshHome() {
        ApiService.getCsApi()
                .CSRefresh(0, 1)
                .subscribe(getInfoObserver());

        loadRedDots(false);

    }

    /**
     * Uses the same shared observer as refreshHome but makes no red-dot request.
     */
    public void loadCache() {
        ApiService.getCsApi()
                .CSCache(0, 1)
                .subscribe(getInfoObserver());

    }

    public MutableLiveData<Integer> getFlag() {
        return flag;
    }

    public MutableLiveData<List<CSIndexReddot.Reddot>> getRedDots() {
        return redDots;
    }

    /**
     * Posts 1 for true and 0 for false.
     */
    public void setFlag(boolean flag) {
        getFlag().postValue(flag ? 1 : 0);
    }

    public void setProgressDialog(IProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
    }

    public MutableLiveData<TopbarConfig> getTopbarConfig() {
        return topbarConfig;
    }


}
