/*
 * Reads page-behaviour flags from URLs and carries out a few URL and navigation actions for the
 * web container. Most flag checks take the raw value of one query parameter, named by
 * CordovaEx.getInstance().getAppArgKey(), through getQueryParameter, which also looks inside the
 * fragment. The top-bar and loading-style methods instead walk the token list from
 * AppArgParser.parse and fall back to a hideTopBar=true query or fragment parameter. The other
 * static methods compare URLs, open them in external apps or start the web view activity, and
 * share no state.
 */
package org.apache.cordova.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.net.URLDecoder;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.cordova.LOG;
import org.apache.cordova.browser.ui.LoadingBackStyle;
import org.apache.cordova.browser.ui.TopbarCombination;
import org.apache.cordova.ex.CordovaEx;

public class AppUrlUtils {

    public final static String TAG = "AppUrlUtils";

    public final static String ZZC_APP_ARG = "ZZCAppArg";

    /**
     * The flag methods that follow share one pattern. The whole raw argument value is lower-cased
     * and searched for a substring, so a flag matches wherever it sits in the value and whatever
     * surrounds it. A missing or empty parameter gives false.
     */
    public static boolean hasJsloadingIcon(@NonNull String src) {
        String value = getZZCAppArg(src);
        return !TextUtils.isEmpty(value) && value.toLowerCase().contains("jsloadingicon");
    }

    public static boolean backToPreviousPageIgnoreHistory(@NonNull String src) {
        String value = getZZCAppArg(src);
        return !TextUtils.isEmpty(value) && value.toLowerCase().contains("backtopreviouspage");
    }

    /**
     * Unlike the substring checks, this needs one parsed token that equals topbar_hidden, ignoring
     * case.
     */
    public static boolean shouldTransparentTopBar(@NonNull String src) {
        for (String arg : getAppArgs(src)) {
            if ("topbar_hidden".equals(arg.toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    public static boolean shouldHideMoreBtn(@NonNull String src) {
        String value = getZZCAppArg(src);
        return !TextUtils.isEmpty(value) && value.toLowerCase().contains("nogohomebtn");
    }

    public static boolean shouldHideBackBtn(@NonNull String src) {
        String value = getZZCAppArg(src);
        return !TextUtils.isEmpty(value) && value.toLowerCase().contains("nogobackbtn");
    }

    /**
     * Returns the raw browser_open value, which is null when the parameter is absent. Any
     * exception becomes an empty string.
     */
    public static String getOpenByBrowserArg(@NonNull String src) {
        try {
            return getQueryParameter(src, "browser_open");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * True when the query or fragment query holds browser_open exactly equal to 1, or when the app
     * argument value contains browser_open. Any exception gives false.
     */
    public static boolean shouldOpenByBrowser(@NonNull String src) {
        try {
            if ("1".equals(AppUrlUtils.getQueryParameter(src, "browser_open"))) {
                return true;
            }

            final String value = AppUrlUtils.getZZCAppArg(src);
            return !TextUtils.isEmpty(value) && value.toLowerCase().contains("browser_open");
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean webViewStartTopbar(@NonNull String src) {
        String value = getZZCAppArg(src);
        return !TextUtils.isEmpty(value) && value.toLowerCase().contains("webviewstart_topbar");
    }

    public static boolean webViewStartStatusbar(@NonNull String src) {
        String value = getZZCAppArg(src);
        return !TextUtils.isEmpty(value) && value.toLowerCase().contains("webviewstart_statusbar");
    }

    public static boolean webViewStartZero(@NonNull String src) {
        String value = getZZCAppArg(src);
        return !TextUtils.isEmpty(value) && value.toLowerCase().contains("webviewstart_zero");
    }

    public static boolean shouldLoginInFirst(@NonNull String src) {
        String value = getZZCAppArg(src);
        return !TextUtils.isEmpty(value) && value.toLowerCase().contains("au_user");
    }

    public static boolean shouldOnSelfPage(@NonNull String src) {
        String value = getZZCAppArg(src);
        return !TextUtils.isEmpty(value) && value.toLowerCase().contains("selfopenpage");
    }

    public static boolean shouldOnWholeSelfPage(@NonNull String src) {
        String value = getZZCAppArg(src);
        return !TextUtils.isEmpty(value) && value.toLowerCase().contains("wholepageselfopen");
    }

    public static boolean shouldOpenNewPage(@NonNull String src) {
        String value = getZZCAppArg(src);
        return !TextUtils.isEmpty(value) && value.toLowerCase().contains("appopenpage");
    }

    public static boolean shouldRefreshPreviousPage(@NonNull String src) {
        String value = getZZCAppArg(src);
        return !TextUtils.isEmpty(value) && value.toLowerCase().contains("refreshpreviouspage");
    }

    public static boolean shouldRefreshOnResume(@NonNull String src) {
        String value = getZZCAppArg(src);
        return !TextUtils.isEmpty(value) && value.toLowerCase().contains("pageappearrefresh");
    }

    public static boolean multiplePage(String src) {
        String value = getZZCAppArg(src);
        return !TextUtils.isEmpty(value) && value.toLowerCase().contains("multiplepage");
    }

    public static boolean noHistory(@NonNull String src) {
        String value = getZZCAppArg(src);
        return !TextUtils.isEmpty(value) && value.toLowerCase().contains("nohistory");
    }

    public static boolean shouldRemovePreviousPage(@NonNull String src) {
        String value = getZZCAppArg(src);
        return !TextUtils.isEmpty(value) && value.toLowerCase().contains("removepreviouspage");
    }

    public static boolean isOneClickClose(@NonNull String src) {
        String value = getZZCAppArg(src);
        return !TextUtils.isEmpty(value) && value.toLowerCase().contains("one_click_close");
    }

    /**
     * Returns the decoded value of the app argument parameter. It is null when the parameter is
     * absent or parsing fails, and empty when the parameter is present with no value.
     */
    public static String getZZCAppArg(@NonNull String src) {
        return getQueryParameter(src, getZZCAppArgKey());
    }

    public static String getZZCAppArgKey() {
        return getAppArgKey();
    }

    public static String getAppArgKey() {
        return CordovaEx.getInstance().getAppArgKey();
    }

    /**
     * The token list comes from AppArgParser.parse for the same parameter name. Callers below
     * lower-case each token with Locale.ROOT before comparing.
     */
    public static List<String> getAppArgs(String src) {
        return AppArgParser.parse(src, getAppArgKey());
    }

    public static TopbarCombination topbarCombination(@NonNull String src) {
        TopbarCombination topbarCombination = new TopbarCombination();

        boolean hideTopBar = false;
        List<String> args = getAppArgs(src);
        String topbar = null, webviewStart = null;
        for (String arg : args) {
            String lowerCaseArg = arg.toLowerCase(Locale.ROOT);
            // Only the first topbar_ token and the first webviewstart_ token count, and later ones
            // are ignored. hidetopbar may appear anywhere.
            if (topbar == null && lowerCaseArg.startsWith("topbar_")) {
                topbar = lowerCaseArg;
            }
            if ("hidetopbar".equals(lowerCaseArg)) {
                hideTopBar = true;
            }
            if (webviewStart == null && lowerCaseArg.startsWith("webviewstart_")) {
                webviewStart = lowerCaseArg;
            }
        }

        // Without a topbar_ token, the result keeps TopbarCombination's own defaults. The
        // exception is when hidetopbar or a hideTopBar=true parameter is present, which gives
        // visibility 1 and webViewStart 1.
        if (TextUtils.isEmpty(topbar)) {
            if (hideTopBar || isHideTopBarQueryEnabled(src)) {
                topbarCombination.visibility = 1;
                topbarCombination.webViewStart = 1;
            }

            return topbarCombination;
        }
            
        // Each case below returns early when there is no webviewstart_ token, so the second switch
        // only runs with webviewStart non-null. A switch on a null String would throw
        // NullPointerException.
        final boolean hasWebViewStart = !TextUtils.isEmpty(webviewStart);
        switch (topbar) {
            case "topbar_remove":
                topbarCombination.visibility = 1;
                if (!hasWebViewStart) {
                    topbarCombination.webViewStart = 0;
                    return topbarCombination;
                }
                break;
            case "topbar_hidden":
                topbarCombination.visibility = 2;
                if (!hasWebViewStart) {
                    topbarCombination.webViewStart = 0;
                    return topbarCombination;
                }
                break;
            // Any other topbar_ token lands here. For example, topbar_show gives visibility 0 and,
            // with no start token, webViewStart 2.
            default:
                topbarCombination.visibility = 0;
                if (!hasWebViewStart) {
                    topbarCombination.webViewStart = 2;
                    return topbarCombination;
                }
                break;
        }
        // Example: topbar_hidden with webviewstart_statusbar gives visibility 2 and webViewStart
        // 1. An unmatched start token such as webviewstart_topbar falls to default, which gives 2
        // when visibility is 0 and 0 otherwise.
        switch (webviewStart) {
            case "webviewstart_zero":
                topbarCombination.webViewStart = 0;
                break;
            case "webviewstart_statusbar":
                topbarCombination.webViewStart = 1;
                break;
            default:
                if (topbarCombination.visibility == 0) {
                    topbarCombination.webViewStart = 2;
                } else {
                    topbarCombination.webViewStart = 0;
                }
                break;
        }
        return topbarCombination;
    }

    /**
     * This is narrower than isHideOrRemoveTopbar, because topbar_hidden alone does not count here.
     * Exceptions give false.
     */
    public static boolean shouldHideTopBar(@NonNull String src) {
        try {
            List<String> args = getAppArgs(src);
            for (String arg : args) {
                String lowerCaseArg = arg.toLowerCase(Locale.ROOT);
                if ("topbar_remove".equals(lowerCaseArg) || "hidetopbar".equals(lowerCaseArg)) {
                    return true;
                }
            }
            return isHideTopBarQueryEnabled(src);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns null unless the top bar is hidden or removed, which includes topbar_hidden and
     * hideTopBar=true. When hidden, the style defaults to WHITE_WITH_BACKGROUND.
     */
    @Nullable
    public static LoadingBackStyle resolveLoadingBackStyle(@NonNull String src) {
        List<String> args = getAppArgs(src);
        if (!isHideOrRemoveTopbar(src, args)) {
            return null;
        }

        String style = null;
        // There is no break, so the last loading_back_style_ token wins. For example,
        // loading_back_style_1 followed by loading_back_style_3 picks 3.
        for (String arg : args) {
            String lowerCaseArg = arg.toLowerCase(Locale.ROOT);
            if (lowerCaseArg.startsWith("loading_back_style_")) {
                style = lowerCaseArg;
            }
        }
        if (style == null) {
            return LoadingBackStyle.WHITE_WITH_BACKGROUND;
        }

        String styleIndex = style.substring("loading_back_style_".length());
        // Rejects signs, spaces and an empty suffix before parsing. NumberFormatException is still
        // caught for digit strings too long for an int, such as 99999999999.
        if (!isAsciiDigits(styleIndex)) {
            return LoadingBackStyle.WHITE_WITH_BACKGROUND;
        }

        try {
            return LoadingBackStyle.fromValue(Integer.parseInt(styleIndex));
        } catch (NumberFormatException ignored) {
            return LoadingBackStyle.WHITE_WITH_BACKGROUND;
        }
    }

    private static boolean isHideOrRemoveTopbar(String src, List<String> args) {
        for (String arg : args) {
            String lowerCaseArg = arg.toLowerCase(Locale.ROOT);
            if ("topbar_remove".equals(lowerCaseArg) || "hidetopbar".equals(lowerCaseArg)
                    || "topbar_hidden".equals(lowerCaseArg)) {
                return true;
            }
        }
        return isHideTopBarQueryEnabled(src);
    }

    private static boolean isHideTopBarQueryEnabled(String src) {
        if (TextUtils.isEmpty(src)) {
            return false;
        }

        try {
            Uri uri = Uri.parse(src);
            String query = uri.getEncodedQuery();
            if (hasTrueHideTopBar(query)) {
                return true;
            }
            return hasTrueHideTopBar(fragmentParameterSegment(uri.getEncodedFragment()));
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    private static String fragmentParameterSegment(String encodedFragment) {
        if (TextUtils.isEmpty(encodedFragment)) {
            return null;
        }

        int queryStart = encodedFragment.indexOf('?');
        if (queryStart >= 0) {
            return encodedFragment.substring(queryStart + 1);
        }
        return encodedFragment;
    }

    /**
     * Splitting with limit -1 keeps empty pieces, and only the first '=' divides name from value.
     * Both parts are decoded with Uri.decode and compared ignoring case. For example,
     * a=1&hideTopBar=TRUE gives true, while a bare hideTopBar gets an empty value and gives false.
     */
    private static boolean hasTrueHideTopBar(String encodedQuery) {
        if (TextUtils.isEmpty(encodedQuery)) {
            return false;
        }

        for (String pair : encodedQuery.split("&", -1)) {
            int separatorIndex = pair.indexOf('=');
            String encodedName = separatorIndex >= 0 ? pair.substring(0, separatorIndex) : pair;
            String encodedValue = separatorIndex >= 0 ? pair.substring(separatorIndex + 1) : "";
            String name = Uri.decode(encodedName);
            String value = Uri.decode(encodedValue);
            if ("hideTopBar".equalsIgnoreCase(name) && "true".equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isAsciiDigits(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }

        for (int i = 0; i < value.length(); i++) {
            char character = value.charAt(i);
            if (character < '0' || character > '9') {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the text from the first occurrence of key up to the next comma, so the result
     * includes the key itself: "a,b=1,c" with "b=" gives "b=1". With no comma after it, a key
     * found past index 0 yields the rest of the string, and a key at index 0 yields the whole arg.
     * The result is null when key is absent.
     */
    public static String findValueFromArg(String arg, String key) {
        int start = arg.indexOf(key);
        if (start > -1) {
            int end = arg.indexOf(",", start + key.length());
            if (end > 0) {
                return arg.substring(start, end);
            } else if (start > 0) {
                return arg.substring(start);
            }
            return arg;
        }
        return null;
    }

    public static String getQueryParameter(@NonNull final String src, String key) {
        try {
            Uri uri = Uri.parse(src);
            String value = getQueryParameter(uri, key);
            if (!TextUtils.isEmpty(value)) {
                return value;
            }

            // The fragment is searched only when the normal query gave null or empty and the
            // decoded fragment contains key as a substring. Otherwise the value from the first
            // lookup, possibly null or empty, is returned.
            String anchor = uri.getFragment();
            if (!TextUtils.isEmpty(anchor) && anchor.contains(key)) {
                anchor = uri.getEncodedFragment();
                String queryParameter;
                // The encoded fragment becomes a query-only string: "/page?k=v" turns into "?k=v",
                // and "k=v" without '?' gets a '?' prefix. Uri.parse then yields a relative URI
                // whose query holds the fragment's parameters.
                int anchorParaIndex = anchor.indexOf('?');
                if (anchorParaIndex >= 0) {
                    queryParameter = anchor.substring(anchorParaIndex);
                } else {
                    if (anchor.charAt(0) != '?') {
                        queryParameter = "?" + anchor;
                    } else {
                        queryParameter = anchor;
                    }
                }

                try {
                    Uri anchorParaUri = Uri.parse(queryParameter);
                    value = getQueryParameter(anchorParaUri, key);
                } catch (Exception ignored) {
                }
            }
            return value;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Uri.getQueryParameter throws UnsupportedOperationException on opaque URIs. For those, the
     * encoded query is copied onto a fresh hierarchical Uri from Uri.Builder, and the contains
     * check skips this when the key text is not in the query. Any failure gives null.
     */
    public static String getQueryParameter(@NonNull Uri uri, String key) {
        try {
            if (uri.isOpaque()) {
                String queryParameters = uri.getQuery();
                if (TextUtils.isEmpty(queryParameters) || !queryParameters.contains(key)) {
                    return null;
                }

                Uri correctUri = new Uri.Builder().encodedQuery(uri.getEncodedQuery()).build();
                return correctUri.getQueryParameter(key);
            }
            return uri.getQueryParameter(key);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the viewer. If no app handles the
     * URL or the start fails, the stack trace is printed and false is returned.
     */
    public static boolean loadUrlByExternalApp(@NonNull Context context, @NonNull String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Gives SCREEN_ORIENTATION_SENSOR_LANDSCAPE whenever the portrait flag is absent, including
     * when there is no app argument at all.
     */
    public static int getRequestedOrientation(@NonNull String src) {
        String value = getZZCAppArg(src);
        boolean isPortrait = !TextUtils.isEmpty(value) && value.toLowerCase().contains("screen_orientation_portrait");
        return isPortrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    }

    public static String stripAnchor(String src) {
        return URLUtil.stripAnchor(src);
    }

    /**
     * Only the presence of the suspend_button name counts, so ?suspend_button and
     * ?suspend_button=0 both give true. Opaque URIs are rebuilt as in getQueryParameter(Uri),
     * because getQueryParameterNames also needs a hierarchical URI.
     */
    public static boolean showSuspendButton(@NonNull String src) {
        Uri uri = Uri.parse(src);
        if (uri.isOpaque()) {
            uri = new Uri.Builder().encodedQuery(uri.getEncodedQuery()).build();
        }

        Set<String> paramSet = uri.getQueryParameterNames();
        return !paramSet.isEmpty() && paramSet.contains("suspend_button");
    }

    /**
     * The default comparison keeps the query and drops the fragment.
     */
    public static boolean equalsUrl(String a, String b) {
        return equalsUrl(a, b, false, true);
    }

    public static boolean equalsUrl(String a, String b, boolean ignoreQuery, boolean ignoreFragment) {
        if (TextUtils.isEmpty(a) || TextUtils.isEmpty(b)) {
            return false;
        }
        try {
            Uri uri1 = Uri.parse(a);
            Uri uri2 = Uri.parse(b);
            final Uri.Builder builder1 = uri1.buildUpon();
            final Uri.Builder builder2 = uri2.buildUpon();
            if (TextUtils.isEmpty(uri1.getPath())) {
                builder1.path("/");
            }
            if (TextUtils.isEmpty(uri2.getPath())) {
                builder2.path("/");
            }

            if (ignoreQuery) {
                builder1.clearQuery();
                builder2.clearQuery();
            }

            if (ignoreFragment) {
                builder1.fragment(null);
                builder2.fragment(null);
            }

            return builder1.toString().equals(builder2.toString());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Request code 1010 is what the fragment's onActivityResult receives for this launch.
     */
    public static void go2WebView(Fragment frag, Intent intent, boolean forResult) {
        if (forResult) {
            frag.startActivityForResult(intent, 1010);
        } else {
            frag.startActivity(intent);
        }
    }

    /**
     * forResult only takes effect for an Activity; any other Context starts the intent with a
     * plain startActivity.
     */
    public static void go2WebView(Context context, Intent intent, boolean forResult) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (forResult) {
                activity.startActivityForResult(intent, 1010);
            } else {
                activity.startActivity(intent);
            }
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * The whole URL is URL-decoded as UTF-8 before parsing, so an encoded '#' or '=' counts. The
     * result is true when the fragment has '=' after its first character, e.g. #/p?x=1. Malformed
     * percent escapes throw, are logged and give false.
     */
    public static boolean hasAnchorParam(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            Uri uri = Uri.parse(URLDecoder.decode(url, "utf-8"));
            String fragment = uri.getFragment();
            return (!TextUtils.isEmpty(fragment) && fragment.indexOf("=") > 0);
        } catch (Exception e) {
            LOG.e(TAG, "hasAnchorParam", e);
            return false;
        }
    }
}
