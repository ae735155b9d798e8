/*
 * Process-wide configuration and host bridge for the short-video module. A host fills a
 * VideoSDK.Builder and calls apply, which copies only the values that were set into the singleton
 * through private setters; the rest of the module reads them through getters. A ShortVideoCallBack
 * set with setCallBack supplies the user id, login, interception, event reporting, sharing and URL
 * resolution. Each bridge method falls back to a default when no callback is set. The class also
 * keeps a cached count of upload records.
 */
package com.calneno.shortvideo.base;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.DrawableRes;

import com.calneno.shortvideo.imageloader.BaseImageLoaderProvider;
import com.calneno.shortvideo.imageloader.ImageLoaderUtil;
import com.calneno.shortvideo.sql.SqlHelper;
import com.calneno.shortvideo.sql.Tables;
import com.calneno.shortvideo.utils.WK;

public class VideoSDK {

    /**
     * Defaults stay in effect until apply overrides them: TRAVEL, a 5000 ms record timeout, upload
     * enabled, and empty or zero for the rest.
     */
    public AppSource appSource = AppSource.TRAVEL;

    public boolean debug = false;

    public String appId = "";
    public String appName = "";
    public String videoDir = "";

    /**
     * Cached count, reloaded from the database only by refreshUploadCount(true) and otherwise
     * changed by changeUploadCount.
     */
    public int uploadCount = 0;

    public String cacheDir = "";
    public String baseUrl = "";
    public String defaultUserId = "";
    public int iconResId = 0;

    public int maxDuration = 0;
    public int recordTimeoutMs = 5000;
    public int themeColor = 0;

    public boolean enableUpload = true;

    public ShortVideoCallBack callBack;

    /**
     * getSource returns the tag string, for example TRAVEL gives "dralabex_travel".
     */
    public enum AppSource {
        ZZC("zzc"),
        TRAVEL("dralabex_travel");

        private String source;

        AppSource(String source) {
            this.source = source;
        }

        public String getSource() {
            return source;
        }
    }

    /**
     * Each method has one caller here: onResolve from resolveUrl, getUserId from the user id
     * getters and isLoggedIn, onLogin from login, onIntercept from handleUserAction, onVideoEvent
     * from reportEvent, and onDispatch from share.
     */
    public interface ShortVideoCallBack {
        String onResolve(String service);

        String getUserId();

        void onLogin(Activity activity);

        boolean onIntercept(Activity activity, boolean login);

        void onVideoEvent(int module, int action, boolean success);

        void onDispatch(Context context, String title, String text, String url, String thumb);
    }

    /**
     * Fields start at Java defaults except enableUpload, which is true. recordTimeoutMs therefore
     * starts at 0, and apply then keeps the SDK's 5000 ms.
     */
    public static class Builder {

        public String appId;
        public String defaultUserId;
        public String cacheDir;
        public String videoDir;
        public String appName;
        public String baseUrl;
        public boolean debug;
        public boolean enableUpload = true;

        public int iconResId;
        public int maxDuration;
        public int recordTimeoutMs;
        public int themeColor;

        public AppSource appSource;

        public Builder setAppId(String appId) {

            this.appId = appId;
            return this;
        }

        public Builder setCacheDir(String cacheDir) {

            this.cacheDir = cacheDir;
            return this;
        }

        public Builder setAppSource(AppSource appSource) {

            this.appSource = appSource;
            return this;
        }

        public Builder setVideoDir(String videoDir) {

            this.videoDir = videoDir;
            return this;
        }

        public Builder setIconResId(@DrawableRes int iconResId) {

            this.iconResId = iconResId;
            return this;
        }

        public Builder setBaseUrl(String baseUrl) {

            this.baseUrl = baseUrl;
            return this;
        }

        /**
         * Only non-empty strings, a non-null source and non-zero ints overwrite the singleton, so
         * the builder cannot reset a value to empty or zero. debug and enableUpload are always
         * written. Example: a builder with only setAppId("a") sets appId, writes debug false and
         * enableUpload true, and leaves videoDir unchanged.
         */
        public void apply() {

            VideoSDK sdk = VideoSDK.getInstance();

            if (appSource != null) {
                sdk.setAppSource(appSource);
            }
            if (!WK.isTextEmpty(appId)) {
                sdk.setAppId(appId);
            }
            if (!WK.isTextEmpty(videoDir)) {
                sdk.setVideoDir(videoDir);
            }
            if (!WK.isTextEmpty(defaultUserId)) {
                sdk.setDefaultUserId(defaultUserId);
            }

            if (!WK.isTextEmpty(appName)) {
                sdk.setAppName(appName);
            }

            sdk.setDebug(debug);

            if (!WK.isTextEmpty(baseUrl)) {
                sdk.setBaseUrl(baseUrl);
            }

            if (!WK.isTextEmpty(cacheDir)) {
                sdk.setCacheDir(cacheDir);
            }

            if (iconResId != 0) {
                sdk.setIconResId(iconResId);
            }

            if (themeColor != 0) {
                sdk.setThemeColor(themeColor);
            }

            if (maxDuration != 0) {
                sdk.setMaxDuration(maxDuration);
            }

            // This one needs a positive value, while maxDuration only needs a non-zero one.
            // Example: setRecordTimeoutMs(-1) keeps 5000, but setMaxDuration(-1) stores -1.
            if (recordTimeoutMs > 0) {
                sdk.setRecordTimeoutMs(recordTimeoutMs);
            }

            sdk.setEnableUpload(enableUpload);
        }

        public Builder setDebug(boolean debug) {

            this.debug = debug;
            return this;
        }

        public Builder setDefaultUserId(String defaultUserId) {

            this.defaultUserId = defaultUserId;
            return this;
        }

        public Builder setMaxDuration(int maxDuration) {
            this.maxDuration = maxDuration;
            return this;
        }

        public Builder setThemeColor(@DrawableRes int themeColor) {
            this.themeColor = themeColor;
            return this;
        }

        public Builder setEnableUpload(boolean enableUpload) {
            this.enableUpload = enableUpload;
            return this;
        }

        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder setRecordTimeoutMs(int recordTimeoutMs) {
            this.recordTimeoutMs = recordTimeoutMs;
            return this;
        }
    }

    public String getAppName() {
        return appName;
    }

    private void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * With refresh false it returns the cached value. With refresh true it counts UploadRecord
     * rows through SqlHelper using BaseApp.application, so BaseApp.init must have stored the
     * application first.
     */
    public int refreshUploadCount(boolean refresh) {
        if (refresh) {
            uploadCount = SqlHelper.countForUserByContext(BaseApp.application, Tables.UploadRecord.class);
        }
        return uploadCount;
    }

    public boolean isEnableUpload() {
        return enableUpload;
    }

    private void setEnableUpload(boolean enableUpload) {
        this.enableUpload = enableUpload;
    }

    public int getRecordTimeoutMs() {
        return recordTimeoutMs;
    }

    private void setRecordTimeoutMs(int recordTimeoutMs) {
        this.recordTimeoutMs = recordTimeoutMs;
    }

    public int getMaxDuration() {
        return maxDuration;
    }

    private void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    public int getThemeColor() {
        return themeColor;
    }

    private void setThemeColor(int themeColor) {
        this.themeColor = themeColor;
    }

    public static VideoSDK instance;

    /**
     * Lazily created singleton, guarded by a lock on VideoSDK.class.
     */
    public static VideoSDK getInstance() {
        if (instance == null) {
            synchronized (VideoSDK.class) {
                if (instance == null) {
                    instance = new VideoSDK();
                }
            }
        }
        return instance;
    }

    private void setAppSource(AppSource appSource) {
        this.appSource = appSource;
    }

    public String getVideoDir() {
        return videoDir;
    }

    private void setVideoDir(String videoDir) {
        this.videoDir = videoDir;
    }

    /**
     * Returns the host's user id when it is non-empty, otherwise defaultUserId. Example: with no
     * callback the result is defaultUserId.
     */
    public String getUserIdOrDefault() {
        String userId = this.callBack == null ? "" : this.callBack.getUserId();
        return WK.isTextEmpty(userId) ? this.defaultUserId : userId;
    }

    /**
     * True only when a callback is set and it returns a non-empty id.
     */
    public boolean isLoggedIn() {
        String userId = this.callBack == null ? "" : this.callBack.getUserId();
        return !WK.isTextEmpty(userId);
    }

    public void login(Activity activity) {
        if (this.callBack != null) {
            this.callBack.onLogin(activity);
        }
    }

    public void reportEvent(int event, int status) {
        reportEvent(event, status, false);
    }

    public void reportEvent(int event, int status, boolean success) {
        if (callBack != null) {
            callBack.onVideoEvent(event, status, success);
        }
    }

    /**
     * Returns the host's answer, or false when no callback is set.
     */
    public boolean handleUserAction(Activity activity, boolean login) {
        if (callBack != null) {
            return callBack.onIntercept(activity, login);
        }
        return false;
    }

    public void share(Context context, String title, String text, String url, String thumb) {
        if (callBack != null) {
            callBack.onDispatch(context, title, text, url, thumb);
        }
    }

    public String getAppId() {
        return appId;
    }

    private void setAppId(String appId) {
        this.appId = appId;
    }

    public String getCacheDir() {
        return cacheDir;
    }

    private void setCacheDir(String cacheDir) {
        this.cacheDir = cacheDir;
    }

    public String getDefaultUserId() {
        return defaultUserId;
    }

    private void setDefaultUserId(String defaultUserId) {
        this.defaultUserId = defaultUserId;
    }

    public int getIconResId() {
        return iconResId;
    }

    private void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    /**
     * apply never writes null, so this gives the default's tag, "dralabex_travel", unless a host
     * chose another source.
     */
    public String getAppSourceName() {
        return appSource.getSource();
    }

    public boolean isDebug() {
        return debug;
    }

    private void setDebug(boolean debug) {
        this.debug = debug;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    private void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * A decrease stops at zero, so decreasing from 0 leaves 0; an increase has no upper bound.
     */
    public void changeUploadCount(boolean increase) {
        if (increase) {
            uploadCount += 1;
        } else {
            if (uploadCount > 0) {
                uploadCount -= 1;
            }
        }
    }

    /**
     * Returns an empty string rather than defaultUserId when the host has no id.
     */
    public String getUserIdOrEmpty() {
        String userId = this.callBack == null ? "" : this.callBack.getUserId();
        return WK.isTextEmpty(userId) ? "" : userId;
    }

    public void setCallBack(ShortVideoCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * A null provider is ignored, which keeps the current loader.
     */
    public void setImageLoaderProvider(BaseImageLoaderProvider provider) {
        if (provider != null) {
            ImageLoaderUtil.getInstance().setLoaderProvider(provider);
        }
    }

    /**
     * Returns an empty string when no callback is set.
     */
    public String resolveUrl(String service) {
        if (this.callBack != null) {
            return this.callBack.onResolve(service);
        }
        return "";
    }
}
