/*
 * Static helpers that build click and show analytics events for the car list and its search box,
 * calendar and map screens, plus small state holders that decide when an event should fire.
 * trackClick and trackShow wrap a label in an EventSpec. track then chooses a show or click
 * builder from the spec's type, fills the fixed module, object and category values, and sends the
 * event against the view. The label helpers join fixed prefixes with a menu item or a search box
 * variant, and the constants hold the fixed label texts.
 */
package com.zentaFen.feature.rentcar;

import android.view.View;

import com.sensorsdata.analytics.android.sdk.eventbuilder.SATracker;
import com.sensorsdata.analytics.android.sdk.eventbuilder.SAViewEventBuilder;

public final class IntCarListTracker {

    public static void trackClick(View view, String label) {
        track(view, buildClickSpec(label));
    }

    public static void trackShow(View view, String label) {
        track(view, buildShowSpec(label));
    }

    /**
     * Plain AND gates: an exposure, slide or date-pick event counts only when both flags are true.
     */
    public static boolean canExpose(boolean active, boolean finished) {
        return active && finished;
    }

    public static boolean canSlide(boolean active, boolean toast) {
        return active && toast;
    }

    public static boolean canPickDate(boolean active, boolean toast) {
        return active && toast;
    }

    /**
     * share ignores rawTitle and uses a fixed text. home, feedback and contactCS map to their own
     * fixed texts. Any other value uses rawTitle, or a fixed placeholder when rawTitle is null or
     * empty. Every result starts with topNavMorePrefix.
     */
    public static String moreMenuLabel(String value, String rawTitle) {
        String title;
        String result;
        if ("share".equals(value)) {
            result = topNavMorePrefix + "\u5206\u4eab";
        } else {
            if ("home".equals(value)) {
                title = "\u9996\u9875";
            } else if ("feedback".equals(value)) {
                title = "\u95ee\u9898\u53cd\u9988";
            } else if ("contactCS".equals(value)) {
                title = "\u5728\u7ebf\u5ba2\u670d";
            } else {
                title = rawTitle != null && rawTitle.length() != 0 ? rawTitle : "title\u4e3a\u7a7a";
            }
            result = topNavMorePrefix + title;
        }
        return result;
    }

    /**
     * isTime picks one of two suffixes. When isDiffPlace is false, one label is built and isRetrun
     * is ignored. Otherwise isRetrun picks the return or pick-up word, which gives two same-place
     * and four different-place labels in all.
     */
    public static String searchBoxLabel(boolean isDiffPlace, boolean isRetrun, boolean isTime) {
        String type = isTime ? "\u57ce\u5e02" : "\u5730\u70b9";
        String result;
        if (!isDiffPlace) {
            result = "app\u9876\u90e8\u641c\u7d22\u6846-\u53d6\u8fd8\u8f66" + type;
        } else {
            String target = isRetrun ? "\u8fd8\u8f66" : "\u53d6\u8f66";
            result = "app\u9876\u90e8\u641c\u7d22\u6846-\u5f02\u5730\u8fd8\u8f66-" + target + type;
        }

        return result;
    }

    public static String shareLable(String name) {
        // The name goes after the fixed share segment, under the same prefix as moreMenuLabel.
        return topNavMorePrefix + "\u5206\u4eab-" + name;
    }

    public static final class ExposureState {
        public boolean exposed;

        public boolean markExposed(boolean finished) {
            // True only on a change from not exposed to finished. Calls with true, true, false,
            // true return true, false, false, true, so a repeated finished state fires once.
            boolean trackNow = finished && !exposed;
            exposed = finished;
            return trackNow;
        }
    }

    public static final class MapGestureState {
        public boolean pending;

        public void setPending(boolean toast) {
            pending = toast;
        }

        /**
         * Read and clear: after setPending(true), two calls return true and then false.
         */
        public boolean consumePending() {
            boolean trackNow = pending;
            pending = false;
            return trackNow;
        }
    }

    public static final class DiffPlaceInteractionState {
        public final ExposureState exposure = new ExposureState();
        public boolean active;

        public void setActive(boolean active) {
            this.active = active;
        }

        public boolean isInactive() {
            return !active;
        }

        public boolean updateExposure(boolean event, boolean finished) {
            // Passes event && finished to the exposure state. active is not read here; it is only
            // exposed through isInactive.
            return exposure.markExposed(event && finished);
        }
    }

    public static final String bookRnUrl = "zentafen://native.to/rn/BookRN";
    public static final String topNavMorePrefix = "app\u9876\u90e8\u5bfc\u822a\u680f-\u66f4\u591a-";
    public static final String topSearchDiffCityPrefix = "app\u9876\u90e8\u641c\u7d22\u6846-\u5f02\u5730\u53d6\u8fd8";
    public static final String topSearchPickupTime = "app\u9876\u90e8\u641c\u7d22\u6846-\u53d6\u8f66\u65f6\u95f4";
    public static final String topSearchReturnTime = "app\u9876\u90e8\u641c\u7d22\u6846-\u8fd8\u8f66\u65f6\u95f4";
    public static final String topSearchResearch = "app\u9876\u90e8\u641c\u7d22\u6846-\u91cd\u65b0\u641c\u7d22";
    public static final String topSearchDiffReturnSwap = "app\u9876\u90e8\u641c\u7d22\u6846-\u5f02\u5730\u8fd8\u8f66-\u5f02\u5730\u53d6\u8fd8\u7f6e\u6362";
    public static final String topNavShareCancel = "app\u9876\u90e8\u5bfc\u822a\u680f-\u66f4\u591a-\u5206\u4eab-\u53d6\u6d88";
    public static final String pickupCalendar = "\u53d6\u8fd8\u65e5\u5386";
    public static final String pickupCalendarClose = "\u53d6\u8fd8\u65e5\u5386-\u5173\u95ed";
    public static final String calendarModifyDate = "\u53d6\u8fd8\u65e5\u5386-\u4fee\u6539\u65e5\u5386";
    public static final String calendarModifyPickupTime = "\u53d6\u8fd8\u65e5\u5386-\u4fee\u6539\u53d6\u8f66\u65f6\u95f4";
    public static final String calendarModifyReturnTime = "\u53d6\u8fd8\u65e5\u5386-\u4fee\u6539\u8fd8\u8f66\u65f6\u95f4";
    public static final String calendarConfirm = "\u53d6\u8fd8\u65e5\u5386-\u786e\u5b9a";
    public static final String returnMapPage = "app\u53d6\u8fd8\u5730\u56fe\u9875";
    public static final String returnMapBack = "app\u53d6\u8fd8\u5730\u56fe\u9875-\u8fd4\u56de";
    public static final String returnMapPointList = "app\u53d6\u8fd8\u5730\u56fe\u9875-\u53d6\u8fd8\u5730\u6807\u5217\u8868";
    public static final String returnMapCity = "app\u53d6\u8fd8\u5730\u56fe\u9875-\u53d6\u8f66\u57ce\u5e02";
    public static final String returnMapPointInput = "app\u53d6\u8fd8\u5730\u56fe\u9875-\u53d6\u8f66\u5730\u70b9\u8f93\u5165";
    public static final String returnMapHotSpot = "app\u53d6\u8fd8\u5730\u56fe\u9875-\u70ed\u95e8\u5730\u6807";
    public static final String returnMapCarCompany = "app\u53d6\u8fd8\u5730\u56fe\u9875-\u79df\u8f66\u516c\u53f8";
    public static final String returnMapSelect = "app\u53d6\u8fd8\u5730\u56fe\u9875-\u5730\u56fe\u9009\u62e9";
    public static final String returnMapClosePopup = "app\u53d6\u8fd8\u5730\u56fe\u9875-\u5173\u95ed\u53d6\u8f66\u70b9\u5f39\u7a97";
    public static final String setPickupPointButton = "app\u53d6\u8fd8\u5730\u56fe\u9875-\u8bbe\u4e3a\u53d6\u8f66\u70b9\u6309\u94ae";
    public static final String showAction = "show";
    public static final String clickAction = "click";
    public static final String mobileListPage = "m\u7aef\u5217\u8868\u9875";

    /**
     * The constructor order is (type, label, action). The spec's type holds the action string.
     */
    public static EventSpec buildClickSpec(String label) {
        // The same string goes in as type and action, so createEventBuilder picks click.
        return new EventSpec(clickAction, label, clickAction);
    }

    public static EventSpec buildShowSpec(String label) {
        return new EventSpec(showAction, label, showAction);
    }

    /**
     * objType and objId are always bookRnUrl, and category is always mobileListPage.
     */
    public static void track(View view, EventSpec spec) {
        // objModule is a fixed module string. The builder comes from the spec's type, and the
        // remaining fields are copied from the spec before track sends the event for the view.
        createEventBuilder(spec)
                .objModule("zzc_rental")
                .objType(spec.objId())
                .objId(spec.objId())
                .category(spec.category())
                .label(spec.label())
                .action(spec.action())
                .track(view);
    }

    public static SAViewEventBuilder<?> createEventBuilder(EventSpec spec) {
        // Only a type equal to showAction gives a show builder. Any other type, null included,
        // gives click.
        if (showAction.equals(spec.type())) {
            return SATracker.show();
        }
        return SATracker.click();
    }

    public static final class EventSpec {
        public final String action;
        public final String type;
        public final String label;

        public EventSpec(String type, String label, String action) {
            this.type = type;
            this.label = label;
            this.action = action;
        }

        public String type() {
            return type;
        }

        public String label() {
            return label;
        }

        public String action() {
            return action;
        }

        public String objId() {
            // Not stored per spec: every spec returns the same URL here and the same page constant
            // from category.
            return bookRnUrl;
        }

        public String category() {
            return mobileListPage;
        }
    }
}
