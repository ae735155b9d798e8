/*
 * Holds the signed-in user's account data as Gson reads it (JSON keys set by @SerializedName),
 * stores it as JSON in shared preferences under "key_account", and drives login and logout. login
 * and logout both clear CSHotlineCache, hand the account (or null) to ZZCApplication, update the
 * "login_from_where" preference, post EventBus events and report the device through PushClient.
 * getUserActionId reads a service code through com.zentaFen.util.CookieUtils. When none exists it
 * generates one and writes it back as a cookie that lasts ten months.
 */
package com.zentaFen.model;

import com.dralabex.supermap.zzc.event.UserLoginSuccessEvent;
import com.dralabex.supermap.zzc.event.UserLogoutSuccessEvent;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.circle.event.FollowLoginEvent;
import com.zentaFen.feature.customservice.repository.CSHotlineCache;
import com.zentaFen.feature.home.HomeIntentUtils;
import com.zentaFen.feature.homenative.search.bean.UserMessage;
import com.zentaFen.feature.push.PushClient;
import com.zentaFen.feature.voip.VOIPInfo;
import com.zentaFen.tool.DayOfYearCalculator;
import com.zentaFen.tool.MersenneTwister;
import com.zentaFen.util.LogUtils;
import com.calneno.common.util.DisplayAnimUtils;
import com.calneno.common.util.SPUtils;
import com.calneno.common.util.ToastUtils;
import com.calneno.common.util.Utils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.cordova.util.CookieUtils;
import org.greenrobot.eventbus.EventBus;

public class Account implements Serializable, Cloneable {
    private static final long serialVersionUID = 8583391199612742632L;
    public static final String LOGIN_FROM_NOTIFICATION_LAYOUT = "login118";

    /**
     * Posted as plain String events by logout and login, so EventBus subscribers taking a String
     * receive them; the same values tag the FollowLoginEvent posted alongside.
     */
    public static final String ACTION_LOGOUT = "logout";
    public static final String ACTION_LOGIN = "login";

    @SerializedName("check_token")
    private String checkToken;
    private String groupId, groupName, userActionId, message;
    @SerializedName("is_new_user")
    private String isNewUser;
    @SerializedName("gourl")
    private String referer;

    /**
     * Accepts either "userid" or "userId" in JSON; the "0" default stays when neither key is
     * present, and isLogined and getUserId treat "0" as no user.
     */
    @SerializedName(alternate = "userId", value = "userid")
    private String userId = "0";

    private int status;

    public UserMessage userMessage;

    @SerializedName(alternate = {"cookieHostList"}, value = "cookiehostlist")
    private List<String> cookieHosts;


    /**
     * Set true by login, but isLogined also counts a non-zero userId, so clearing this flag alone
     * does not make isLogined false.
     */
    private boolean isLogined;

    @SerializedName("app_login_access_token")
    private String token;

    /**
     * transient: left out of both Java serialization and Gson JSON, so an account restored by
     * getFromSP has no VOIPInfo until setVoipInfo is called.
     */
    private transient VOIPInfo voipInfo;

    public Account() {
    }

    /**
     * Shallow copy through Object.clone, so cookieHosts and userMessage are shared with the
     * original. The class implements Cloneable, so the catch branch that returns null is never
     * taken.
     */
    @Override
    public Account clone() {
        Account account;
        try {
            account = (Account) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            account = null;
        }

        return account;
    }

    public String getReferer() {
        return this.referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Reads back what save2SP wrote; returns null when the key is missing or empty or the JSON
     * fails to parse, so callers must handle null.
     */
    public static Account getFromSP() {
        String jsonStr = SPUtils.getString("key_account", null);
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }

        try {
            return new Gson().fromJson(jsonStr, Account.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 生成服务代码，格式为： 随机数+日期
     */
    private void generateServiceCode() {

        String currentDate = DayOfYearCalculator.getDayOfYear();
        long time = new MersenneTwister().nextLong();
        // Keeps the last seven decimal digits of the random long, made non-negative, then appends
        // the day-of-year string: nextLong -123456789012 leaves remainder -6789012, abs 6789012,
        // so the code is 6789012 followed by the date part. There is no zero padding, so the
        // numeric part can be 1 to 7 digits.
        userActionId = Math.abs(time % 10000000L) + currentDate;
        LogUtils.debug("本地新生成的服务代码： userActionId=" + userActionId);
    }

    public String getCheckToken() {
        return checkToken;
    }

    public void setCheckToken(String checkToken) {
        this.checkToken = checkToken;
    }

    public List<String> getCookieHosts() {
        return cookieHosts;
    }

    public void setCookieHosts(List<String> cookieHosts) {
        this.cookieHosts = cookieHosts;
    }


    /**
     * Same as getUserActionId(false), so the cookie is checked before a new code is generated.
     */
    public String getUserActionId() {
        return getUserActionId(false);
    }

    public void setUserActionId(String userActionId) {
        this.userActionId = userActionId;
    }

    /**
     * Writes "0" into the field itself when it is null or empty, so JSON produced afterwards by
     * toString or save2SP carries "0".
     */
    public String getUserId() {
        if (TextUtils.isEmpty(userId)) {
            userId = "0";
        }
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isNewUser() {
        // Only the exact string "1" counts; null, "0" or any other value gives false.
        boolean flag = "1".equals(isNewUser);
        return flag;
    }

    public void setNewUser(boolean newUser) {
        isNewUser = (newUser ? "1" : "0");
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public VOIPInfo getVoipInfo() {
        return voipInfo;
    }

    public void setVoipInfo(VOIPInfo voipInfo) {
        this.voipInfo = voipInfo;
    }

    public boolean isLogined() {
        // && binds tighter than ||, so this is isLogined OR (userId non-empty AND not "0"); it
        // reads the field directly, so unlike getUserId a null id is not rewritten here.
        return isLogined || !TextUtils.isEmpty(userId) && !TextUtils.equals(userId, "0");
    }

    public void setLogined(boolean logined) {
        isLogined = logined;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * 判断是否在问答圈内
     */
    public boolean isWenDaCircle() {

        // Goes through getGroupId, so a null, empty or "0" group id all give false.
        return !TextUtils.isEmpty(getGroupId()) && !TextUtils.equals(getGroupId(), "0");
    }

    @Override
    public String toString() {
        // Gson JSON of every non-transient field, the tokens included.
        return new Gson().toJson(this);
    }

    public static void logout(Activity context) {
        logout(context, false);
    }

    /**
     * Caches, the stored account and cookies are cleared before the logout events are posted, so
     * subscribers see the signed-out state. Navigation to the home screen happens only when
     * activity is non-null and not already the home activity, and it is posted to the UI thread.
     */
    public static void logout(final Activity activity, boolean needForward) {
        CSHotlineCache.clearCache();
        ZZCApplication.getInstance().setAccount(null, true);
        removeLoginFromWhere();
        CookieUtils.flushCookies();
        PushClient.getInstance().reportDevice(Utils.getContext());

        EventBus.getDefault().post(Account.ACTION_LOGOUT);

        EventBus.getDefault().post(new FollowLoginEvent("", ACTION_LOGOUT));
        EventBus.getDefault().post(new UserLogoutSuccessEvent());

        if (activity != null && !HomeIntentUtils.isHomeActivity(activity)) {
            activity.runOnUiThread(() -> {
                // 跳转到首页
                Intent intent = HomeIntentUtils.createAccountIntent(activity);
                // createAccountIntent may return null, in which case no activity is started and no
                // animation is applied.
                if (intent != null) {
                    activity.startActivity(intent);
                    DisplayAnimUtils.applyEnterAnim(activity);
                }
            });
        }
    }

    public static void login(Activity activity, Account account, String loginFrom) {
        login(activity, account, loginFrom, false);
    }

    /**
     * account must be non-null, since getMessage is called before any check. setLogined(true) runs
     * before setAccount so the stored account already reports logged in. With followSystem true
     * the cookies are flushed and the Account itself is not posted; otherwise the Account is
     * posted as an EventBus event and no flush is done.
     */
    public static void login(Activity activity, Account account, String loginFrom, boolean followSystem) {

        if (!TextUtils.isEmpty(account.getMessage())) {
            ToastUtils.showShort(account.getMessage());
        }

        CSHotlineCache.clearCache();
        //账号登录成功后 更新登录状态
        account.setLogined(true);
        ZZCApplication.getInstance().setAccount(account, true);

        if (followSystem) {
            CookieUtils.flushCookies();
        } else {
            EventBus.getDefault().post(account);
        }

        // An empty loginFrom removes any earlier value, so a source saved by a previous login does
        // not linger.
        if (TextUtils.isEmpty(loginFrom)) {
            removeLoginFromWhere();
        } else {
            SPUtils.putString("login_from_where", loginFrom);
        }

        EventBus.getDefault().post(ACTION_LOGIN);

        EventBus.getDefault().post(new FollowLoginEvent(loginFrom, ACTION_LOGIN));
        // The map module's pages follow the login through their own event.
        EventBus.getDefault().post(new UserLoginSuccessEvent());

        PushClient.getInstance().reportDevice(activity);
    }

    /**
     * null deletes the stored JSON, which makes getFromSP return null afterwards.
     */
    public static void save2SP(Account account) {
        if (account == null) {
            SPUtils.remove("key_account");
        } else {
            SPUtils.putString("key_account", new Gson().toJson(account));
        }
    }

    public static void removeLoginFromWhere() {
        if (SPUtils.contains("login_from_where")) {
            SPUtils.remove("login_from_where");
        }
    }

    /**
     * 获取用户的服务代码
     *
     * @return 存储在cookie的USER_ACTION_ID> null ? 就地生成
     */

    public String getUserActionId(boolean forceNew) {

        // forceNew only skips the cookie lookup; a code already held in the field is returned
        // unchanged either way. The lookup uses com.zentaFen.util.CookieUtils, while the write
        // below uses the host from the imported Cordova CookieUtils.
        if (!forceNew && TextUtils.isEmpty(userActionId)) {
            userActionId = com.zentaFen.util.CookieUtils.getUserActionId();
        }

        if (TextUtils.isEmpty(userActionId)) {
            // Reached only when both the field and the cookie gave nothing; the new code is stored
            // as a cookie for CookieUtils.getAppHost() with a 10-month expiry so later lookups
            // find it.
            generateServiceCode();
            // 将USER_ACTION_ID添值到Cookie中
            CookieManager manager = CookieManager.getInstance();
            String cookieStr = buildCookieString("user_action_id", userActionId, 10);
            manager.setCookie(CookieUtils.getAppHost(), cookieStr);
        }

        return userActionId;
    }

    /**
     * 生成带过期时间（按月计）的Cookie字符串
     */
    private String buildCookieString(String key, String value, int month) {
        // Adds the given number of months to now and formats in GMT with the US locale, so day and
        // month names are English abbreviations, giving "key=value; Expires=EEE, dd-MMM-yyyy
        // HH:mm:ss GMT; Path=/".
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, month);
        Date date = calendar.getTime();
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss z", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        String dateStr = format.format(date);
        return String.format("%s=%s; Expires=%s; Path=/", key, value, dateStr);
    }
}
