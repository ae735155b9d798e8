/*
 * Static helpers that identify the phone's vendor and ROM. ROM checks read system properties by
 * running the getprop command and count any non-empty value as a match. Brand checks compare a
 * normalised Build.BRAND against fixed lowercase names. Some checks combine both, so ColorOS and
 * FuntouchOS are also reported on OPPO- and vivo-branded devices that lack the ROM property.
 * getBuildProperties reads build.prop directly as a second source of properties.
 */
package com.calneno.push.utils;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * ClassName: RomUtils
 * Description: rom信息工具类.
 */
public class RomUtils {

    private static final String TAG = "RomUtils";

    private static final String PROP_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private static final String PROP_MIUI_VERSION_NAME = "ro.miui.ui.version.name";

    private static final String PROP_FLYME_ICON = "persist.sys.use.flyme.icon";
    private static final String PROP_FLYME_PUBLISHED = "ro.flyme.published";
    private static final String PROP_MEIZU_SETUP_FLYME = "ro.meizu.setupwizard.flyme";

    private static final String PROP_EMUI_VERSION = "ro.build.version.emui";
    private static final String PROP_EMUI_API_LEVEL = "ro.build.hw_emui_api_level";

    private static final String PROP_VIVO_OS_VERSION = "ro.vivo.os.version";

    private static final String PROP_OPPO_ROM = "ro.build.version.opporom";

    private static final String PROP_DISPLAY_ID = "ro.build.display.id";

    private static final String BRAND_HUAWEI = "huawei";
    private static final String BRAND_HONOR = "honor";
    private static final String BRAND_XIAOMI = "xiaomi";
    private static final String BRAND_MEIZU = "meizu";
    private static final String BRAND_OPPO = "oppo";
    private static final String BRAND_VIVO = "vivo";

    /** 禁止初始化. */
    private RomUtils() {
        // Throwing, as well as being private, keeps even reflective calls from producing an
        // instance.
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * Returns only the first line of getprop's output, or null if the process cannot be started or
     * read. Callers test the result with TextUtils.isEmpty, so null and an empty line are treated
     * alike. Each call starts a new process, so isFlyme may run up to four of them.
     */
    public static String getSystemProperty(String key) {
        String value = null;
        BufferedReader reader = null;
        try {
            Process p = Runtime.getRuntime().exec("getprop " + key);
            reader = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            value = reader.readLine();
        } catch (IOException ex) {
            android.util.Log.e(TAG, "Unable to read sysprop " + key, ex);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    android.util.Log.e(TAG, "Exception while closing InputStream", e);
                }
            }
        }
        return value;
    }

    /**
     * 判断是否为EMUI（Huawei）.
     *
     * @return true is EMUI, otherwise false
     */
    public static boolean isEmui() {
        // Either property suffices; the second getprop runs only when the first value is empty.
        return !TextUtils.isEmpty(getSystemProperty(PROP_EMUI_VERSION)) ||
                !TextUtils.isEmpty(getSystemProperty(PROP_EMUI_API_LEVEL));
    }

    /**
     * 判断是否为Flyme ROM.
     *
     * @return true is Flyme, otherwise false
     */
    public static boolean isFlyme() {
        String displayId = getSystemProperty(PROP_DISPLAY_ID);
        // The display id is lowercased before the search, so any capitalisation of flyme matches;
        // the three property checks run only if this fails.
        boolean result = !TextUtils.isEmpty(displayId) && displayId.toLowerCase().contains("flyme");
        return result
                || !TextUtils.isEmpty(getSystemProperty(PROP_FLYME_ICON))
                || !TextUtils.isEmpty(getSystemProperty(PROP_FLYME_PUBLISHED))
                || !TextUtils.isEmpty(getSystemProperty(PROP_MEIZU_SETUP_FLYME));
    }

    /**
     * 判断是否为华为机型.
     *
     * @return true is Huawei, otherwise false
     */
    public static boolean isHuawei() {
        // Honor devices also count as Huawei here, and getBrand is recomputed for each comparison.
        return TextUtils.equals(getBrand(), BRAND_HUAWEI)
                || TextUtils.equals(getBrand(), BRAND_HONOR);
    }

    /**
     * 判断是否为小米ROM（MIUI）.
     *
     * @return true is MIUI, otherwise false
     */
    public static boolean isMiui() {
        return !TextUtils.isEmpty(getSystemProperty(PROP_MIUI_VERSION_CODE))
                || !TextUtils.isEmpty(getSystemProperty(PROP_MIUI_VERSION_NAME));
    }

    /**
     * 判断是否为魅族机型.
     *
     * @return true is Meizu, otherwise false
     */
    public static boolean isMeizu() {
        return TextUtils.equals(getBrand(), BRAND_MEIZU);
    }

    /**
     * 判断是否为欧珀机型.
     *
     * @return true is Oppo, otherwise false
     */
    public static boolean isOppo() {
        return TextUtils.equals(getBrand(), BRAND_OPPO);
    }

    /**
     * 判断是否为ColorOS（OPPO）.
     *
     * @return true is ColorOS, otherwise false
     */
    public static boolean isColorOs() {
        // Returns true for the OPPO brand even when the ROM property is absent.
        return !TextUtils.isEmpty(getSystemProperty(PROP_OPPO_ROM)) || isOppo();
    }

    /**
     * 判断是否为VIVO机型.
     *
     * @return true is Vivo, otherwise false
     */
    public static boolean isVivo() {
        return TextUtils.equals(getBrand(), BRAND_VIVO);
    }

    /**
     * 判断是否为FuntouchOS（ViVO）.
     *
     * @return true is FuntouchOS, otherwise false
     */
    public static boolean isFuntouch() {
        // Returns true for the vivo brand even when the OS version property is absent.
        return !TextUtils.isEmpty(getSystemProperty(PROP_VIVO_OS_VERSION)) || isVivo();
    }

    /**
     * 判断是否为小米机型.
     *
     * @return true is Xiaomi, otherwise false
     */
    public static boolean isXiaomi() {
        return TextUtils.equals(getBrand(), BRAND_XIAOMI);
    }

    /**
     * 获取 build.prop 配置文件.
     *
     * @return build.prop 中的属性，读取失败时为空
     */
    public static Properties getBuildProperties() {
        // Created before loading, so a read failure returns an empty Properties rather than null.
        Properties props = new Properties();
        try {
            props.load(new FileInputStream(new File(Environment.getRootDirectory(), "build.prop")));
        } catch (IOException e) {
            android.util.Log.e(TAG, "load [build.prop] failed", e);
        }
        return props;
    }

    private static String getBrand() {
        // Spaces are removed and letters lowercased, so a brand such as "Hua Wei" becomes "huawei"
        // and matches the constants.
        return Build.BRAND.replace(" ", "").toLowerCase();
    }
}
