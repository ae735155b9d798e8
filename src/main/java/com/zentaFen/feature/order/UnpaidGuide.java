/*
 * Shows or hides an unpaid-order reminder on the home tab. showUnpaidGuide checks login, throttles
 * requests with the shared static lastRequestTime, then fetches the unpaid order and, on the main
 * thread, either hides the guide or inflates, shows and binds it. hideGuide acts only on a layout
 * that is already inflated. The layout's tag carries the current order, so one click listener
 * opens whichever pay link was bound last.
 */
package com.zentaFen.feature.order;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.zhy.http.okhttp.IOkHttpUtils;
import com.zentaFen.R;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.home.TabsPresenter;
import com.zentaFen.network.NetConfig;
import com.zentaFen.network.xapi.response.Response;
import com.zentaFen.network.xapi.response.ResponseCallback;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.util.ActivityUtils;

/**
 * @Description 未支付订单提醒
 */
public class UnpaidGuide {

    /** 引导请求接口间隔时间ms */
    public static final long GUIDE_INTERVAL_MS = 2 * 1000;
    /** 引导请求接口时间，用于控制引导请求间隔时间 */
    public static long lastRequestTime;

    /** 当前是否在首页 */
    public static boolean isOnHomeTab() {
        // Delegates to isHomeTabSelected.
        return isHomeTabSelected();
    }

    public static boolean isHomeTabSelected() {
        // Comparing from the constant makes a null tab name return false instead of throwing.
        return "home"
                .equals(TabsPresenter.getTabName(TabsPresenter.getInstance().getCheckedTabView()));
    }

    /** 隐藏引导UI */
    public static void hideGuide(Activity activity) {
        View unpaidGuideLayout = activity.findViewById(R.id.unpaidGuideLayout);
        // A ViewStub has never been inflated, so there is nothing to hide; clearing the tag stops
        // a later click from opening a stale order.
        if ((unpaidGuideLayout != null) && !(unpaidGuideLayout instanceof ViewStub)) {
            unpaidGuideLayout.setVisibility(View.GONE);
            unpaidGuideLayout.setTag(null);
        }
    }

    public static void showUnpaidGuide(Activity activity) {
        // 1.是否登录？
        boolean isLogined = ZZCApplication.getInstance().getAccount().isLogined();
        if (!isLogined) {
            // 未登录不展示引导，同时隐藏页面中已展示的引导UI
            hideGuide(activity);
            return;
        }

        // 2.防重复在间隔时间内再次请求？
        long currTimeMillis = SystemClock.elapsedRealtime();
        if ((currTimeMillis - lastRequestTime) < GUIDE_INTERVAL_MS) {
            return;
        }

        // The timestamp is stored before the request is sent, so a failed request still blocks
        // further calls within the interval.
        lastRequestTime = currTimeMillis;

        // 3.请求未支付订单
        String apiUrl = NetConfig.getBookUrl() + "/car/api/index/noPayTab";
        // Main-thread callbacks are required because the response handler reads and changes views.
        IOkHttpUtils.get()
                .url(apiUrl)
                .build()
                .setCallbackInMainThread(true)
                .execute(new ResponseCallback<UnpaidOrder>() {
                    @Override
                    public void onResponse(Response<UnpaidOrder> response, int id) {
                        super.onResponse(response, id);
                        // A null response leaves the guide in whatever state it already had.
                        if (response == null) {
                            return;
                        }

                        // The activity may have been destroyed while the request was in flight,
                        // and its views must not be touched then.
                        if (!ActivityUtils.isActivityAlive(activity)) {
                            return;
                        }

                        // 如果当前不在首页不展示也不查找
                        if (!isOnHomeTab()) {
                            hideGuide(activity);
                            return;
                        }

                        UnpaidOrder order = response.getData();
                        // Both an order id and a pay link are required; without them there is
                        // nothing to pay.
                        if (order == null || TextUtils.isEmpty(order.orderId)
                                || TextUtils.isEmpty(order.payUrl)) {
                            // 无效数据不展示引导
                            hideGuide(activity);
                            return;
                        }

                        // 至此时，已有可支付订单数据，此时找到引导UI展示，并绑定数据
                        View unpaidGuideLayout = activity.findViewById(R.id.unpaidGuideLayout);
                        // If this activity's layout has no guide view, nothing is shown.
                        if (unpaidGuideLayout != null) {
                            // 引导UI为ViewStub时先懒加载
                            if (unpaidGuideLayout instanceof ViewStub) {
                                // A ViewStub inflates only once; inflate returns the real root,
                                // which is then shown and bound.
                                unpaidGuideLayout = ((ViewStub) unpaidGuideLayout).inflate();
                            }
                            unpaidGuideLayout.setVisibility(View.VISIBLE);
                            // The tag is replaced on every valid response, so the click target
                            // follows the newest order.
                            unpaidGuideLayout.setTag(order);
                            // The listener is attached only once and reads the tag at click time,
                            // so repeated responses never stack listeners.
                            if (!unpaidGuideLayout.hasOnClickListeners()) {
                                unpaidGuideLayout.setOnClickListener(v -> {
                                    Object orderTag = v.getTag();
                                    if (orderTag instanceof UnpaidOrder) {
                                        AppUrlUtils.openUrl(v.getContext(), ((UnpaidOrder)orderTag).payUrl, false);
                                    }
                                });
                            }
                            // 截止时间
                            TextView tvContent = unpaidGuideLayout.findViewById(R.id.unpaidGuideContentTv);
                            // The formatted pay limit from UnpaidOrder fills the string resource's
                            // placeholder.
                            String content = unpaidGuideLayout.getContext()
                                    .getString(R.string.mine_unpaid_guide_content, order.formatPayLimit());
                            tvContent.setText(content);
                        }
                    }
                });
    }
}
