/*
 * A React Native module that turns a JS request into a native coupon dialog and tells JS when that
 * dialog is closed. showPopup reads popupInfo, channel and city from the map and uses Gson to turn
 * popupInfo into a CrcRentalCoupon. Inside a RNModuleSupport.runSafely block it then resolves the
 * activity, lets the login interceptor stop the request, and shows the single cached dialog.
 * initialize registers the module with the default EventBus and invalidate unregisters it, so
 * coupon events reach the module only between those two calls. A CrcRentalCouponEvent whose action
 * is "close" is sent to JS as "ZZCRNCouponsPopupEventID".
 */
package com.zentaFen.feature.react.module;

import android.app.Activity;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.google.gson.Gson;
import com.zentaFen.feature.account.AccountManager;
import com.zentaFen.feature.homenative.crc.CrcRentalCouponDialog;
import com.zentaFen.feature.homenative.crc.bean.CrcRentalCoupon;
import com.zentaFen.feature.homenative.crc.bean.CrcRentalCouponEvent;
import com.zentaFen.feature.react.specs.NativeZZCRNCouponsPopupHelperSpec;
import com.zentaFen.util.LogUtils;
import com.calneno.react.center.RNUtils;

import javax.annotation.Nonnull;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 优惠弹窗辅助工具类
 */
@ReactModule(name = "ZZCRNCouponsPopupHelper")
public class ZZCRNCouponsPopupHelper extends NativeZZCRNCouponsPopupHelperSpec {

    /**
     * Reused dialog. It is created on the first showPopup that passes the checks, recreated when
     * the current activity changes, and released in invalidate.
     */
    private CrcRentalCouponDialog crcRentalCouponDialog;

    public ZZCRNCouponsPopupHelper(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }
    
    @Override
    public void initialize() {
        super.initialize();
        // EventBus throws if the same subscriber registers twice, so a repeated initialize is
        // guarded by this check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void invalidate() {
        // Unregistering first stops close events from being forwarded while the module is being
        // torn down.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        RNModuleSupport.runSafelyNoActivity(() -> {
            if (crcRentalCouponDialog != null) {
                if (crcRentalCouponDialog.isShowing()) {
                    crcRentalCouponDialog.dismiss();
                }
                // Clearing the field makes the next showPopup build a fresh dialog for whatever
                // activity is current.
                crcRentalCouponDialog = null;
            }
        });

        super.invalidate();
    }

    /**
     * No-op: events go out directly through RNModuleSupport.emitEvent, so listener counts from JS
     * are not tracked here.
     */
    @Override
    public void addListener(String s) {
    }

    @Override
    public void removeListeners(double v) {
    }

    /**
     * 通知 Android 端显示一个原生的优惠弹窗
     *
     * @param infoMap 显示弹窗所需的信息
     */
    @Override
    public void showPopup(ReadableMap infoMap) {
        // A null or empty map shows nothing and reports no error to JS.
        if (RNUtils.isNullMap(infoMap)) {
            return;
        }

        ReadableMap popupInfo = RNUtils.getMapValue(infoMap, "popupInfo");
        String sourceType = RNUtils.getStringValue(infoMap, "channel");
        String city = RNUtils.getStringValue(infoMap, "city");

        try {
            // Parsing runs before the dialog block, so an exception from the JSON conversion or
            // from Gson lands in the catch below and no dialog is shown.
            JSONObject jsonObject = RNUtils.toJsonObject(popupInfo);
            CrcRentalCoupon rentalCoupon = new Gson().fromJson(jsonObject.toString(), CrcRentalCoupon.class);

            RNModuleSupport.runSafely(getCurrentActivity(), () -> {
                // 检查当前页面是否可以显示将要显示的 Dialog
                Activity activity = RNModuleSupport.resolveActivity(getCurrentActivity());
                if (activity == null){
                    return;
                }

                // A true result from the login interceptor ends the request without showing the
                // coupon.
                if (AccountManager.getInstance().loginInterceptor.loginForClick(activity, null)){
                    return;
                }

                // The dialog is bound to the activity it was created with, so a different current
                // activity gets a new dialog; for the same activity, a dialog that is already
                // visible is left as it is.
                if (crcRentalCouponDialog == null || crcRentalCouponDialog.getOwnerActivity() != activity) {
                    crcRentalCouponDialog = new CrcRentalCouponDialog(activity);
                    crcRentalCouponDialog.setOwnerActivity(activity);
                } else if (crcRentalCouponDialog.isShowing()) {
                    // 弹窗已在显示时不重复显示
                    return;
                }

                // Source, city and coupon are applied on every call, so a reused dialog shows the
                // latest data.
                crcRentalCouponDialog.withSource(sourceType, city)
                        .setRentalCoupon(rentalCoupon)
                        .show();
            });
        } catch (Exception e) {
            LogUtils.errorWithThrowable("ZZCRNCouponsPopupHelper: Failed to show coupon dialog", e);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceivedCouponEvent(CrcRentalCouponEvent event) {
        // Only "close" actions are forwarded, and they always carry allReceive "0"; any other
        // action is ignored.
        if ("close".equals(event.action)) {
            WritableMap params = Arguments.createMap();
            params.putString("allReceive", "0");
            params.putString("channel", event.sourceType);

            // The event name must match the one the JS side listens for.
            RNModuleSupport.emitEvent(getReactApplicationContext(), "ZZCRNCouponsPopupEventID", params);
        }
    }
}
