/*
 * Builds Intents for HomeActivity's tabs and checks which activities are open. Page names and URLs
 * are mapped onto HomeActivity factory methods. Community names (group, discover, wenda) go to the
 * chat child tab, other names go to tabs by tag, and home or account URLs become tags before the
 * fallback of opening by URL. The stack checks read the activity list kept by ZZCApplication.
 */
package com.zentaFen.feature.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.zentaFen.common.ZZCApplication;
import com.zentaFen.util.AppUrlUtils;

import java.util.List;

public class HomeIntentUtils {

    public static final String HOME_PAGE_KEY = "home_page";

    /**
     * 首页
     *
     * @param c context
     * @return Intent
     */
    public static Intent createHomeIntent(Context c) {
        return HomeActivity.createIntent(c);
    }

    /**
     * A null or empty name gives the plain home intent. The switch below matches names exactly and
     * is case-sensitive.
     */
    public static Intent createIntentForPage(Context context, String pageName) {
        if (TextUtils.isEmpty(pageName))
            return createHomeIntent(context);
        Intent intent;
        switch (pageName) {
            // "index" maps to the "home" tag.
            case "index":
                intent = HomeActivity.createTabIntentByTag(context, "home");
                break;
            case "group":
            case "discover":
            case "wenda":
                // 社区
                intent = createCommunityIntent(context, pageName);
                break;
            // "profile" and "account" both open the account tab.
            case "profile":
            case "account":
                intent = HomeActivity.createTabIntentByTag(context, "account");
                break;
            // Any other name, including "home", is passed through unchanged as the tab tag.
            default:
                intent = HomeActivity.createTabIntentByTag(context, pageName);
        }
        return intent;
    }

    /**
     * 首页指定下标
     *
     * @param index
     * @return Intent
     */
    public static Intent createIntentForIndex(Context c, int index) {
        return HomeActivity.createTabIntent(c, index);
    }

    public static Intent createIntentForUrl(Context c, String url) {
        // Only http and https URLs pass. Anything else, such as an ftp URL, returns null, so
        // callers must check for it.
        if (!URLUtil.isNetworkUrl(url))
            return null;
        String tag = null;
        if (org.apache.cordova.util.AppUrlUtils.equalsUrl(url, AppUrlUtils.getApiUrlForKey("home"), true, true)) {
            tag = "home";
        } else if (org.apache.cordova.util.AppUrlUtils.equalsUrl(url, AppUrlUtils.getApiUrlForKey("account"))) {
            tag = "account";
        }
        // A matched URL goes through createIntentForPage: "home" takes the default branch to the
        // "home" tab, and "account" opens the account tab.
        if (!TextUtils.isEmpty(tag)) {
            return createIntentForPage(c, tag); // 这是一个首页的页面如首页、
        }
        // URLs that match neither page are passed to HomeActivity to open by URL.
        return HomeActivity.createTabIntentByName(c, url);
    }

    /**
     * 首页
     *
     * @param c        context
     * @param finishAppIfHome
     * @return Intent
     */
    public static Intent createIntentWithFlag(Context c, boolean finishAppIfHome) {
        return HomeActivity.createExitIntent(c, finishAppIfHome);
    }

    /**
     * 聊天导航栏（发现\群组\问答）
     *
     * @param c context
     * @return Intent
     */
    public static Intent createRouteIntent(Context c) {
        return HomeActivity.createChatTabIntent(c);
    }

    /**
     * 聊天导航栏（发现\群组\问答）
     *
     * @param c context
     * @return Intent
     */
    public static Intent createCommunityIntent(Context c, String childUrlKey) {
        return HomeActivity.createChatChildIntent(c, childUrlKey);
    }

    /**
     * 首页
     *
     * @param c context
     * @return Intent
     */
    public static Intent createHomeTabIntent(Context c) {
        // "home" is not a case in the switch, so it reaches the default branch, giving the same
        // tab intent as "index".
        return HomeIntentUtils.createIntentForPage(c, "home");
    }

    /**
     * 用户中心
     *
     * @param c context
     * @return Intent
     */
    public static Intent createAccountIntent(Context c) {
        return HomeActivity.createTabIntentByTag(c, "account");
    }

    public static Intent createDefaultIntent(Context c) {
        return HomeActivity.createRestartIntent(c);
    }

    /**
     * 判断该activity是否启动了
     */
    public static boolean isActivityInStack(Activity activity) {
        ZZCApplication zzcApplication = ZZCApplication.getInstance();
        List<Activity> activityStack = zzcApplication.getActivityStack();
        // A null or empty stack gives false. contains uses equals, which for an Activity means the
        // same instance.
        if (activityStack != null && activityStack.size() > 0) {
            return activityStack.contains(activity);
        }
        return false;
    }

    /**
     * 判断Activity是否存在，注意，这里比较的是getCanonicalName()，包括包名，而非简单类名
     */
    public static boolean isActivityOfClassRunning(Class activityClass) {
        ZZCApplication zzcApplication = ZZCApplication.getInstance();
        List<Activity> activityStack = zzcApplication.getActivityStack();
        // The canonical names must match exactly, so an activity whose class is a subclass of
        // activityClass is not counted.
        if (activityStack != null && activityStack.size() > 0) {
            for (int i = 0; i < activityStack.size(); i++) {
                String canonicalName = activityStack.get(i).getClass().getCanonicalName();
                String targetCanonicalName = activityClass.getCanonicalName();
                if (TextUtils.equals(canonicalName, targetCanonicalName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isHomeActivity(Context context) {
        // instanceof also accepts subclasses of HomeActivity and gives false for null, unlike the
        // exact class-name check below.
        if (context instanceof HomeActivity) {
            return true;
        }
        return false;
    }

    public static boolean isHomeActivityRunning() {
        // Uses the exact class-name match, so only instances of HomeActivity itself count, not
        // subclasses.
        return isActivityOfClassRunning(HomeActivity.class);
    }

}
