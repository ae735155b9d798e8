/*
 * Handles web-page requests to leave the current page. It can step back through web history or the
 * activity stack, go to the home screen, return to the previous page, or toggle the browser's back
 * gesture. WebView calls are made inside runOnUiThread. Activities reopened by base_goBackPage
 * carry PAGE_KEY set to true. Each handled action returns true without sending any reply; other
 * actions go to BasePlugin.execute.
 */
package org.apache.cordova.plugin;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.browser.BrowserActivity;
import com.zentaFen.feature.home.HomeActivity;
import com.zentaFen.feature.home.HomeIntentUtils;
import com.calneno.common.util.DisplayAnimUtils;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.browser.ui.BrowserReloadEvent;
import org.apache.cordova.plugin.base.BasePlugin;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

/**
 * 页面返回相关的方法
 */
public class BackPagePlugin extends BasePlugin {

    /**
     * 标记页面由返回指定页面打开的 Intent extra key
     */
    public static final String PAGE_KEY = "isFromeGoBackPagePlugin";

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        
        switch (action) {
            case "base_goBackPage":
                // index is a negative offset into the activity stack. The goBackType
                // webhistoryback prefers WebView history. When the page cannot go back, or another
                // type is given, the activity stack is used instead. An index of zero or more does
                // nothing.
                final int index = args.optInt(0);
                final String goBackType = args.optString(1);
                cordova.getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        if ("webhistoryback".equals(goBackType) && webView.canGoBack()) {
                            webView.backHistory();
                        } else {
                            if (index < 0) {
                                // Both lookups use the same negative index, and nothing happens
                                // when either of them comes back null.
                                Activity lastActivity = ZZCApplication.getInstance().getActivityFromTop(index);
                                List<Activity> activities = ZZCApplication.getInstance().getRecentActivities(index);

                                if (lastActivity != null && activities != null) {
                                    // Every activity in the list except this one is finished here.
                                    // This activity is skipped and handled below.
                                    for (int i = 0; i < activities.size(); i++) {
                                        if (activities.get(i) != cordova.getActivity()) {
                                            activities.get(i).finish();
                                        }
                                    }

                                    // If this activity is already finishing, no activity is
                                    // started.
                                    if (!cordova.getActivity().isFinishing()) {
                                        // When the target has the same class as this activity,
                                        // this one finishes and the target starts an intent for
                                        // its own class. Otherwise this activity starts the
                                        // target's class. In both cases the flags end up as
                                        // CLEAR_TOP plus SINGLE_TOP, because setFlags replaces
                                        // earlier flags and addFlags adds to them. An existing
                                        // instance in the task then has the activities above it
                                        // cleared and receives the intent through onNewIntent
                                        // instead of being recreated.
                                        if (cordova.getActivity().getClass() == lastActivity.getClass()) {
                                            cordova.getActivity().finish();

                                            Intent demoIntent = new Intent(lastActivity, lastActivity.getClass());
                                            demoIntent.putExtra(PAGE_KEY, true);
                                            demoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            //设置标签,只能有一个H5页面
                                            demoIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                            lastActivity.startActivity(demoIntent);
                                            DisplayAnimUtils.enterAnimation(lastActivity);
                                        } else {
                                            Intent demoIntent = new Intent(cordova.getActivity(), lastActivity.getClass());
                                            demoIntent.putExtra(PAGE_KEY, true);
                                            demoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            //设置标签,只能有一个H5页面
                                            demoIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                            cordova.getActivity().startActivity(demoIntent);
                                            DisplayAnimUtils.enterAnimation(cordova.getActivity());
                                        }
                                    }
                                }
                            }
                        }

                    }
                });

                return true;
            case "backtohome":
                //到首页,需要跳转到指定的页面
                String tab = args.optString(0);
                // tab selects the home page to show. When createIntentForPage returns null, a
                // plain HomeActivity is started and this activity finishes. Otherwise this
                // activity stays open underneath the new one.
                Intent mainIntent = HomeIntentUtils.createIntentForPage(cordova.getActivity(), tab);
                if (mainIntent == null) {
                    cordova.getActivity().startActivity(new Intent(cordova.getActivity(), HomeActivity.class));
                    cordova.getActivity().finish();
                } else {
                    cordova.getActivity().startActivity(mainIntent);
                }
                return true;
            case "backtopreviouspage":
                // A non-empty URL posts a BrowserReloadEvent that carries the URL and the hashCode
                // of the activity one step from the top, which identifies that activity. An empty
                // URL skips the event.
                String reloadPageUrl = args.optString(0);
                if (!TextUtils.isEmpty(reloadPageUrl)) {
                    Activity lastActivity = ZZCApplication.getInstance().getActivityFromTop(-1);
                    if (lastActivity != null) {
                        EventBus.getDefault().post(new BrowserReloadEvent(reloadPageUrl, lastActivity.hashCode()));
                    }
                }

                //结束当前的H5的主页面
                cordova.getActivity().setResult(1011);

                // A home activity is not finished; it steps back in its WebView history instead.
                // The result code set above is delivered only when finish runs.
                cordova.getActivity().runOnUiThread(() -> {
                    if (HomeIntentUtils.isHomeActivity(cordova.getActivity())) {
                        webView.backHistory();
                    } else {
                        cordova.getActivity().finish();
                        DisplayAnimUtils.exitAnimation(cordova.getActivity());
                    }
                });
                return true;
            case "base_controlLeftPanGesture":
                // Type 0 calls setCanBack(true) on a BrowserActivity. Type 1, and any negative
                // type, calls setCanBack(false). Values above 1, and activities that are not a
                // BrowserActivity, are ignored.
                int type = args.optInt(0);
                Activity activity = cordova.getActivity();

                if (activity instanceof BrowserActivity && type <= 1) {
                    ((BrowserActivity) activity).setCanBack(type == 0);
                }

                return true;
            default:
                break;
        }

        return super.execute(action, args, callbackContext);
    }
}
