/*
 * Keeps the app's ad data: placement configs and per-ad lists are cached as JSON in
 * SharedPreferences, and ad media files are downloaded into a cache folder. refreshAds fetches the
 * client IP and the config map, and handleConfigResponse stores the configs, prunes stale cache,
 * then fetches each placement's ads in pre-read mode, saves them and downloads their media when
 * the config asks for preload. Readers call getAdsForKey, which filters the cached list by
 * validity window, repeat rule and, when preload is set, downloaded files. Download, readiness
 * check and lookup all locate files as a folder named by the md5 of the ad id holding files named
 * by the md5 of each object key. reportEvent records show times that feed the repeat rules and
 * calls tracking URLs after macro substitution.
 */
package com.zentaFen.feature.home.ad;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import com.google.common.collect.Collections2;
import com.google.gson.reflect.TypeToken;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.homenative.ZZCLocalStorage;
import com.zentaFen.model.AppConfig;
import com.zentaFen.network.xapi.NetServerApi;
import com.zentaFen.network.xapi.response.NetResponseListener2;
import com.zentaFen.network.zapi.ApiService;
import com.zentaFen.network.zapi.response.ZHttpResponse;
import com.zentaFen.util.AppUtils;
import com.zentaFen.util.LogUtils;
import com.calneno.common.util.DateUtils;
import com.calneno.common.util.EncryptUtils;
import com.calneno.common.util.FileUtils;
import com.calneno.common.util.GsonUtils;
import com.calneno.common.util.MUIDUtils;
import com.calneno.common.util.SPUtils;
import com.calneno.common.util.ScreenUtils;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

public class AdManager {
    /**
     * Event names compared with each ad event's type in reportEvent; VIEW also stores the show
     * time that shouldShowAd reads.
     */
    public @interface AdEvent {
        String VIEW = "view";
        String CLICK = "click";
        String CLOSE = "close";
        String SKIP = "skip";
        String PLAY = "play";

        String SUB_CLICK = "sub-click";
        String SUB_CLOSE = "sub-close";
    }

    /**
     * Placement keys; each is also the SharedPreferences key under which saveConfigs stores that
     * placement's config JSON.
     */
    public @interface AdIdKey {
        String SPLASH_AD = "splashad";
        String INDEX_POP = "indexpop";
        String INFO_CARD = "infocard";
        String BANNER = "zzc_banner";
    }

    /**
     * Values passed as the mode argument of loadAd; handleConfigResponse uses the literal
     * "pre-read", which equals PRE_READ.
     */
    public @interface FetchMode {
        String CURRENT = "current";
        String PRE_READ = "pre-read";
    }

    /**
     * Built once in the static initializer, so the constructor's choice of dev or production
     * preferences file is fixed for the process.
     */
    public static final AdManager instance;

    static {
        instance = new AdManager();
    }

    public static AdManager getInstance() {
        return instance;
    }

    /**
     * Ad lists live under adKeyPrefix plus ad id, last show times under adShowKeyPrefix plus ad
     * id; cleanExpiredAds removes entries by these prefixes.
     */
    public final static String adKeyPrefix = "AD_KEY_";
    public final static String adShowKeyPrefix = "AD_SHOW_KEY_";
    public static String spName;
    public final SharedPreferences prefs;

    public AdManager() {
        // spName is static but assigned here, so it holds the name chosen by the most recently
        // built instance.
        spName = AppUtils.isDevEnv() ? "zzc_ad_dev" : "zzc_ad";
        prefs = SPUtils.getSharedPreferences(spName);

        LogUtils.debug("sp all");
        LogUtils.debug(prefs.getAll().toString());
    }

    /**
     * Empty until the asynchronous fetchClientIp callback sets it; replaceMacros substitutes it
     * for the IP macro.
     */
    public static String clientIp;

    public static String getClientIp() {
        return clientIp;
    }

    public static void setClientIp(String clientIp) {
        AdManager.clientIp = clientIp;
    }

    public static final String cacheDir;

    static {
        // Each ad gets a subfolder here named by the lowercase md5 hex of its ad id.
        File cacheDirFile = new File(ZZCApplication.application.getCacheDir().getAbsolutePath(), "ad");
        cacheDir = cacheDirFile.getAbsolutePath();
    }

    /**
     * Binds the pop-up policy to this manager's persisted first-pop flag: readiness reads
     * isFirstPop and showing clears it.
     */
    public final AdFirstPopPolicy.Gate firstPopGate = new AdFirstPopPolicy.Gate() {
        @Override
        public boolean isReady() {
            return AdManager.this.isFirstPop();
        }

        @Override
        public void show() {
            AdManager.this.markFirstPopShown();
        }
    };

    public AdvertApi advertApi = ApiService.getAdvertApi();

    /**
     * Returns null when no config JSON is stored under the placement key.
     */
    public AdConfig getAdConfig(@AdIdKey String key) {
        String jsonText = prefs.getString(key, null);
        if (!TextUtils.isEmpty(jsonText)) {
            return GsonUtils.fromJson(jsonText, AdConfig.class);
        }
        return null;
    }

    /**
     * Returns null when nothing is cached for the id, and an empty list when the server's last
     * answer was an empty list saved by saveAds.
     */
    public List<AdBean> getAdBeans(String adId) {
        String jsonText = prefs.getString(adKeyPrefix + adId, null);
        if (jsonText != null && !jsonText.isEmpty()) {
            return GsonUtils.fromJson(jsonText, new TypeToken<List<AdBean>>() {
            }.getType());
        }
        return null;
    }

    /**
     * A missing config yields an empty string, which handleConfigResponse treats as a placement to
     * skip.
     */
    public @NonNull String getConfigId(AdConfig config) {
        return config != null ? config.getAdId() : ""; // 不要返回null
    }

    public @NonNull String getConfigIdByKey(@NonNull @AdIdKey String key) {
        return getConfigId(getAdConfig(key)); // 不要返回null
    }

    /**
     * Splash and index pop-up first pass through their first-show rules and return null when those
     * rules hold; otherwise the cached ads of the placement's config id are filtered, with
     * download checks only for configs whose preload is 1.
     */
    public List<AdBean> getAdsForKey(@NonNull @AdIdKey String key, boolean checkTime, boolean fromRemote) {
        switch (key) {
            case AdManager.AdIdKey.SPLASH_AD:
                // The very first call for the splash placement flips the stored flag and returns
                // null, so later calls reach the cache.
                if (consumeFirstSplash()) { // 首次启动不展示开屏广告
                    return null;
                }
                break;
            case AdManager.AdIdKey.INDEX_POP:
                // When the policy reports true for the gate, no pop-up ads are returned.
                if (AdFirstPopPolicy.tryShow(firstPopGate, checkTime)) {
                    return null;
                }
                break;
        }
        AdConfig config = getAdConfig(key);
        if (config == null) return null;
        return filterAds(getConfigId(config), checkTime, fromRemote, config.getPreload() == 1);
    }

    /**
     * Returns null when nothing is cached, otherwise a new list of ads that pass the validity
     * window and, as requested, the repeat rule and the downloaded-file check.
     */
    public List<AdBean> filterAds(String configId, boolean checkTime, boolean fromRemote, boolean checkReady) {
        List<AdBean> cachedAds = getAdBeans(configId);
        if (cachedAds == null) return null;

        // Guava's filter gives a lazy view; predicates run when the view is copied at the end.
        Collection<AdBean> validAds = Collections2.filter(cachedAds, ad -> {
            if (ad == null) return false;

            // 时间过滤
            long now = DateUtils.now() / 1000L;
            AdBean.Ssp ssp = ad.getSsp();
            if (ssp == null || TextUtils.isEmpty(ssp.getStartTime()) || TextUtils.isEmpty(ssp.getEndTime())) {
                return false;
            }

            try {
                // Start and end are epoch seconds compared with the current time in seconds; start
                // 1000, end 2000 and now 1500 keeps the ad, and an unparsable value drops it.
                long startTime = Long.parseLong(ssp.getStartTime());
                long endTime = Long.parseLong(ssp.getEndTime());
                return (startTime <= now) && (endTime >= now);
            } catch (NumberFormatException e) {
                LogUtils.errorWithThrowable("AdManager 广告时间字段非法: start=" + ssp.getStartTime() + ", end=" + ssp.getEndTime(), e);
                return false;
            }
        });

        // 显示规则过滤
        if (checkTime) {
            // checkTime applies the per-ad repeat rule based on the last stored show time.
            validAds = Collections2.filter(validAds, ad -> checkShowRule(fromRemote, ad));
        }
        // 下载过滤
        if (checkReady) {
            // Only ads whose chosen media files are already on disk pass.
            validAds = Collections2.filter(validAds, ad -> isAdReady(ad));
        }

        // Copying evaluates all stacked filters once and detaches the result from the cached list.
        return new ArrayList<>(validAds);
    }


    public File getAdDir(String folderName) {
        return new File(cacheDir, folderName);
    }

    /**
     * Returns the absolute path only when the file was already downloaded, and null for an empty
     * key or a missing file.
     */
    public String getAdFilePath(@NonNull AdBean adBean, String objKey) {
        if (TextUtils.isEmpty(objKey)) return null;

        // Same folder naming as md5Name, so this finds files written by downloadFile.
        String folderName = EncryptUtils.md5Hex(adBean.getAdId()).toLowerCase();
        String fileName = md5Name(objKey);
        File targetDir = getAdDir(folderName);
        File file = new File(targetDir, fileName);
        return file.exists() ? file.getAbsolutePath() : null;
    }

    public final String md5Name(String objectKey) {
        return EncryptUtils.md5Hex(objectKey).toLowerCase();
    }

    /**
     * Asynchronous; on success with an ip section it stores the ip, and on error the previous
     * value stays.
     */
    public void fetchClientIp() {
        NetServerApi.getInstance().getAppConfigByIp(new NetResponseListener2<AppConfig>() {
            @Override
            public void onSuccess(AppConfig response) {
                if (response != null) {
                    AppConfig.IpConfig ipConfig = response.ip;
                    if (ipConfig != null) {
                        setClientIp(ipConfig.ip);

                        LogUtils.debug("获取IP " + getClientIp());
                    }
                }
            }

            @Override
            public void onError(String s, Throwable throwable) {
            }
        });
    }

    /**
     * When no IP is known it starts a fetch and returns an empty string at once, so the macro
     * becomes empty until a later call.
     */
    public String getClientIpOrFetch() {
        String ip = getClientIp();
        if (!TextUtils.isEmpty(ip)) return ip;
        fetchClientIp();
        return "";
    }

    /**
     * The info card uses a fixed 16:9 ratio; every other key uses the device width over height,
     * for example 1080 by 2400 gives 0.45.
     */
    public double getScreenRatio(@AdIdKey String key) {
        switch (key) {
            case AdIdKey.INFO_CARD: // 16:9
                return 1.77;
            default:
                DisplayMetrics screenSize = ScreenUtils.getDisplayMetrics();
                return (double) screenSize.widthPixels / screenSize.heightPixels;
        }
    }

    /**
     * Zero when the ad has never been shown.
     */
    public long getShowTime(AdBean ad) {
        return prefs.getLong(adShowKeyPrefix + ad.getAdId(), 0);
    }

    /**
     * Returns true only on the first call ever and clears the flag, so later calls return false.
     */
    public boolean consumeFirstPop() {
        if (!isFirstPop()) return false;
        markFirstPopShown();
        return true;
    }

    /**
     * Reads the flag with default true; commit writes it synchronously so a second call in the
     * same launch already sees false.
     */
    public boolean consumeFirstSplash() {
        boolean firstSplash = prefs.getBoolean("isFirstSplash", true);
        if (firstSplash) {
            // 消耗掉本次广告
            prefs.edit().putBoolean("isFirstSplash", false).commit();
            return true;
        }
        return false;
    }

    /**
     * Receives the ad, the local paths in object key order (or null on failure) and whether every
     * file arrived.
     */
    public interface DownloadListener {
        void onComplete(AdBean adBean, List<String> filePath, boolean success);
    }

    /**
     * Returns the final path, or null when the response is not successful, has no body or copying
     * throws; every stream and both bodies are closed in the finally block.
     */
    public final String downloadToFile(String fileName, File targetDir, File targetFile, String objKey, Response<ResponseBody> response) throws Exception {
        // Writing to a temporary file first means the target name only appears after a full copy,
        // which matters because downloadFile treats an existing target as finished.
        File tempFile = File.createTempFile(fileName, ".temp", targetDir);
        InputStream inputStream = null;
        OutputStream outputStream = null;
        String finalFilePath = null;

        try {
            if (response.isSuccessful() && response.body() != null) {
                ResponseBody body = response.body();

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(tempFile);

                byte[] buffer = new byte[1024];
                int len;
                while ((len = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, len);
                }
                // 下载完成后立即关闭流
                outputStream.close();
                outputStream = null;

                // Any older target is deleted before the rename so the temporary file can take its
                // name.
                if (targetFile.exists()) targetFile.delete();
                tempFile.renameTo(targetFile);
                finalFilePath = targetFile.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 最终兜底关闭
            closeQuietly(outputStream);
            closeQuietly(inputStream);
            closeResponse(response);
        }

        LogUtils.debug("download  " + objKey + " finished");

        return finalFilePath;
    }

    public final boolean checkShowRule(boolean fromRemote, AdBean ad) {
        return shouldShowAd(ad, fromRemote);
    }

    /**
     * Does nothing unless the response has an Android config map; configs are saved and stale
     * cache pruned before any per-placement ad fetch starts.
     */
    public final void handleConfigResponse(boolean refresh, ZHttpResponse<AdConfig.AdConfigMap> r) throws Exception {
        if (r.getData() != null && r.getData().getAndroid() != null) {
            Map<String, AdConfig> adConfigMap = r.getData().getAndroid();

            // Saving first lets cleanExpiredAds and later readers see the new config ids.
            getInstance().saveConfigs(adConfigMap);

            // 清理过期广告
            cleanExpiredAds(adConfigMap);

            for (String key : adConfigMap.keySet()) {

                AdConfig adConfig = adConfigMap.get(key);

                String configId = getInstance().getConfigId(adConfig);
                // Placements without a config id and the banner placement are not prefetched.
                if (TextUtils.isEmpty(configId) || TextUtils.equals(AdIdKey.BANNER, key)) {
                    // banner去掉了
                    continue;
                }

                // Each placement's fetch runs on its own subscription, so saves and downloads for
                // different placements finish in any order.
                getInstance().fetchAds(configId, "pre-read")
                        .observeOn(Schedulers.io())
                        .subscribeOn(Schedulers.io())
                        .subscribe(ads -> {

                            // A non-empty list replaces the cached list; an empty one removes the
                            // cached list so getAdsForKey returns null for it.
                            if (ads != null && !ads.isEmpty()) {
                                getInstance().saveAds(configId, ads);

                                // With preload, the refresh event is posted once per ad after its
                                // download completes, whether or not it succeeded; without preload
                                // it is posted once after saving.
                                if (adConfig.getPreload() == 1) { // 1-有前置广告资源；0-无前置广告资源
                                    // 下载广告资源
                                    for (AdBean adBean : ads) {
                                        // The first argument is the placement key, used only to
                                        // choose the screen ratio for size selection.
                                        getInstance().downloadAdResources(key, adBean, (ad, refileds, success) -> {
                                            LogUtils.debug("广告下载完成 " + ad.getAdId());

                                            if (refresh) {
                                                EventBus.getDefault().postSticky(new AdRefreshEvent());
                                            }
                                        });
                                    }
                                } else {
                                    if (refresh) {
                                        EventBus.getDefault().postSticky(new AdRefreshEvent());
                                    }
                                }
                            } else {
                                // 服务器广告是空的，删除本地广告信息
                                getInstance().removeAdCache(configId);
                            }
                        }, throwable -> LogUtils.logException(throwable));
            }
        }
    }

    // 直接用于函数式接口
    public final void closeBody(ResponseBody body) throws Exception {
        // Wraps closeBodyQuietly with a throwing signature so it can serve as an RxJava consumer.
        closeBodyQuietly(body);
    }

    /**
     * The IP fetch and the config fetch run independently, so early reports may still send an
     * empty IP.
     */
    public void refreshAds(boolean refresh) {
        // 先获取IP
        getInstance().fetchClientIp();

        getInstance().fetchAdConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(
                        response -> handleConfigResponse(refresh, response),
                        throwable -> LogUtils.logException(throwable)
                );
    }

    /**
     * 是否是第一次弹出广告
     */
    public boolean isFirstPop() {
        // Defaults to true until markFirstPopShown writes false.
        return prefs.getBoolean("isFirstPop", true);
    }

    public void removeAdCache(String configId) {
        // Removes only the cached ad list; the stored show time and downloaded files stay until
        // cleanExpiredAds.
        prefs.edit().remove(adKeyPrefix + configId).apply();
    }

    /**
     * Replaces the IMEI, Android ID, OAID, IP and OS macros; a missing IMEI, Android ID or OAID is
     * replaced by its own macro, so the macro stays in the URL.
     */
    public String replaceMacros(String url) {
        if (url == null) return null;

        // 原始IMEI和Android ID
        MUIDUtils.DeviceInfo deviceInfo = com.zentaFen.util.MUIDUtils.getDeviceInfo();
        String imei = deviceInfo == null ? null : deviceInfo.getImei();
        if (imei == null || imei.isEmpty()) {
            imei = "__IMEI__";
        } else {
            // IMEI and Android ID are sent as lowercase md5 hex, never raw; the OAID is sent as
            // read.
            imei = EncryptUtils.md5Hex(imei).toLowerCase();
        }

        String androidId = deviceInfo == null ? null : deviceInfo.getAndroidId();
        if (androidId == null || androidId.isEmpty()) {
            androidId = "__ANDROIDID__";
        } else {
            androidId = EncryptUtils.md5Hex(androidId).toLowerCase();
        }

        // 获取OAID
        String oaid = com.zentaFen.util.MUIDUtils.loadOaid();
        if (oaid == null || oaid.isEmpty()) {
            oaid = "__OAID__";
        }

        // 获取OS
        String os = "0";

        // 获取IP
        String ip = getClientIpOrFetch();

        // 替换所有宏
        String result = url
                .replace("__IMEI__", imei)
                .replace("__ANDROIDID__", androidId)
                .replace("__OAID__", oaid)
                .replace("__IP__", ip)
                .replace("__OS__", os);

        // For example, a target with ip=__IP__&os=__OS__ becomes ip=&os=0 when no IP has been
        // fetched yet.
        return result;
    }

    /**
     * Null data is ignored; a VIEW first stores the show time, then every event entry whose type
     * equals the event name is reported, so two matching entries mean two requests.
     */
    public void reportEvent(AdBean data, @AdEvent String event) {
        if (data == null) return;
        if (AdEvent.VIEW.equals(event)) {
            getInstance().saveShowTime(data);
        }

        List<AdBean.Event> adEvents = data.getEvents();
        if (adEvents != null && !adEvents.isEmpty()) {
            for (AdBean.Event ev : adEvents) {
                if (TextUtils.equals(ev.getType(), event)) {
                    reportUrl(ev.getTarget());
                }
            }
        }
    }

    /**
     * Null URLs stop after macro replacement; a failed request is retried three times and the
     * final error is ignored.
     */
    public void reportUrl(String url) {
        url = replaceMacros(url);
        LogUtils.debug("ad report  " + url);
        if (null == url) return;

        // The response body is closed on success to release the connection.
        advertApi.report(url)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .retry(3L)
                .subscribe(
                        responseBody -> closeBody(responseBody),
                        throwable -> {
                        }
                );
    }

    public Observable<ZHttpResponse<AdConfig.AdConfigMap>> fetchAdConfig() {
        return advertApi.loadAdConfig();
    }

    /**
     * Longitude and latitude are read from foreign storage on each call. A response that is not
     * successful, or has no data, maps to an empty list.
     */
    public Observable<List<AdBean>> fetchAds(String adId, @FetchMode String mode) {
        // The same adId string can carry several ids joined by fetchAdsForKeys.
        String lon = ZZCLocalStorage.getInstance().getForeignStorage().getPickUpLandmarkLng();
        String lat = ZZCLocalStorage.getInstance().getForeignStorage().getPickUpLandmarkLat();
        return advertApi.loadAd(adId, mode, lon, lat).map(r -> {
            if (r.isSuccess()) {
                List<AdBean> data = r.data;
                return data != null ? data : new ArrayList<AdBean>();
            }
            return new ArrayList<AdBean>();
        });
    }

    /**
     * Keys are joined by commas, so a and b become "a,b".
     */
    public Observable<List<AdBean>> fetchAdsForKeys(List<String> keys, @FetchMode String mode) {
        return fetchAds(String.join(",", keys), mode);
    }

    /**
     * Overwrites the whole cached list for the ad id.
     */
    public void saveAds(String adId, List<AdBean> ads) {
        String jsonText = GsonUtils.toJson(ads);
        prefs.edit()
                .putString(adKeyPrefix + adId, jsonText)
                .apply();
    }

    /**
     * Each config is stored under its placement key, which is what getAdConfig reads, and
     * committed one entry at a time.
     */
    public void saveConfigs(Map<String, AdConfig> configMap) {
        for (String key : configMap.keySet()) {
            AdConfig adConfig = configMap.get(key);
            String jsonText = GsonUtils.toJson(adConfig);
            prefs.edit()
                    .putString(key, jsonText)
                    .commit();
        }
    }

    /**
     * Stored in milliseconds, the same unit shouldShowAd compares against.
     */
    public final void saveShowTime(AdBean ad) {
        prefs.edit()
                .putLong(adShowKeyPrefix + ad.getAdId(), DateUtils.now())
                .commit();
    }

    /**
     * Decides by the ad's repeat rule and its last show time; a missing ad, ssp or ad id means
     * false.
     */
    public boolean shouldShowAd(AdBean ad, boolean fromRemote) {
        if (ad == null || ad.getSsp() == null || TextUtils.isEmpty(ad.getAdId())) {
            return false;
        }

        long now = DateUtils.now(); // 毫秒

        // A never-shown ad has 0, so the interval mode passes and the calendar modes see a far
        // older year.
        long lastShowTime = prefs.getLong(adShowKeyPrefix + ad.getAdId(), 0L);
        String repeatMode = ad.getSsp().getAdRepeatRule();

        // Mode 0 is an interval in seconds between shows.
        if ("0".equals(repeatMode)) {
            // 间隔
            long diff = now - lastShowTime;
            int intervalInt = 0;
            try {
                intervalInt = Integer.parseInt(ad.getSsp().getAdRepeatInterval());
            } catch (NumberFormatException e) {
                LogUtils.errorWithThrowable("AdManager 广告重复间隔非法: " + ad.getSsp().getAdRepeatInterval(), e);
                return false;
            }

            // Interval "60" with the last show 30000 ms ago gives 30000 against 60000, so false;
            // an unparsable interval means false.
            return diff >= (long) intervalInt * 1000;
        } else if (now > lastShowTime) {
            Calendar nowCal = Calendar.getInstance();
            nowCal.setTimeInMillis(now);
            int nowYear = nowCal.get(Calendar.YEAR);
            int nowMonth = nowCal.get(Calendar.MONTH);
            int nowWeek = nowCal.get(Calendar.WEEK_OF_YEAR);
            int nowDay = nowCal.get(Calendar.DAY_OF_YEAR);

            Calendar lastCal = Calendar.getInstance();
            lastCal.setTimeInMillis(lastShowTime);
            int lastYear = lastCal.get(Calendar.YEAR);
            int lastMonth = lastCal.get(Calendar.MONTH);
            int lastWeek = lastCal.get(Calendar.WEEK_OF_YEAR);
            int lastDay = lastCal.get(Calendar.DAY_OF_YEAR);

            // 跨年
            if (nowYear > lastYear) {
                // A later year passes any calendar mode, including unknown ones.
                return true;
            }

            if ("1".equals(repeatMode)) {
                // Mode 1 is once per calendar day by day of year within the same year.
                return nowDay > lastDay;
            } else if ("2".equals(repeatMode)) {
                // Mode 2 is once per week by week of year, or seven or more days apart.
                return nowWeek != lastWeek || nowDay - lastDay >= 7;
            } else if ("3".equals(repeatMode)) {
                // Mode 3 is once per calendar month; an unknown mode with the same year falls
                // through to false.
                if (nowMonth > lastMonth) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Ready only when the ad's folder exists and, for every resource, the main file and any
     * non-empty thumb file are present. No resources means not ready. The size variant is chosen
     * by the device screen ratio, or by the info-card ratio.
     */
    public boolean isAdReady(AdBean ad) {
        // Resources are downloaded with the ratio of their placement, so both the device ratio and
        // the info-card ratio are tried.
        DisplayMetrics screenSize = ScreenUtils.getDisplayMetrics();
        double ratio = (double) screenSize.widthPixels / screenSize.heightPixels;
        return isAdReady(ad, ratio) || isAdReady(ad, getScreenRatio(AdIdKey.INFO_CARD));
    }

    /**
     * Uses the same md5 naming as downloadFile to locate the ad folder and each file.
     */
    private boolean isAdReady(AdBean ad, double ratio) {
        String folderName = AdManager.getInstance().md5Name(ad.getAdId());
        File targetDir = getAdDir(folderName);
        if (!targetDir.exists()) return false;

        List<AdBean.Resource> resources = ad.getResources();
        if (resources == null || resources.isEmpty()) return false;

        for (AdBean.Resource res : resources) {
            // The size picked here must match the one downloadAdResources picked for the same
            // ratio, or the files will not be found.
            AdBean.Resource.Sizes size = res.getClosestSize(ratio);
            String objectKey = size.getSrc();
            String fileName = md5Name(objectKey);
            File file = new File(targetDir, fileName);
            if (!file.exists()) {
                return false;
            }
            // A thumbnail is required on disk only when the chosen size names one.
            objectKey = size.getThumbnail();
            if (!TextUtils.isEmpty(objectKey)) {
                fileName = md5Name(objectKey);
                file = new File(targetDir, fileName);
                if (!file.exists()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 静默关闭，不抛出异常
     */
    public final void closeQuietly(Closeable closeable) {
        // Null is ignored and close failures are only printed.
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 静默关闭响应体
     */
    public final void closeBodyQuietly(ResponseBody body) {
        if (body == null) return;
        try {
            body.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭Response
     */
    public final void closeResponse(Response<ResponseBody> response) {
        // Both the normal body and the error body are closed because either may hold the
        // connection.
        if (response != null) {
            ResponseBody body = response.body();
            if (body != null) {
                closeBodyQuietly(body);
            }
            // errorBody 也需要关闭
            body = response.errorBody();
            if (body != null) {
                closeBodyQuietly(body);
            }
        }
    }

    /**
     * Committed synchronously so the flag is persisted before the caller shows the pop-up.
     */
    public void markFirstPopShown() {
        prefs.edit().putBoolean("isFirstPop", false).commit();
    }

    /**
     * Keeps data for the current config ids and the ads in their cached lists; unlisted folders or
     * files older than 30 days are removed, as are prefixed preference entries whose id is not
     * kept.
     */
    public void cleanExpiredAds(Map<String, AdConfig> adConfigMap) {

        // 清理配置
        try {
            // keep
            List<AdConfig> keepConfig = new ArrayList<>(adConfigMap.values());
            List<String> keepIds = new ArrayList<>();
            for (AdConfig adConfig : keepConfig) {
                // The keep list holds both config ids and, after the loop, the ids of every cached
                // ad under them.
                keepIds.add(adConfig.getAdId());
            }
            List<String> keepDirs = new ArrayList<>();
            List<String> keepKeys = new ArrayList<>();
            for (String adId : keepIds) {
                try {
                    // Ad lists are read before the new lists are saved, so the previous lists
                    // decide what is kept.
                    String jsonText = prefs.getString(adKeyPrefix + adId, null);
                    if (!TextUtils.isEmpty(jsonText)) {
                        List<AdBean> ads = GsonUtils.fromJson(jsonText, new TypeToken<List<AdBean>>() {
                        }.getType());
                        for (AdBean ad : ads) {
                            // folder
                            String folderName = AdManager.getInstance().md5Name(ad.getAdId());
                            keepDirs.add(folderName);
                            // SharedPreferences key
                            keepKeys.add(ad.getAdId());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            keepIds.addAll(keepKeys);

            LogUtils.debug("广告排除文件 " + keepIds);

            // 文件清理
            File dir = new File(cacheDir);
            if (dir.exists() && dir.isDirectory()) {
                // Only names not in keepDirs are candidates, so folders of current ads survive
                // whatever their age.
                File[] files = dir.listFiles(((dir1, name) -> !keepDirs.contains(name)));
                if (files != null) {
                    for (File f : files) {
                        // 30 days is 2,592,000,000 ms; downloadFile refreshes modification times
                        // so folders in use stay young.
                        if (System.currentTimeMillis() - f.lastModified() >= 30L * 24L * 60L * 60L * 1000L) { // 一个月没有修改
                            LogUtils.debug("广告删除文件 " + f.getAbsolutePath());
                            // Folders are deleted now, while plain files are scheduled with
                            // deleteOnExit.
                            if (f.isDirectory()) {
                                FileUtils.deleteDir(f);
                            } else {
                                f.deleteOnExit();
                            }
                        }
                    }
                }
            }
            // 清除过期的广告数据
            Map<String, ?> allEntries = prefs.getAll();
            for (String k : allEntries.keySet()) {
                if (k.startsWith(adShowKeyPrefix) || k.startsWith(AdManager.adKeyPrefix)) {
                    String id = k.replace(adShowKeyPrefix, "")
                            .replace(AdManager.adKeyPrefix, "");
                    // The id is the key with either prefix stripped; entries without a prefix,
                    // such as configs and first-show flags, are never touched.
                    if (keepIds.contains(id)) continue;
                    prefs.edit().remove(k).apply();
                }
            }
        } catch (Exception e) {
            LogUtils.errorWithThrowable("广告清理失败", e);
        }
    }

    // 下载指定广告的指定广告资源
    public void downloadAdResources(String adId, AdBean adBean, DownloadListener listener) {
        // Returns without calling the listener when the ad has no resources.
        List<AdBean.Resource> resources = adBean.getResources();
        if (resources == null || resources.isEmpty()) {
            return;
        }

        List<String> objectKeys = new ArrayList<>();
        // The ratio comes from the placement key, so info-card ads fetch their 16:9 sizes.
        double ratio = getInstance().getScreenRatio(adId);

        for (AdBean.Resource res : resources) {
            AdBean.Resource.Sizes sizes = res.getClosestSize(ratio);
            objectKeys.add(sizes.getSrc());
            String thumb = sizes.getThumbnail();
            if (!TextUtils.isEmpty(thumb)) {
                objectKeys.add(thumb);
            }
        }

        // The folder name equals md5Name of the ad id, which isAdReady and getAdFilePath rely on.
        String adFolderName = EncryptUtils.md5Hex(adBean.getAdId()).toLowerCase();
        downloadAll(adBean, objectKeys, adFolderName, listener);
    }


    /**
     * Emits the local path, or an empty string on failure; an already present file is returned at
     * once without a request.
     */
    public Observable<String> downloadFile(String objKey, String folderName) {
        LogUtils.debug("download  " + objKey);
        String fileName = md5Name(objKey);
        File targetDir = getAdDir(folderName);
        if (!targetDir.exists()) {
            targetDir.mkdirs();
        } else {
            // Touching the folder's modification time keeps cleanExpiredAds from aging it out.
            LogUtils.debug("download  " + objKey + " already exists. " + targetDir.setLastModified(System.currentTimeMillis()));
        }
        File targetFile = new File(targetDir, fileName);
        if (targetFile.exists()) {
            LogUtils.debug("download  " + objKey + " already exists. " + targetFile.setLastModified(System.currentTimeMillis()));
            return Observable.just(targetFile.getAbsolutePath());
        }

        // Under RxJava 2 a null result from downloadToFile becomes an error, so failures go
        // through three retries and end as an empty string instead of an error.
        return advertApi.downloadFile(objKey)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(r -> downloadToFile(fileName, targetDir, targetFile, objKey, r))
                .retry(3L)
                .doOnError(throwable -> throwable.printStackTrace())
                .onErrorReturnItem(""); // don't return null
    }

    /**
     * Starts one download per object key and reports once, after every download has emitted.
     */
    public void downloadAll(AdBean ad, @NonNull List<String> objectKeys, String folderName, DownloadListener listener) {
        Observable<String>[] observables = new Observable[objectKeys.size()];
        for (int i = 0; i < objectKeys.size(); i++) {
            observables[i] = downloadFile(objectKeys.get(i), folderName);
        }

        // zipArray collects one result from each source in key order, so results line up with
        // objectKeys.
        Observable.zipArray(
                r -> {
                    List<String> results = new ArrayList<>();
                    for (Object obj : r) {
                        results.add((String) obj);
                    }
                    return results;
                },
                false,
                Observable.bufferSize(),
                observables
        ).observeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(
                        results -> {
                            // 每个结果都是本地路径 或 空字符串
                            boolean allSuccess = !results.contains("") && !results.contains(null);
                            // Success requires every path to be non-empty; the listener is
                            // optional.
                            if (listener != null) {
                                listener.onComplete(ad, results, allSuccess);
                            }
                        },
                        throwable -> {
                            if (listener != null) {
                                // On an error the listener gets a null path list and false.
                                listener.onComplete(ad, null, false);
                            }
                        }
                );
    }
}
