/*
 * Gates actions behind a logged-in account and asks the application's account every time. A view
 * click made while logged out is held in pendingView and the login screen opens. A later
 * resumePendingClick from the same screen replays that click if login worked. A URL that needs
 * login, or a login-page URL with a ref target, also opens the login screen. A one-shot activity
 * lifecycle callback then opens the target once the login screen is destroyed and the user is
 * logged in. The target is one shared field, so a second interception before login closes replaces
 * the first target.
 */
package com.zentaFen.feature.account;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zentaFen.common.ZZCApplication;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.util.ActivityUtils;

public class LoginIntercepter {

    /**
     * The click held back while logged out, or null when none is waiting.
     */
    public View pendingView;

    private boolean isLoggedIn() {
        return ZZCApplication.getInstance().getAccount().isLogined();
    }

    /**
     * Clicks only when a view exists and the user is now logged in. Otherwise it does nothing and
     * returns false, a result resumePendingClick does not use.
     */
    private boolean performPendingClick(View view) {
        if (view != null && isLoggedIn()) {
            view.performClick();
            return true;
        }

        return false;
    }

    /**
     * Target opened after the login screen closes. openLoginThenUrl writes it, and its callback
     * resets it to null whether or not it was opened.
     */
    private String pendingUrl;

    /**
     * 打开登陆页
     * 登陆页销毁后再打开预定页面
     */
    private void openLoginThenUrl(Context context, String url) {
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {

            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {

            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {

            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                // Reacts only when a LoginActivity is destroyed, whether it finished after login
                // or the user backed out. Any other activity is ignored and the callback stays
                // registered.
                if (activity instanceof LoginActivity) {
                    // Unregisters before doing anything else, so this callback handles just one
                    // login screen.
                    activity.getApplication().unregisterActivityLifecycleCallbacks(this);

                    // Opens from the current top activity because the login screen is gone.
                    // Skipped when there is no target or the user is still logged out.
                    if (!TextUtils.isEmpty(pendingUrl) && isLoggedIn()) {
                        AppUrlUtils.openUrl(ZZCApplication.getInstance().getTopActivity(), pendingUrl, false);
                    }

                    pendingUrl = null;
                }
            }
        });

        // The callback reads this field only when a login screen is destroyed, which follows the
        // start below.
        pendingUrl = url;
        LoginActivity.start(context, url, true, false, "");
    }

    /**
     * Replays the held click only when called from the screen that owns the view: the same
     * Context, or two contexts that ActivityUtils resolves to the same Activity. After the attempt
     * pendingView is cleared even if the user is still logged out, so a failed login drops the
     * click.
     */
    public void resumePendingClick(Context context) {
        Context pendingViewContext;
        if (pendingView != null
                && context != null
                && ((context == (pendingViewContext = pendingView.getContext()))
                || (ActivityUtils.getActivity(context) == ActivityUtils.getActivity(pendingViewContext)))
        ) {
            performPendingClick(pendingView);
            pendingView = null;
        }
    }

    /**
     * Returns true when logged out: the view (possibly null) is held and login opens with no
     * target URL. Returns false when logged in, so the caller goes on with its own click.
     */
    public boolean interceptViewClick(@NonNull Context context, @Nullable View view) {
        if (!isLoggedIn()) {
            pendingView = view;
            LoginActivity.start(context, "", true, false, "");
            return true;
        }

        return false;
    }

    /**
     * Logged in gives false. A URL that shouldLoginInFirst accepts opens login and then the same
     * URL. A URL whose path is exactly /account/login.php opens login and then its ref target.
     * Anything else, or a parse error, gives false.
     */
    public boolean interceptUrl(Context context, String url) {
        if (isLoggedIn()) {
            return false;
        }

        if (org.apache.cordova.util.AppUrlUtils.shouldLoginInFirst(url)) {
            openLoginThenUrl(context, url);
            return true;
        }

        try {
            Uri uri = Uri.parse(url);
            if (TextUtils.equals("/account/login.php", uri.getPath())) {
                String closeAfterLogin = null;
                try {
                    // If ref is missing or can't be parsed, the catch below leaves closeAfterLogin
                    // null and login still opens.
                    Uri nestedUri = Uri.parse(uri.getQueryParameter("ref"));

                    Uri.Builder builder = nestedUri.buildUpon();
                    String nestedQuery = nestedUri.getEncodedQuery();
                    String flagName = org.apache.cordova.util.AppUrlUtils.getZZCAppArgKey();
                    // Marks the target with "au_user" under the key from getZZCAppArgKey. With no
                    // query, or a query without the key, it is appended as a new parameter.
                    if (TextUtils.isEmpty(nestedQuery) || (nestedQuery.indexOf(flagName) < 0)) {
                        builder.appendQueryParameter(flagName, "au_user");
                    } else {
                        String originFlag = nestedUri.getQueryParameter(flagName);
                        String insert = "au_user";
                        if (!TextUtils.isEmpty(originFlag)) {
                            // If the existing value already contains "au_user" there is nothing to
                            // insert. If it holds something else, "au_user," is put in front. An
                            // empty value gets plain "au_user".
                            insert = originFlag.contains(insert) ? null : (insert + ",");
                        }

                        if (!TextUtils.isEmpty(insert)) {
                            int appArgPos = nestedQuery.indexOf(flagName);
                            StringBuilder queryBuilder = new StringBuilder(nestedQuery);
                            // Inserts just after "key=" at the first place the key text occurs in
                            // the encoded query. With key K, "a=1&K=x" becomes "a=1&K=au_user,x".
                            queryBuilder.insert(appArgPos + flagName.length() + 1, insert);
                            builder.encodedQuery(queryBuilder.toString());
                        }
                    }

                    closeAfterLogin = builder.toString();
                } catch (Exception e) {
                }

                // Runs even when building the target failed, with a null target.
                openLoginThenUrl(context, closeAfterLogin);

                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }

    public boolean interceptView(@NonNull View view) {
        return interceptViewClick(view.getContext(), view);
    }
}
