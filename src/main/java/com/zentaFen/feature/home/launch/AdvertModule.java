/*
 * Fetches advert data, made of one splash entity and a list of popup entities, from a remote
 * endpoint and keeps a JSON copy of it through SPUtils under CACHE_KEY. On a successful fetch,
 * each new entity takes over the last-shown time of its cached match and gets a local image path
 * under the advert directory. Its image is then downloaded, with retries, if no file exists at
 * that path yet. latestAdvert and cachedAdvert hold shared state: loading fills cachedAdvert only
 * while it is null, and each successful fetch replaces it. shouldShowAdvert applies each entity's
 * display frequency, and deleteExpiredFiles removes images that are not in an active list.
 */
package com.zentaFen.feature.home.launch;

import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.zhy.http.okhttp.IOkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.model.AdvertInfo;
import com.zentaFen.network.NetConfig;
import com.zentaFen.network.xapi.XOkHttpUtils;
import com.zentaFen.network.xapi.response.Response;
import com.zentaFen.network.xapi.response.ResponseCallback;
import com.zentaFen.util.AppDirUtils;
import com.zentaFen.util.AppUtils;
import com.zentaFen.util.LogUtils;
import com.calneno.common.util.DateUtils;
import com.calneno.common.util.FileUtils;
import com.calneno.common.util.SPUtils;
import com.calneno.common.util.Utils;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.Calendar;
import java.util.List;

import javax.net.ssl.SSLException;

import okhttp3.Call;

import org.apache.cordova.LOG;

public class AdvertModule {


    /**
     * 广告的缓存key
     */
    public static final String CACHE_KEY = AppUtils.isDevEnv() ? "com.zentaFen.Advert.Dev" : "com.zentaFen.Advert";
    /**
     * Ends with a separator so a bare file name can be appended to build an image path.
     */
    public static final String ADVERT_DIR = AppDirUtils.getAdvertDir() + File.separator;

	/**
	 * May be null, and every callback on it is guarded. When it is null, requestAdvert also omits
	 * the screen size parameters.
	 */
	public final AdvertModuleListener listener;

    /**
     * Set from each response with code 1. It is what onImageDownloaded reports, and
     * isSplashInvalid prefers it over the cache.
     */
    public AdvertInfo latestAdvert;
    /**
     * The last loaded or fetched data. Its showed times are copied into new entities so display
     * frequency survives a refetch.
     */
    public AdvertInfo cachedAdvert;

    /**
     * When true, shouldShowAdvert drops the always-show shortcut for EVEYONE entities.
     */
    public boolean manualRefresh;

    /**
     * Selects the scheme in buildRequestUrl. In the shown code it is only ever set to true.
     */
    public boolean useHttps = true;

    /**
     * Retry counters start at 0, so a failing request or download can run up to four times in
     * total.
     */
    public static final int MAX_RETRY_COUNT = 3;

    public static final int TYPE_SPLASH = 1;
    public static final int TYPE_POP = 2;

    public AdvertModule(AdvertModuleListener listener) {
        this.listener = listener;
    }

    public static String getAdvertDir() {
        return ADVERT_DIR;
    }

    public interface AdvertModuleListener {
        void onCacheLoaded(AdvertInfo cachedAdvert);
        void onImageDownloaded(AdvertInfo info, File imgFile);
        void onAdvertFetched(AdvertInfo response);
    }

    /**
     * 删除过期的广告
     * @param imgPaths 当前活动生效的广告图片绝对路径
     */
    public boolean deleteExpiredFiles(List<String> imgPaths) {
        boolean deleted = false;
        File advertDir = new File(ADVERT_DIR);
        if(advertDir.exists() && advertDir.isDirectory()) {
            // A null or empty imgPaths selects every file in the directory. Otherwise only files
            // whose absolute path is absent from the list are selected, so callers must pass
            // absolute paths built from ADVERT_DIR.
            File[] files = advertDir.listFiles(pathname -> {
                // 将不在指定路径下面的文件过滤出来
                return imgPaths == null || imgPaths.isEmpty() || !imgPaths.contains(pathname.getAbsolutePath());
            });
            // listFiles returns null when the directory cannot be read, so that case deletes
            // nothing.
            if(files != null && files.length > 0) {
                for(int i = 0; i < files.length; i++) {
                    File file = files[i];
                    if (FileUtils.deleteFile(file)) {
                        LOG.d("AdvertInfo", "删除过期广告: " + file.getAbsolutePath());
                        // The result becomes true as soon as at least one deletion succeeds, even
                        // if others fail.
                        deleted = true;
                    }
                }
            }
        }
        return deleted;
    }

    public final void downloadImage(final AdvertInfo.AdvertEntity entity, final int type) {
        downloadImageWithRetry(entity, type, 0);
    }

    public final void downloadImageWithRetry(final AdvertInfo.AdvertEntity entity, final int type, final int retry) {
        // The image path is assigned in requestAdvert before downloading, so an entity without one
        // is skipped.
        if(entity == null || TextUtils.isEmpty(entity.getImgPath())) {
            return;
        }
        final File imgFile = new File(entity.getImgPath());
        // A file at the final path means an earlier download completed. Partial downloads go to a
        // temp name, so they never match here.
        if(imgFile.exists()) {
            return;
        }
        GetBuilder builder = IOkHttpUtils.get()
                .url(entity.getImgUrl());
        XOkHttpUtils.getInstance().execute(builder.build().setCallbackInMainThread(false),
                new FileCallBack(imgFile.getParent(), imgFile.getName() + "_temp") {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        try {
                            // A retry happens only if no final file exists or it was deleted. With
                            // retry values 0, 1 and 2 this yields attempts 1 to 3. A failed delete
                            // stops retrying.
                            if(!imgFile.exists() || imgFile.delete()) {
                                if(retry < MAX_RETRY_COUNT) {
                                    // 下载失败则删除文件并重试
                                    downloadImageWithRetry(entity, type, retry + 1);
                                }
                            }
                        } catch (Exception e1){
                            e1.printStackTrace();
                        }
                        // Each failure is logged, including ones that are retried.
                        LogUtils.logException(e);
                    }

                    @Override
                    public void onResponse(File file, int i) {
                        if (file != null && file.exists()) {
                            // The rename result is not checked. Splash completion reports the
                            // whole latestAdvert, not the single entity.
                            file.renameTo(imgFile);
                            if(type == TYPE_SPLASH && listener != null) {
                                listener.onImageDownloaded(latestAdvert, imgFile);
                            }
                        }
                    }
                });
    }

    public final String buildRequestUrl() {
        StringBuilder builder = new StringBuilder()
                .append(useHttps ? "https" : "http")
                .append("://")
                .append(NetConfig.isOnlineEnv() ? "m.rentals.example" : "m.rentals-test.example")
                .append("/api/get_mobile_ad_v2.php");
        return builder.toString();
    }

    /**
     * 判断广告是否可用
     * 条件:广告信息不为空并且广告可用
     * @param entity 广告信息
     * @return 广告是否可用
     */
    public boolean isEntityAvailable(AdvertInfo.AdvertEntity entity) {
        return entity != null && entity.isAvailable();
    }

    /**
     * 请求网络，获取广告信息
     */
    public void fetchAdvert() {
        requestAdvert(0);
    }

    /**
     * retry counts previous attempts, and only onError increments it.
     */
    public final void requestAdvert(final int retry) {
        GetBuilder builder = IOkHttpUtils.get()
                .url(buildRequestUrl());
        if (listener != null) {
            DisplayMetrics screenDisplay = Utils.getContext().getResources().getDisplayMetrics();
            builder.addParams("w", String.valueOf(screenDisplay.widthPixels));
            builder.addParams("h", String.valueOf(screenDisplay.heightPixels));
        }
        builder.addParams("userId", ZZCApplication.getInstance().getAccount().getUserId());

        XOkHttpUtils.getInstance().execute(builder.build().setCallbackInMainThread(false),
                new ResponseCallback<AdvertInfo>(){
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        LogUtils.logException(e);
                        // Only timeouts and SSL errors are retried. Any other error is just
                        // logged.
                        if((e instanceof SocketTimeoutException ||
                                e instanceof SSLException)
                                && retry < MAX_RETRY_COUNT) {
                            requestAdvert(retry + 1);
                        }
                    }

                    @Override
                    public void onResponse(Response<AdvertInfo> response, int i) {
                        try {
                            setUseHttps(true);

                            if (listener != null) {
                                // Called for every response whatever its code and before any
                                // processing, so the data passed in may be null.
                                listener.onAdvertFetched(response.getData());
                            }

                            // Code 1 carries adverts and code 0 means none. Any other code leaves
                            // cache and state unchanged.
                            if (response.getCode() == 1) {
                                // 获取广告信息成功
                                latestAdvert = response.getData();
                                if(latestAdvert != null) {
                                    AdvertInfo.AdvertEntity splashEntity = latestAdvert.getSplashAdvert();
                                    List<AdvertInfo.AdvertEntity> popEntities = latestAdvert.getPopAdvert();
                                    // Loads the stored copy only if cachedAdvert is still null,
                                    // without notifying, so old showed times are available for
                                    // copying below.
                                    loadCachedAdvert(false);
                                    AdvertInfo.AdvertEntity cachedSplash = null;
                                    List<AdvertInfo.AdvertEntity> cachedPops = null;
                                    if (cachedAdvert != null) {
                                        cachedSplash = cachedAdvert.getSplashAdvert();
                                        cachedPops = cachedAdvert.getPopAdvert();
                                    }
                                    if (splashEntity != null) {
                                        if(cachedSplash != null) {
                                            // 新旧信息广告id相同，则复制展示时间
                                            if(TextUtils.equals(splashEntity.getId(), cachedSplash.getId())) {
                                                splashEntity.setShowedTime(cachedSplash.getShowedTime());
                                            }
                                        }

                                        // For id "12" and image URL ".../img/b.jpg" this gives
                                        // "splash_12_b.jpg". A new id or a new image name
                                        // therefore yields a new path, and the old file becomes
                                        // unreferenced.
                                        String urlFileName = "splash_" + splashEntity.getId() + "_" + android.net.Uri.parse(splashEntity.getImgUrl()).getLastPathSegment();
                                        splashEntity.setImgPath(getAdvertDir() + urlFileName);
                                        // A TYPE_SPLASH download notifies the listener.
                                        downloadImage(splashEntity, TYPE_SPLASH);
                                    }

                                    if(popEntities != null && !popEntities.isEmpty()) {
                                        for(int index = 0; index < popEntities.size(); index++) {
                                            AdvertInfo.AdvertEntity pop = popEntities.get(index);
                                            if(cachedPops != null && !cachedPops.isEmpty()) {
                                                // Matching uses AdvertEntity's equals, and a matched
                                                // popup keeps its earlier showed time.
                                                int preIndex = cachedPops.indexOf(pop);
                                                if(preIndex >= 0) {
                                                    pop.setShowedTime(cachedPops.get(preIndex).getShowedTime());
                                                }
                                            }
                                            String urlFileName = "pop_" + pop.getId() + "_" + android.net.Uri.parse(pop.getImgUrl()).getLastPathSegment();
                                            pop.setImgPath(getAdvertDir() + urlFileName);
                                            downloadImage(pop, TYPE_POP);
                                        }
                                    }

                                    // A response with neither kind of advert removes the stored
                                    // copy. Any other response overwrites it with the merged data.
                                    if (splashEntity == null && (popEntities == null || popEntities.isEmpty())) {
                                        // 没有广告图，需要清除之前的缓存
                                        SPUtils.remove(AdvertModule.getCacheKey());
                                    } else {
                                        // 保存广告数据
                                        saveCachedAdvert(latestAdvert);
                                    }

                                    cachedAdvert = latestAdvert;
                                }
                            } else if (response.getCode() == 0) {
                                // 没有任何广告图，需要清除之前的缓存
                                SPUtils.remove(AdvertModule.getCacheKey());
                                cachedAdvert = null;
                            }
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 从本地缓存中读取广告，这可能是个耗时操作，需要在子线程执行
     */
    public void loadCachedAdvert(boolean notify) {
        // Storage is read only while cachedAdvert is null, so data already in memory takes
        // precedence.
        try {
            if (cachedAdvert == null) {
                String json = SPUtils.getString(CACHE_KEY, "");
                if (!TextUtils.isEmpty(json)) {
                    cachedAdvert = new Gson().fromJson(json, AdvertInfo.class);
                }
            }
        }catch (Exception e) {
            LogUtils.logException(e);
        }finally {
            // 不管是兜底也好，还是有配置的广告也好，都要通知到位
            if(listener != null && notify) {
                listener.onCacheLoaded(cachedAdvert);
            }
        }
    }

    /**
     * 将广告缓存到本地
     */
    public void saveCachedAdvert(AdvertInfo info) {
        Gson gson = new Gson();
        // The JSON includes image paths and showed times, which is how frequency state persists
        // across launches.
        String json = gson.toJson(info);
        SPUtils.put(CACHE_KEY, json);
    }

    public static String getCacheKey() {
        return CACHE_KEY;
    }

    public final void setUseHttps(boolean useHttps) {
        this.useHttps = useHttps;
    }

    /**
     * 广告是否需要展示
     */
    public boolean shouldShowAdvert(AdvertInfo.AdvertEntity entity) {
        // entity must not be null because it is dereferenced immediately.
        long lastTime = entity.getShowedTime();
        long currentTime = DateUtils.getCurrentTimeMillis();
        AdvertInfo.AdvertEntity.TimeType type = entity.getTimeType();
        if (!manualRefresh && AdvertInfo.AdvertEntity.TimeType.EVEYONE == type) {
            // 非手动刷新时每次都要展示
            return true;
        }

        // A showed time not earlier than now, such as a future time or a clock set back, always
        // returns false. A showed time of 0 falls in an earlier year, so it returns true below.
        if(currentTime > lastTime) {
            // 过滤掉无效数据
            Calendar current = Calendar.getInstance();
            current.setTimeInMillis(currentTime);
            int yearNow = current.get(Calendar.YEAR);
            int monthNow = current.get(Calendar.MONTH);
            int weekNow = current.get(Calendar.WEEK_OF_YEAR);
            int dayNow = current.get(Calendar.DAY_OF_YEAR);

            Calendar old = Calendar.getInstance();
            old.setTimeInMillis(lastTime);
            int yearOld = old.get(Calendar.YEAR);
            int monthOld = old.get(Calendar.MONTH);
            int weekOld = old.get(Calendar.WEEK_OF_YEAR);
            int dayOld = old.get(Calendar.DAY_OF_YEAR);

            // Any later calendar year allows showing whatever the time type.
            if(yearNow > yearOld) return true;

            if(AdvertInfo.AdvertEntity.TimeType.DAY == type || AdvertInfo.AdvertEntity.TimeType.EVEYONE == type) {
                // Day of year is compared, so showing at 23:00 on day 100 and checking at 08:00 on
                // day 101 returns true.
                if(dayNow > dayOld) return true;
            } else if(AdvertInfo.AdvertEntity.TimeType.WEEK == type) {
                // True if the week number differs or the same-year days are at least 7 apart.
                if(weekNow != weekOld || dayNow - dayOld >= 7) return true;
            } else if(AdvertInfo.AdvertEntity.TimeType.MONTH == type) {
                if(monthNow > monthOld) return true;
            }
        }
        // Reached in the same year when the per-type check fails or the time type matches none of
        // the listed ones.
        return false;
    }

    /**
     * 检测当前启动广告是否为无效状态
     */
    public boolean isSplashInvalid() {
        AdvertInfo info = latestAdvert;
        if(info == null) {
            info = cachedAdvert;
        }

        // With no fetched or cached data at all, the splash is not treated as invalid.
        if(info == null) return false;
        AdvertInfo.AdvertEntity entity = info.getSplashAdvert();
        return !isEntityAvailable(entity);
    }
}
