/*
 * Builds Sensors Analytics view events for location permission banners and popups. Each public
 * event method turns a Scene and an Action into an EventSpec holding module, type, category, label
 * and action, and buildEvent copies that spec onto SATracker.show() or SATracker.click(). Banner
 * labels depend only on the scene; popup labels also depend on whether GPS was on.
 */
package com.zentaFen.feature.location;

import androidx.annotation.NonNull;

import com.sensorsdata.analytics.android.sdk.eventbuilder.SATracker;
import com.sensorsdata.analytics.android.sdk.eventbuilder.SAViewEventBuilder;

/**
 * Static helpers only; the returned builders are tracked elsewhere, as
 * LocationPermissionInterceptor does through SensorsManager.trackBuilder.
 */
public final class PermissionAuthTracker {

    public enum Scene {
        CITY("城市页"),
        ORDER_PHOTO("拍照助手");

        /**
         * Leads every banner and popup label built for this scene.
         */
        final String labelPrefix;

        Scene(String labelPrefix) {
            this.labelPrefix = labelPrefix;
        }
    }

    public enum Action {
        SHOW("show"),
        CLICK("click");

        /**
         * Sent as the event's action text.
         */
        final String value;

        Action(String value) {
            this.value = value;
        }
    }

    public static final String MODULE = "zzc_rental";
    public static final String TYPE = "permission_auth";
    public static final String BANNER_CATEGORY = "权限开启banner";
    public static final String POPUP_CATEGORY = "权限开启弹窗";

    @NonNull
    public static SAViewEventBuilder<? extends SAViewEventBuilder<?>> showBannerEvent(@NonNull Scene scene) {
        return buildEvent(buildBannerSpec(scene, Action.SHOW));
    }

    @NonNull
    public static SAViewEventBuilder<? extends SAViewEventBuilder<?>> clickBannerEvent(@NonNull Scene scene) {
        return buildEvent(buildBannerSpec(scene, Action.CLICK));
    }

    @NonNull
    public static SAViewEventBuilder<? extends SAViewEventBuilder<?>> showPopupEvent(
            @NonNull Scene scene, boolean isGpsEnabled) {
        return buildEvent(buildPopupSpec(scene, isGpsEnabled, Action.SHOW));
    }

    @NonNull
    public static SAViewEventBuilder<? extends SAViewEventBuilder<?>> clickPopupEvent(
            @NonNull Scene scene, boolean isGpsEnabled) {
        return buildEvent(buildPopupSpec(scene, isGpsEnabled, Action.CLICK));
    }

    @NonNull
    public static EventSpec buildBannerSpec(@NonNull Scene scene, @NonNull Action action) {
        return new EventSpec(BANNER_CATEGORY, scene.labelPrefix + "-定位权限-Banner", action);
    }

    @NonNull
    public static EventSpec buildPopupSpec(@NonNull Scene scene, boolean isGpsEnabled, @NonNull Action action) {
        // GPS on means the denial is the app's own, hence "App关闭"; GPS off gives "总开关关闭". Example:
        // CITY with GPS on gives label "城市页-定位权限-App关闭-小弹窗" under POPUP_CATEGORY.
        String appStatus = isGpsEnabled ? "App关闭" : "总开关关闭";
        String label = scene.labelPrefix + "-定位权限-" + appStatus + "-小弹窗";
        return new EventSpec(POPUP_CATEGORY, label, action);
    }

    @NonNull
    public static SAViewEventBuilder<? extends SAViewEventBuilder<?>> buildEvent(@NonNull EventSpec spec) {
        // The action chooses the base builder, SHOW to show() and CLICK to click(); the chained
        // setters yield a raw builder that is cast back to the declared return type.
        SAViewEventBuilder builder = spec.action == Action.SHOW
                ? SATracker.show() : SATracker.click();
        return (SAViewEventBuilder) builder.objModule(spec.module)
                .objType(spec.type)
                .category(spec.category)
                .action(spec.action.value)
                .label(spec.label);
    }

    /**
     * module and type are fixed to MODULE and TYPE for every spec; only category, label and action
     * vary.
     */
    public static final class EventSpec {
        public final String module = MODULE;
        public final String type = TYPE;
        public final String category;
        public final String label;
        public final Action action;

        public EventSpec(@NonNull String category, @NonNull String label, @NonNull Action action) {
            this.category = category;
            this.label = label;
            this.action = action;
        }
    }
}
