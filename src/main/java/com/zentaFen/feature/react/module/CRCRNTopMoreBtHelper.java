/*
 * Handles two React Native calls about the top "more" menu. createBtnList stores the page's custom
 * items as JSON through SPUtils under key_crc_top_more. showLocationTimeController opens a
 * PlaceApi window anchored to the top bar of the current CrcReactPage. Both return early when the
 * current activity is not alive, and the second also returns when that activity is not a
 * CrcReactPage.
 */
package com.zentaFen.feature.react.module;

import android.app.Activity;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.google.gson.Gson;
import com.zentaFen.feature.place.PlaceApi;
import com.zentaFen.feature.react.CrcReactPage;
import com.zentaFen.feature.react.specs.NativeCRCRNTopMoreBtHelperSpec;
import com.calneno.common.util.SPUtils;
import com.calneno.react.center.RNUtils;

import javax.annotation.Nonnull;

// RN 侧顶部“更多”浮层配置入口。
@ReactModule(name = "CRCRNTopMoreBtHelper")
public class CRCRNTopMoreBtHelper extends NativeCRCRNTopMoreBtHelperSpec {

    public CRCRNTopMoreBtHelper(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public void createBtnList(ReadableMap params) {
        if (RNUtils.isNullMap(params) || !RNModuleSupport.isActivityAlive(getCurrentActivity())) {
            return;
        }
        try {
            // A missing customItems array stores an empty string in place of any earlier value;
            // otherwise the array is turned into Java lists and maps and serialised with Gson.
            ReadableArray list = RNUtils.getArraySafe(params, "customItems");
            SPUtils.putString("key_crc_top_more", list == null ? "" : new Gson().toJson(list.toArrayList()));
        } catch (Exception ignored) {
        }
    }

    @Override
    public void showLocationTimeController() {
        if (!RNModuleSupport.isActivityAlive(getCurrentActivity())) {
            return;
        }
        Activity activity = RNModuleSupport.resolveActivity(getCurrentActivity());
        // The top bar view and page info exist only on CrcReactPage, so calls from any other
        // activity type are ignored.
        if (!(activity instanceof CrcReactPage)) {
            return;
        }
        // The activity captured from the check above is used inside the runnable rather than being
        // resolved again.
        RNModuleSupport.runSafely(getCurrentActivity(), () -> {
            CrcReactPage reactPage = (CrcReactPage) activity;
            PlaceApi.createCrcRentCarWindow(activity, reactPage.getTopBarView(), reactPage.getInfo());
        });
    }
}
