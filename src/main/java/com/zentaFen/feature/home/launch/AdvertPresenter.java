/*
 * Drives the advert flow as a process-wide singleton that is also the module's listener.
 * refreshAdvert and fetchAdvertAsync move work onto ThreadManager background execution. A cache
 * reload posts the cached AdvertInfo, or an empty one, as a sticky EventBus event.
 * processAdvertInfo takes an AdvertInfo, chooses which splash and popup entities to show, stamps
 * their show time, and notifies the AdvertListener on the UI thread. It then saves the cache and
 * deletes images that are no longer referenced. The timestamp fields throttle fetches and
 * refreshes and feed the timing logs.
 */
package com.zentaFen.feature.home.launch;

import com.zentaFen.model.AdvertInfo;
import com.calneno.common.tool.ThreadManager;
import com.calneno.common.util.DateUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.LOG;
import org.greenrobot.eventbus.EventBus;

public class AdvertPresenter implements AdvertModule.AdvertModuleListener {

    public AdvertPresenter(){
        advertModule = new AdvertModule(this);
    }

    public static final AdvertPresenter sharedInstance = new AdvertPresenter();
    public static AdvertPresenter getInstance(){
        return sharedInstance;
    }

    public final AdvertModule advertModule;
    /**
     * May be null. The notify methods call it unguarded, so processAdvertInfo schedules them only
     * after a null check.
     */
    public AdvertListener listener;

    /**
     * Set only by recordRefreshTime and used to throttle manual refreshes.
     */
    public long lastRefreshTime;

    public long loadStartTime;

    public long requestStartTime;

    /**
     * Starts at 0, so the first fetchAdvertTask is never skipped by the three-hour check.
     */
    public long responseTime;

    /**
     * A value of 0 means no splash download has finished since the last reset.
     */
    public long downloadFinishTime;

    @Override
    public void onCacheLoaded(AdvertInfo cachedAdvert) {
        AdvertInfo info = cachedAdvert;
        if (info == null) {
            // An empty object is posted so subscribers always receive an event even with no cache.
            info = new AdvertInfo();
        }
        EventBus.getDefault().postSticky(info);
    }

    @Override
    public void onImageDownloaded(AdvertInfo info, File imgFile) {
        // 闪屏广告图下载完成
        downloadFinishTime = DateUtils.getCurrentTimeMillis();
        LOG.d("LauncherAdvert", "检查和下载闪屏广告耗时: " + (downloadFinishTime - requestStartTime));
    }

    @Override
    public void onAdvertFetched(AdvertInfo response) {
        responseTime = DateUtils.getCurrentTimeMillis();
    }

    public final void reloadCachedAdvert() {
        // 这里要阻塞IO，放到线程中执行
        loadStartTime = DateUtils.getCurrentTimeMillis();
        // Drops the previous sticky event first, so a late subscriber does not get stale data
        // before the new one arrives.
        EventBus.getDefault().removeStickyEvent(AdvertInfo.class);
        advertModule.loadCachedAdvert(true);
    }

    public final void notifySplashAdvert(final AdvertInfo.AdvertEntity entity) {
        listener.onSplashAdvert(entity);
    }

    public final void notifyPopAdverts(final List<AdvertInfo.AdvertEntity> entities) {
        listener.onPopAdverts(entities);
    }

    public final void notifyNoAdvert() {
        listener.onNoAdvert();
    }

    public final void fetchAdvertTask(boolean checkUpdating) {
        if(checkUpdating){
            // 1000 * 60 * 60 * 3 = 10,800,000 ms, which is three hours. The fetch is skipped only
            // when a response came that recently and the splash is still usable.
            boolean isAlreadyUpdated = (DateUtils.getCurrentTimeMillis() - responseTime) < (1000 * 60 * 60 * 3);
            if(isAlreadyUpdated && !advertModule.isSplashInvalid()) {
                return;
            }
        }
        requestStartTime = DateUtils.getCurrentTimeMillis();
        downloadFinishTime = 0;
        advertModule.fetchAdvert();
    }

    public void recordRefreshTime() {
        lastRefreshTime = DateUtils.getCurrentTimeMillis();
    }

    public AdvertPresenter setAdvertListener(AdvertListener listener) {
        this.listener = listener;
        return this;
    }

    public void processAdvertInfo(AdvertInfo info) {
        boolean needSaveInfo = false;

        List<String> allImgPaths = null;

        if (info != null) {
            AdvertInfo.AdvertEntity splashEntity = info.getSplashAdvert();
            // Each available entity's path is collected so deleteExpiredFiles keeps its image.
            if (advertModule.isEntityAvailable(splashEntity)) {
                if(allImgPaths == null) {
                    allImgPaths = new ArrayList<>();
                }
                allImgPaths.add(splashEntity.getImgPath());
                if (advertModule.shouldShowAdvert(splashEntity)) {
                    File advertFile = new File(splashEntity.getImgPath());
                    if (advertFile.exists()) {
                        needSaveInfo = true;
                        if (listener != null) {
                            // The show time is stamped only when a listener exists, and
                            // needSaveInfo makes sure that stamp is persisted below.
                            splashEntity.setShowedTime(DateUtils.getCurrentTimeMillis());
                            ThreadManager.runOnUiThread(() -> notifySplashAdvert(splashEntity));

                            // A positive download time earlier than the reload start means the
                            // image shown came from this cycle's download.
                            if(downloadFinishTime > 0 && downloadFinishTime < loadStartTime) {
                                LOG.d("LauncherAdvert", "展示的是本次下载的广告图");
                            } else {
                                LOG.d("LauncherAdvert", "展示的是上一次下载的广告图");
                            }
                        }
                    }
                }
            }

            List<AdvertInfo.AdvertEntity> popEntities = info.getPopAdvert();
            if(popEntities != null && !popEntities.isEmpty()) {
                List<AdvertInfo.AdvertEntity> allShowablePopEntities = new ArrayList<>();
                for(int i = 0; i < popEntities.size(); i++) {
                    AdvertInfo.AdvertEntity entity = popEntities.get(i);
                    if(advertModule.isEntityAvailable(entity)) {
                        if(allImgPaths == null) {
                            allImgPaths = new ArrayList<>();
                        }
                        allImgPaths.add(entity.getImgPath());

                        // On a manual refresh, popups are never shown.
                        if(!advertModule.manualRefresh && advertModule.shouldShowAdvert(entity)) {
                            needSaveInfo = true;
                            if (listener != null) {
                                entity.setShowedTime(DateUtils.getCurrentTimeMillis());
                            }
                            allShowablePopEntities.add(entity);
                        }
                    }
                }

                if(listener != null && !allShowablePopEntities.isEmpty()) {
                    ThreadManager.runOnUiThread(() -> notifyPopAdverts(allShowablePopEntities));
                }
            }
        }

        // Saving happens when anything was chosen to show. Otherwise the listener, if present,
        // hears that there is no advert.
        if (needSaveInfo) {
            advertModule.saveCachedAdvert(info);
        } else if (listener != null) {
            ThreadManager.runOnUiThread(() -> notifyNoAdvert());
        }

        // If no entity was available, the list is null and every file in the advert directory is
        // deleted.
        advertModule.deleteExpiredFiles(allImgPaths);
        downloadFinishTime = 0;
    }

    /**
     * 刷新闪屏广告
     */
    public void refreshAdvert(boolean manualRefresh) {
        // 1000 * 60 * 30 is 30 minutes. A non-manual refresh always proceeds, while a manual one
        // proceeds only if 30 minutes have passed since the recorded refresh time.
        boolean refresh = !manualRefresh || (DateUtils.getCurrentTimeMillis() - lastRefreshTime) >= (1000 * 60 * 30);
        if (!refresh) {
            return;
        }

        // Stored on the module because shouldShowAdvert and the popup filter read it during later
        // processing.
        advertModule.manualRefresh = manualRefresh;
        ThreadManager.execute(this::reloadCachedAdvert);
    }

    /**
     * 请求最新的广告
     */
    public void fetchAdvertAsync(boolean checkUpdating) {
        ThreadManager.execute(() -> fetchAdvertTask(checkUpdating));
    }

    public interface AdvertListener {
        // 检查是否有启动广告时间回调
        void onSplashAdvert(AdvertInfo.AdvertEntity block);
        // 检查是否有弹窗广告时间回调
        void onPopAdverts(List<AdvertInfo.AdvertEntity> popEntities);
        // 没有广告图回调
        void onNoAdvert();
    }
}
