/*
 * Holds action-name strings and builds the JSON payload handed to Flutter pages. The payload is a
 * wrapper object: its universalLink is the given route, and its nativeCommonProps child carries
 * app, device, account and locale details read from app singletons at call time.
 */
package io.flutter;

import com.google.gson.JsonObject;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.language.LanguageUtils;
import com.zentaFen.util.MUIDUtils;
import com.zentaFen.util.UmengUtils;
import com.calneno.common.notch.NotchHelper;
import com.calneno.common.util.AppUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.Utils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ConstantsKt {
    /**
     * Fixed action names that other code compares as plain strings, so the exact spelling of each
     * literal matters.
     */
    @NotNull
    public static final String getOpenUrlAction = "openURL";

    @NotNull
    public static final String getGetCookiesAction = "getCookies";

    @NotNull
    public static final String getPostNotificationAction = "postNotification";

    @NotNull
    public static final String getStartLoadAction = "startLoad";

    @NotNull
    public static final String getStopLoadAction = "stopLoad";

    @NotNull
    public static final String getPopPageAction = "popPage";

    @NotNull
    public static final String getShowToastAction = "showToast";

    @NotNull
    public static final String getShowNetworkFailAction = "showNetworkFail";

    /**
     * Builds a fresh object on every call, so the user id, action id and notch height reflect
     * state at that moment. A null route is stored by Gson as JSON null in both universalLink and
     * _route.
     */
    @NotNull
    public static final JsonObject buildNativeCommonProps(@Nullable String route) {
        JsonObject map = new JsonObject();
        map.addProperty("universalLink", route);
        JsonObject nativeCommonProps = new JsonObject();
        nativeCommonProps.addProperty("_source", "1");
        nativeCommonProps.addProperty("_ver", AppUtils.getAppVersionName());
        nativeCommonProps.addProperty("_muid", MUIDUtils.getMuid());
        nativeCommonProps.addProperty("_sys_type", "android");
        nativeCommonProps.addProperty("_sys_ver", android.os.Build.VERSION.RELEASE);
        nativeCommonProps.addProperty("_channel", UmengUtils.getChannel());
        nativeCommonProps.addProperty("user_id", ZZCApplication.getInstance().getAccount().getUserId());
        nativeCommonProps.addProperty("_ua", ZZCApplication.getInstance().getUserAgent());
        nativeCommonProps.addProperty("_language", LanguageUtils.getLanguage());
        nativeCommonProps.addProperty("_action_id", ZZCApplication.getInstance().getAccount().getUserActionId());
        // The notch height is read in pixels from the application context and converted to dp, so
        // the page receives a density-independent top inset.
        nativeCommonProps.addProperty("_safearea_top", SizeUtils.pxToDp(NotchHelper.getNotchHeight(Utils.getApp())));
        nativeCommonProps.addProperty("_safearea_bottom", 0);
        // The dev flag is sent as the string "true" or "false" rather than a JSON boolean, while
        // the safe-area values are numeric.
        nativeCommonProps.addProperty("_isDev", String.valueOf(com.zentaFen.util.AppUtils.isDevEnv()));
        nativeCommonProps.addProperty("_route", route);
        map.add("nativeCommonProps", nativeCommonProps);
        return map;
    }
}
