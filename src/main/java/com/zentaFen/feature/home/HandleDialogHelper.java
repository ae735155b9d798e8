/*
 * Asks the server for a coupon package and tells a CheckResultListener which popup, if any, to
 * show. checkDialog maps the response's priorityKey to one of three DIALOG_TYPE values and
 * attaches the request URL to the bean. An unknown or empty key, a null body, an exception or a
 * network error all fall back to none. shouldShowDialog is a separate local check of network,
 * saved language, system region and app language. The listener must be set before the response
 * arrives, or a successful result is dropped.
 */
package com.zentaFen.feature.home;

import android.text.TextUtils;

import com.zentaFen.feature.home.coupon.CouponBean;
import com.zentaFen.feature.language.LanguageUtils;
import com.zentaFen.network.xapi.NetServerApi;
import com.zentaFen.network.xapi.response.NetResponseListener2;
import com.calneno.common.util.NetworkUtils;
import com.calneno.common.util.Utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class HandleDialogHelper {

    /**
     * DIALOG_TYPE_NONE is reported with an empty string tag; the two entrance types come with the
     * CouponBean.
     */
    public static final int DIALOG_TYPE_NONE = 0;
    public static final int DIALOG_TYPE_FIXED_ENTRANCE = 5;
    public static final int DIALOG_TYPE_ACTIVITY_ENTRANCE = 6;

    /**
     * SOURCE retention keeps this marker out of class files; it only labels int parameters meant
     * to hold a DIALOG_TYPE value.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DialogType {}

    public CheckResultListener resultListener;
    /**
     * Starts true and is set false only after a fixed or activity entrance is reported. A none
     * result leaves it unchanged.
     */
    public boolean checkPending = true;

    /**
     * checkShowing is passed back unchanged to the listener, so the caller can tell which call a
     * result belongs to.
     */
    public void checkDialog(String hackerAdsExtraParam, boolean checkShowing) {
        NetServerApi.getInstance().fetchCouponPackage(hackerAdsExtraParam, new NetResponseListener2<CouponBean>() {

            // Filled by onRequest with the URL of the request that was sent, then copied onto the
            // bean in onSuccess.
            public HttpUrl requestUrl;

            @Override
            public void onRequest(Request request, int count) {
                requestUrl = request.url();
            }

            @Override
            public void onSuccess(CouponBean couponBean) {
                // With no listener the result is discarded and checkPending stays as it was.
                if (resultListener == null) {
                    return;
                }
                try {
                    // Keys are compared exactly: "fixedEntrance" gives 5 and "activityEntrance"
                    // gives 6. Any other key falls through to the none result after the try.
                    if (couponBean != null && !TextUtils.isEmpty(couponBean.priorityKey)) {
                        couponBean.httpUrl = requestUrl;
                        if (TextUtils.equals("fixedEntrance", couponBean.priorityKey)) {
                            // 显示全局固定入口
                            resultListener.onCheckResult(DIALOG_TYPE_FIXED_ENTRANCE, checkShowing, couponBean);
                            checkPending = false;
                            // Returning here skips the none call below, so each response reaches
                            // the listener once.
                            return;
                        } else if (TextUtils.equals("activityEntrance", couponBean.priorityKey)) {
                            // 显示活动入口
                            resultListener.onCheckResult(DIALOG_TYPE_ACTIVITY_ENTRANCE, checkShowing, couponBean);
                            checkPending = false;
                            return;
                        }
                    }
                } catch (Exception ex) {
                    // 出错时按不显示广告处理
                }
                // 不显示任何广告
                resultListener.onCheckResult(DIALOG_TYPE_NONE, checkShowing, "");
            }

            @Override
            public void onError(String s, Throwable throwable) {
                // Request failures are reported as none and leave checkPending unchanged.
                if (null != resultListener) {
                    // 不显示任何广告
                    resultListener.onCheckResult(DIALOG_TYPE_NONE, checkShowing,"");
                }
            }
        });
    }


    /**
     * All four conditions must hold. For example, an online device with region TW, simplified
     * Chinese and no saved language choice gives true, while the same device with region CN gives
     * false.
     */
    public boolean shouldShowDialog() {
        return NetworkUtils.isConnected()
                // 没有切过语言
                && !LanguageUtils.isLanguageSaved()
                // 系统地区不是中国大陆
                && !"cn".equalsIgnoreCase(com.calneno.common.util.LanguageUtils.getSystemLocale(Utils.getContext()).getCountry())
                && LanguageUtils.isSimplifiedChinese();
    }

    public void setResultListener(CheckResultListener listener) {
        resultListener = listener;
    }

    /**
     * The boolean that onCheckResult returns is not read by this class.
     */
    public interface CheckResultListener {
        /**
         * @param dialogType         DIALOG_TYPE_...
         * @param checkShowingStatus 调用checkDialog时传入的值
         * @param tag                CouponBean，不显示广告时为空字符串
         */
        boolean onCheckResult(@DialogType int dialogType, boolean checkShowingStatus, Object tag);
    }
}
