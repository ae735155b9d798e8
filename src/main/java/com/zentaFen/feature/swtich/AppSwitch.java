/*
 * Loads, holds and evaluates remote feature switches. JSON from a downloaded file in the app's
 * files directory, or from a bundled resource of the same name as fallback, is parsed by Gson into
 * an AppSwitch, which setLastUpdate installs as the application-wide instance and posts as a
 * sticky EventBus event. Static lookups go through getSwitch, which returns that instance or, if
 * none is installed, reads the file again without storing the result. isOpen resolves one switch
 * by id: it returns the stored state outright when it equals the default, and otherwise decides
 * between them through a MUID whitelist and per-item Android targeting rules. writeSwitchConfig
 * only persists text, so setSwitch or setLastUpdate must run before new values take effect in
 * memory.
 */
package com.zentaFen.feature.swtich;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.react.MainReactNativeHost;
import com.zentaFen.network.xapi.NetServerApi;
import com.zentaFen.util.FileUtils;
import com.zentaFen.util.MUIDUtils;
import com.zentaFen.util.UmengUtils;
import com.calneno.common.util.AppUtils;
import com.calneno.common.util.DateUtils;
import com.calneno.common.util.FileIOUtils;
import com.calneno.common.util.ResourceUtils;
import com.calneno.common.util.Utils;

import java.io.File;
import java.io.Serializable;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

@Keep
public class AppSwitch implements Serializable {

    /**
     * Transient, so Gson neither writes nor reads it: it is zero after parsing, and only
     * setLastUpdate gives it a value, which needUpdate compares with the clock.
     */
    private transient long lastUpdate;
    private String version;

    /**
     * 公共配置
     */
    @SerializedName(value = "flutter_common_configs")
    private JsonObject flutterCommonConfigs;


    /**
     * 开关项
     */
    @SerializedName(value = "switchs")
    private ArrayMap<String, SwitchConfig> switchConfigs;
    /**
     * RN热更新配置
     */
    private ReactConfig rn;

    public JsonObject getFlutterCommonConfigs() {
        return flutterCommonConfigs;
    }


    /**
     * Wildcard for the channels and deviceType lists: a list containing it matches any channel or
     * device.
     */
    private static final String SWITCH_All = "all";
    /**
     * Name of both the downloaded file under getFilesDir and the bundled resource that
     * readSwitchConfig falls back to.
     */
    private static final String FILE_NAME = "zzc_switch_json";
    // 2019-06-27 00:00:00
    private static final long FILE_ASSETS_TIME = 1561564800000L;
    /**
     * Switch ids used as keys into switchConfigs when calling isOpen, exists or getSwitchConfig.
     */
    public static final String SWITCH_ID_H5_CACHE = "20190409027";
    public static final String SWITCH_ID_RN_CAR_LIST = "20190605030";
    @Deprecated
    public static final String SWITCH_ID_SELF_DRIVING_CHAT = "20180912017";
    public static final String SWITCH_ID_FUN_TEST = "20180926019";
    @Deprecated
    public static final String SWITCH_ID_SELF_DRIVING_QA = "20181030022";
    public static final String SWITCH_ID_CIRCLE_PUBLISHER = "20200402041";

    public static final String SWITCH_ID_JPUSH = "20210720001";
    public static final String SWITCH_ID_UNIONPAY = "20180601002";
    public static final String SWITCH_ID_GRAY_SCALE = "20221201001";

    /**
     * Open upper bound: as the end of an app version or SDK range it matches anything from start
     * upward, and as the end of a MUID range it means 100.
     */
    private static final String SWITCH_MAX = "xxx";

    /**
     * 是否含有某个开关配置
     */
    public static boolean exists(String switchId) {
        return getSwitchConfig(switchId) != null;
    }

    /**
     * Null when there is no installed instance and neither the file nor the bundled resource
     * yields a config; may read disk when nothing is installed.
     */
    @Nullable
    public static ReactConfig getReactConfig() {
        AppSwitch appSwitch = AppSwitch.getSwitch(false);
        if (appSwitch == null) {
            return null;
        }
        return appSwitch.rn;
    }

    /**
     * With isCache true, only the installed instance is returned, possibly null, with no disk
     * access. With false and nothing installed, the file or bundled resource is parsed on every
     * call, because the result is not stored; only setLastUpdate installs an instance.
     */
    public static AppSwitch getSwitch(boolean isCache) {
        AppSwitch appSwitch = ZZCApplication.getInstance().appSwitch;
        if (appSwitch == null && !isCache) {
            return readSwitchConfig(getSwitchConfigFile(Utils.getContext()));
        }
        return appSwitch;
    }

    /**
     * Null when no config is available, when it has no switch map or the map is empty, or when
     * switchId is not a key.
     */
    public static SwitchConfig getSwitchConfig(String switchId) {
        AppSwitch appSwitch = getSwitch(false);
        SwitchConfig config = null;
        if (appSwitch == null || appSwitch.getSwitchConfigs() == null || appSwitch.getSwitchConfigs().isEmpty()) {
            return config;
        }
        config = appSwitch.getSwitchConfigs().get(switchId);
        return config;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public ArrayMap<String, SwitchConfig> getSwitchConfigs() {
        return switchConfigs;
    }

    public String getVersion() {
        return version;
    }


    /**
     * Besides storing the timestamp, installs this object as the application-wide instance and
     * replaces the sticky AppSwitch event, so subscribers that register later still receive the
     * newest config.
     */
    public void setLastUpdate(long lastUpdate) {
        ZZCApplication.getInstance().appSwitch = this;
        this.lastUpdate = lastUpdate;
        EventBus.getDefault().removeStickyEvent(AppSwitch.class);
        EventBus.getDefault().postSticky(this);
    }


    public static File getSwitchConfigFile(Context context) {
        return new File(context.getFilesDir(), AppSwitch.FILE_NAME);
    }

    /**
     * True when the running app version falls inside any range that has both ends set; a null or
     * empty list never hits, so each config item must name app versions. Versions are compared
     * component by component up to the first difference, and that component decides. Example: app
     * 7.2.5 with range 7.1 to 7.3.0 stops at index 1 on start (2 >= 1) and at index 1 on end (2 <=
     * 3), so it hits. Ranges that fail to parse are logged and skipped.
     */
    private static boolean hitAppVersions(List<ConfigRange> appVersions) {
        if (appVersions == null || appVersions.isEmpty()) {// 每个配置项必须命中该，否则则算作该项不符合条件
            return false;
        }

        for (int i = 0; i < appVersions.size(); i++) {
            ConfigRange range = appVersions.get(i);
            String start = range.start;
            String end = range.end;
            if (TextUtils.isEmpty(start) || TextUtils.isEmpty(end)) {
                continue;
            }
            try {
                String[] appVers = AppUtils.getAppVersionName().split("\\.");
                int[] appVersSpe = new int[appVers.length];
                for (int j = 0; j < appVers.length; j++) {
                    appVersSpe[j] = Integer.parseInt(appVers[j]);
                }

                String[] startArr = start.split("\\.");
                int[] startNums = new int[startArr.length];
                int k = 0;
                for (; k < startArr.length; k++) {
                    startNums[k] = Integer.parseInt(startArr[k]);
                    if (appVersSpe[k] != startNums[k]) {
                        break;
                    }
                }
                // When every start component equals the app's, k runs past the end; clamping it
                // back to the last index turns the check into equality, e.g. start 7.2 against
                // 7.2.5 compares 2 >= 2.
                if (k >= startArr.length) {
                    k = startArr.length - 1;
                }
                if (appVersSpe[k] >= startNums[k]) {
                    if (SWITCH_MAX.equalsIgnoreCase(end)) {
                        return true;
                    } else {
                        String[] endArr = end.split("\\.");
                        int[] endNums = new int[endArr.length];
                        int m = 0;
                        for (; m < endArr.length; m++) {
                            endNums[m] = Integer.parseInt(endArr[m]);
                            if (appVersSpe[m] != endNums[m]) {
                                break;
                            }
                        }
                        if (m >= endArr.length) {
                            m = endArr.length - 1;
                        }
                        if (appVersSpe[m] <= endNums[m]) {
                            return true;
                        }
                    }
                }
            } catch (Exception numberFormatException) {
                numberFormatException.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Hits when the list holds the build's Umeng channel or the all wildcard; an empty list never
     * hits.
     */
    private static boolean hitChannels(List<String> channels) {
        if (channels == null || channels.isEmpty()) {
            return false;
        }
        return channels.contains(UmengUtils.getChannel()) || channels.contains(SWITCH_All);
    }

    /**
     * Compares each entry case-insensitively against eight Build fields, so one entry can name a
     * brand, model, board and so on; all matches any device, and blank entries are ignored.
     */
    private static boolean hitDevices(List<String> deviceTypes) {
        if (deviceTypes == null || deviceTypes.isEmpty()) {
            return false;
        }

        if (deviceTypes.contains(SWITCH_All)) {
            return true;
        }

        for (int i = 0; i < deviceTypes.size(); i++) {
            String deviceType = deviceTypes.get(i);
            if (TextUtils.isEmpty(deviceType)) {
                continue;
            }
            if (Build.BRAND.equalsIgnoreCase(deviceType)
                    || Build.PRODUCT.equalsIgnoreCase(deviceType)
                    || Build.DEVICE.equalsIgnoreCase(deviceType)
                    || Build.ID.equalsIgnoreCase(deviceType)
                    || Build.DISPLAY.equalsIgnoreCase(deviceType)
                    || Build.MODEL.equalsIgnoreCase(deviceType)
                    || Build.MANUFACTURER.equalsIgnoreCase(deviceType)
                    || Build.BOARD.equalsIgnoreCase(deviceType)
            ) {
                return true;
            }
        }

        return false;
    }

    /**
     * 基于设备号的灰度测试
     *
     * @param configRange {
     *                    "start": 0,
     *                    "end": 60
     *                    }
     */
    private static boolean hitMuidMod(ConfigRange configRange) {
        // Unlike the other checks, a missing range places no restriction and hits.
        if (configRange == null) {
            return true;
        }
        int start;
        int end;
        try {
            // A blank start means 0 and a blank or xxx end means 100; a non-numeric bound makes
            // the item miss.
            start = TextUtils.isEmpty(configRange.start) ? 0 : Integer.parseInt(configRange.start);
            end = (TextUtils.isEmpty(configRange.end) || SWITCH_MAX.equalsIgnoreCase(configRange.end))
                    ? 100 : Integer.parseInt(configRange.end);
        } catch (NumberFormatException e) {
            return false;
        }
        // Buckets the device by the absolute MUID hash modulo 100 against a half-open range, so
        // start 0 and end 60 hits buckets 0 to 59; a hash of 123456 gives bucket 56.
        int mod = Math.abs(MUIDUtils.getMuid().hashCode()) % 100;
        if (mod >= start && mod < end) {
            return true;
        }
        return false;
    }

    /**
     * Hits when SDK_INT lies in any range, inclusive at both ends; xxx as end means no upper
     * limit, and ranges with a blank or non-numeric bound are skipped. Example: start 21 and end
     * 28 hits on SDK 26 but not on 29.
     */
    private static boolean hitSysVersions(List<ConfigRange> sysVersions) {
        if (sysVersions == null || sysVersions.isEmpty()) {
            return false;
        }
        for (int i = 0; i < sysVersions.size(); i++) {
            ConfigRange range = sysVersions.get(i);
            String start = range.start;
            String end = range.end;
            if (TextUtils.isEmpty(start) || TextUtils.isEmpty(end)) {
                continue;
            }
            int startSdk;
            int endSdk;
            try {
                startSdk = Integer.parseInt(start);
                endSdk = SWITCH_MAX.equalsIgnoreCase(end) ? Integer.MAX_VALUE : Integer.parseInt(end);
            } catch (Exception e) {
                continue;
            }
            int sdkVersion = Build.VERSION.SDK_INT;
            if (sdkVersion >= startSdk && sdkVersion <= endSdk) {
                return true;
            }
        }
        return false;
    }

    /**
     * Treats a switch id with no config as open.
     */
    public static boolean isOpen(String switchId) {
        return isOpen(switchId, true);
    }

    /**
     * 配置项 hit策略配置
     *
     * @param switchId 配置项
     * @param previous 获取不到配置
     */
    public static boolean isOpen(String switchId, boolean previous) {
        SwitchConfig config = getSwitchConfig(switchId);
        if (config == null) {
            return previous;
        }
        // 1 means on; any other value means off.
        boolean defState = config.switchDefStatus == 1;
        boolean valueGet = config.switchStatus == 1;
        // When default and state agree, targeting cannot change the outcome, so it is skipped.
        if (defState == valueGet) {
            return defState; // 默认值与结果值一致的情况下不做额外计算
        }
        // A whitelisted MUID receives the switched state regardless of the targeting rules.
        if (config.whitelist != null && !config.whitelist.isEmpty()
                && config.whitelist.contains(MUIDUtils.getMuid())) {
            return valueGet;
        }

        // Any missing level on the path apps.zzc.platforms.Android.configs leaves the default in
        // force.
        SwitchConfig.Apps apps = config.apps;
        if (apps == null) {
            return defState;
        }
        SwitchConfig.ZZC zzc = apps.zzc;
        if (zzc == null) {
            return defState;
        }
        SwitchConfig.Platforms platforms = zzc.platforms;
        if (platforms == null) {
            return defState;
        }
        SwitchConfig.Android android = platforms.Android;
        if (android == null) {
            return defState;
        }
        List<ConfigItem> configs = android.configs;
        if (configs == null || configs.isEmpty()) {
            return defState;
        }
        // Items are alternatives: the first one whose five checks all pass yields the switched
        // state. Because empty lists fail, an item must set sysVersions, appVersions, channels and
        // deviceType to ever hit.
        for (int i = 0; i < configs.size(); i++) {
            ConfigItem item = configs.get(i);
            if (!hitSysVersions(item.sysVersions)
                    || !hitAppVersions(item.appVersions)
                    || !hitChannels(item.channels)
                    || !hitDevices(item.deviceType)
                    || !hitMuidMod(item.muidModRange)) {
                continue;
            }
            return valueGet;
        }
        return defState;
    }

    /**
     * True when no instance is installed or the last install was more than 60 000 ms ago.
     */
    public static boolean needUpdate() {
        return ZZCApplication.getInstance().appSwitch == null
                || DateUtils.getNowMillis() - ZZCApplication.getInstance().appSwitch.getLastUpdate() > 60 * 1000;
    }

    /**
     * Accepts either the bare config object or one wrapped in a data field; an empty string,
     * malformed JSON or a non-object data value gives null.
     */
    private static AppSwitch parseSwitchConfig(String json) {
        AppSwitch config = null;
        if (TextUtils.isEmpty(json)) {
            return config;
        }
        try {
            JsonObject jsonObject = JsonParser.parseString(json).getAsJsonObject();
            if (jsonObject.has("data")) {
                JsonObject data = jsonObject.getAsJsonObject("data");
                if (data != null) {
                    jsonObject = data;
                }
            }
            config = new Gson().fromJson(jsonObject, AppSwitch.class);
        } catch (Exception e) {
            // 解析失败返回 null
        }
        return config;
    }

    /**
     * 设置app开关
     *
     * @param switchFile 开关配置文件
     * @param isForce    是否强制刷新
     */
    public static void setSwitch(File switchFile, boolean isForce) {
        // Precedence groups this as a null file, or an instance already installed and no force; so
        // without isForce an existing instance is kept.
        if (switchFile == null || getSwitch(true) != null && !isForce) {
            return;
        }

        AppSwitch appSwitch = null;
        appSwitch = readSwitchConfig(switchFile);
        if (appSwitch == null) {
            return;
        }
        // The new config is installed and published before the React Native host's blacklist
        // rollback is called.
        appSwitch.setLastUpdate(DateUtils.getNowMillis());
        MainReactNativeHost.rollbackBlacklistedPackages();
    }

    public static void update() {
        // No download is requested while the edit mode that EditAppSwitchActivity requires for
        // saving is on.
        if (com.zentaFen.util.AppUtils.isAppSwitchEditable()) {
            return;
        }
        NetServerApi.getInstance().downloadSwitchConfig();
    }


    /**
     * 写入开关配置文件
     */
    public static boolean writeSwitchConfig(String content) {
        // Writes the raw text to the switch file and reports success, with an exception counting
        // as failure. Memory is not updated, so callers install the parsed result separately.
        boolean writeSuccessFully;
        try {
            writeSuccessFully = FileIOUtils.writeString(
                    getSwitchConfigFile(Utils.getContext()), content);
        } catch (Exception e) {
            writeSuccessFully = false;
        }
        return writeSuccessFully;
    }

    /**
     * 读出开关项
     */
    @Nullable
    private static AppSwitch readSwitchConfig(@NonNull File switchFile) {
        AppSwitch switchResult = null;
        // A file last modified no later than FILE_ASSETS_TIME, or one that fails to parse, is
        // ignored and the bundled resource is parsed instead; the result is null only if both
        // fail.
        if (switchFile.exists() && switchFile.lastModified() > FILE_ASSETS_TIME) {
            String content = FileUtils.readFileToString(switchFile, "utf-8");
            switchResult = parseSwitchConfig(content);
        }
        if (switchResult == null) {
            switchResult = parseSwitchConfig(ResourceUtils.readResourceString(FILE_NAME));
        }

        return switchResult;
    }
}
