/*
 * Draws the native rental-car summary bar above a Cordova web list page and opens native date and
 * place pickers when JavaScript asks. The "carlistpagetitle" action fills the bar on the UI thread
 * through updateText and then tints it through updateColor; the bar's integer tag holds a display
 * index whose parity says whether the bar is tappable. The two picker actions save their action
 * name in a field, parse a RentCarInfo and open one of three window kinds. RentCarInfo events on
 * the EventBus reach reSearch, which answers the saved action and posts a delayed analytics click,
 * so initialize's bus registration must be balanced by onDestroy.
 */
package org.apache.cordova.plugin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.sensorsdata.analytics.android.sdk.eventbuilder.SAClickEventBuilder;
import com.sensorsdata.analytics.android.sdk.eventbuilder.SATracker;
import com.sensorsdata.analytics.android.sdk.util.JSONUtils;
import com.zentaFen.R;
import com.zentaFen.feature.homenative.ZZCLocalStorage;
import com.zentaFen.feature.homenative.crc.CrcLocalStorage;
import com.zentaFen.feature.homenative.crc.bean.CrcHeadersBean;
import com.zentaFen.feature.homenative.foreign.FrcLocalStorage;
import com.zentaFen.feature.homenative.motorhome.MHLocalStorage;
import com.zentaFen.feature.place.PlaceApi;
import com.zentaFen.feature.rentcar.BaseRentCarDateWindow;
import com.zentaFen.feature.rentcar.RentCarInfo;
import com.calneno.common.tool.ThreadManager;
import com.calneno.common.util.DateUtils;
import com.calneno.common.util.GsonUtils;
import com.calneno.common.util.NumberUtils;

import java.util.Locale;
import java.util.TimeZone;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.plugin.base.BasePlugin;
import org.apache.cordova.plugin.base.PluginResponse;
import org.apache.cordova.util.JSUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自驾搜索列表页的cordova插件
 */
public class CarListPageTitlePlugin extends BasePlugin {
    /**
     * Position of the text-colour string within the carlistpagetitle argument list.
     */
    private static final int TEXT_COLOR_INDEX = 7;
    /**
     * Name of the picker action most recently run; reSearch and the window listeners reply under
     * this name when they fire, so a newer picker request redirects replies still pending from an
     * older one. It stays null until a picker action has run.
     */
    private String action;

    /**
     * Handles three actions and returns true for each; every other action goes to
     * BasePlugin.execute.
     */
    @Override
    public boolean execute(final String action, final CordovaArgs args,
                           final CallbackContext callbackContext)
            throws JSONException {
        switch (action) {
            case "carlistpagetitle":
                // Argument 5 is the JavaScript to run on tap; it is read here, before the work is
                // posted to the UI thread.
                final String h5Js = args.optString(5);
                runOnUiThread(() -> {
                    // On a page without the rental bar the call does nothing and sends no reply.
                    final ViewGroup topLayout = findViewById(R.id.view_topabar_rent_car);
                    if (topLayout == null) {
                        return;
                    }
                    Object tagObj = topLayout.getTag();
                    // A missing or non-integer tag counts as index 1; odd indexes mean the bar is
                    // not tappable and even ones that it is.
                    int currentIndex = tagObj instanceof Integer ? (Integer) tagObj : 1;
                    boolean lastIndexEven = currentIndex % 2 == 0;
                    // The bar counts as tappable when the web side registered a listener or sent
                    // fallback JavaScript.
                    boolean available = callbackContext.hasListener() || !TextUtils.isEmpty(h5Js);
                    // Moves the index to the neighbour whose parity matches availability: tag 3
                    // with a listener becomes 4, tag 2 with neither listener nor script becomes 1,
                    // and tag 4 with a listener stays 4.
                    if (lastIndexEven) {
                        if (!available) {
                            currentIndex -= 1;
                        }
                    } else {
                        if (available) {
                            currentIndex += 1;
                        }
                    }
                    // updateText runs first because it stores the index tag and the colour tag
                    // that updateColor reads.
                    updateText(topLayout, currentIndex, args);
                    updateColor(topLayout);
                    // Replaces any earlier click handler; a registered listener gets an empty JSON
                    // object, otherwise the saved script is run in the web view, and with neither
                    // a tap does nothing.
                    topLayout.setOnClickListener(v -> {
                        if (callbackContext.hasListener()) {
                            listener(action, "{}");
                        } else {
                            if (!TextUtils.isEmpty(h5Js)) {
                                JSUtils.loadJavascript((SystemWebView) webView.getView(), h5Js);
                            }
                        }
                    });
                });
                // Returns at once; this action sends no reply of its own.
                return true;
            case "openDateSettingTool":
            case "crcRentCarSettingAlert":
                // For the crc alert, uiStyle "crc" is written into the argument-0 object before
                // argument 0 is read again as JSON text below.
                if("crcRentCarSettingAlert".equals(action)){
                    final JSONObject json = args.optJSONObject(0);
                    json.put("uiStyle", "crc");
                }
                this.action = action;
                // Argument 0 is parsed as JSON into a RentCarInfo; a null result is answered with
                // an error and no window opens.
                RentCarInfo info = GsonUtils.fromJson(args.optString(0), RentCarInfo.class);
                if (info == null) {
                    success(action, PluginResponse.error().toString());
                    return true;
                }
                runOnUiThread(() -> {
                    // All three window kinds are anchored to the page's topbarLayout view.
                    View parentView = findViewById(R.id.topbarLayout);
                    if (info.isCarStyle()) {
                        FrcLocalStorage frcLocalStorage = ZZCLocalStorage
                                .getInstance()
                                .getForeignStorage();
                        // The trip counts as same-place only when both city ids and landmark ids
                        // match; the same city with different landmarks gives "true".
                        if (TextUtils.equals(info.pickUpCityId, info.dropOffCityId)
                                && TextUtils.equals(info.pickUpLandmarkId, info.dropOffLandmarkId)) {
                            info.diffPlace = "false";
                        } else {
                            info.diffPlace = "true";
                        }
                        // Copies the getter results into the millis fields so the window receives
                        // numeric times.
                        info.pickUpMillis = info.getPickUpMillis();
                        info.dropOffMillis = info.getDropOffMillis();
                        // The allowed pickup start and latest drop-off come from the foreign
                        // storage, keyed by the device's default time-zone ID.
                        TimeZone timeZone = TimeZone.getDefault();
                        info.pickUpMinMillis = frcLocalStorage.getBufferedTimeMillis(timeZone.getID());
                        info.dropOffMaxMillis = frcLocalStorage.getEndTimeMillis(timeZone.getID());
                        // Style "time" opens the date-only window; any other value opens the
                        // combined place-and-date window.
                        if ("time".equals(info.timeToolStyle)) {
                            PlaceApi.createRentCarDateWindow(cordova.getActivity(), parentView, info);
                        } else {
                            PlaceApi.createRentCarWindow(cordova.getActivity(), parentView, info);
                        }
                    } else if (info.isMotorStyle()) {
                        MHLocalStorage storage = ZZCLocalStorage.getInstance()
                                .getMotorhomeStorage();
                        info.pickUpMinMillis = storage.getMinPickupTime();
                        info.dropOffMaxMillis = storage.getMaxReturnTime();
                        final BaseRentCarDateWindow dateWindow =
                                PlaceApi.createMHRentCarWindow(cordova.getActivity(), parentView, info);

                        // The motorhome window may be null, hence the guard; its listener forwards
                        // only results that carry a non-empty action, as a success under whatever
                        // this.action holds when it fires.
                        if (dateWindow != null) {
                            dateWindow.setOnActionListener(actionInfo -> {
                                if (actionInfo != null && !TextUtils.isEmpty(actionInfo.action)) {
                                    PluginResponse response = PluginResponse.success(actionInfo);
                                    listener(this.action, response.toString());
                                }
                            });
                        }
                    } else if (info.isCrcStyle()) {
                        CrcLocalStorage storage = ZZCLocalStorage.getInstance().getCrcStorage();
                        // A non-empty incoming flag overwrites the stored different-place setting;
                        // diffPlace is then always reloaded from storage, so empty input takes the
                        // stored value.
                        if (!TextUtils.isEmpty(info.diffPlace)) {
                            storage.setOPlace(info.isDiffPlace());
                        }
                        info.diffPlace = String.valueOf(storage.isOPlace());
                        if (storage.headers == null) {
                            storage.headers = new CrcHeadersBean();
                        }

                        // Stored header limits are replaced only by non-empty timestamps or by
                        // counts that parse above zero; a "0" count keeps the stored one.
                        if (!TextUtils.isEmpty(info.minTimestamp)) {
                            storage.headers.minTimestamp = info.minTimestamp;
                        }
                        if (!TextUtils.isEmpty(info.maxTimestamp)) {
                            storage.headers.maxTimestamp = info.maxTimestamp;
                        }
                        if (NumberUtils.parseInt(info.pickUpMaxSelectedSpace) > 0) {
                            storage.headers.pickUpMaxSelectedSpace = info.pickUpMaxSelectedSpace;
                        }
                        if (NumberUtils.parseInt(info.pickUpAndDropOffMaxDays) > 0) {
                            storage.headers.pickUpAndDropOffMaxDays = info.pickUpAndDropOffMaxDays;
                        }
                        if (NumberUtils.parseInt(info.pickUpAndDropOffMinHours) > 0) {
                            storage.headers.pickUpAndDropOffMinHours = info.pickUpAndDropOffMinHours;
                        }
                        if (NumberUtils.parseInt(info.pickUpAndDropOffDefaultHours) > 0) {
                            storage.headers.pickUpAndDropOffDefaultHours = info.pickUpAndDropOffDefaultHours;
                        }
                        // "crc_search" is one of the two action names reSearch accepts.
                        info.action = "crc_search";
                        // Limits are read back from storage, so the window sees the merged result
                        // of stored and incoming values.
                        info.pickUpMinMillis = storage.getMinAllowedTime();
                        info.dropOffMaxMillis = storage.getMaxDropTime();
                        info.pickUpMaxSelectedSpace = String.valueOf(storage.getPickUpMaxSpace());
                        info.pickUpAndDropOffMaxDays = String.valueOf(storage.getMaxDays());
                        info.pickUpAndDropOffMinHours = String.valueOf(storage.getMinHours());

                        // The pickup time is reset to the storage default when it is positive but
                        // before the minimum, or later than the latest drop-off; with minimum
                        // 1000, a pickup of 500 is reset while 0 is kept if the maximum is not
                        // negative.
                        long pickUpMillis = info.getPickUpMillis();
                        if ((pickUpMillis > 0 && pickUpMillis < info.pickUpMinMillis) || pickUpMillis > info.dropOffMaxMillis) {
                            info.pickUpMillis = storage.getDefaultTime(false);
                        }

                        info.anchorTag = "CRC_H5";
                        // Results of the crc window are forwarded the same way as those of the
                        // motorhome window.
                        PlaceApi.createCrcRentCarWindow(cordova.getActivity(), parentView, info)
                                .setOnActionListener(actionInfo -> {
                                    if (actionInfo != null && !TextUtils.isEmpty(actionInfo.action)) {
                                        PluginResponse response = PluginResponse.success(actionInfo);
                                        listener(this.action, response.toString());
                                    }
                                });
                    }
                });
                return true;
        }
        // Actions not handled above go to BasePlugin.
        return super.execute(action, args, callbackContext);
    }

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // Registration lets reSearch receive RentCarInfo events posted on the default bus.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops the default bus from delivering events to a destroyed plugin.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on an EventBus background thread; only "search" and "crc_search" events pass, and the
     * action is rewritten to "search" so the web side always sees that one name in the reply.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void reSearch(final RentCarInfo info) {
        if (!TextUtils.equals("search", info.action)
                && !TextUtils.equals("crc_search", info.action)) {
            return;
        }
        info.action = "search";
        final String streamName;
        final String objUrl;
        final String days;
        final String pickupKey;
        final String dropoffKey;
        // After a crc alert the reply goes through listener and the analytics use city-code keys;
        // after any other action, including none, it goes through success with city-id keys.
        if ("crcRentCarSettingAlert".equals(action)) {
            listener(action, PluginResponse.success(info).toString(), false);
            streamName = "cn_rental";
            objUrl = "zentafen://native.to/main/index/crc";
            days = CrcLocalStorage.formatDurationWithOptions(cordova.getActivity(),
                    info.getPickUpMillis(), info.getDropOffMillis(), false);
            pickupKey = "pickup_city_code";
            dropoffKey = "dropoff_city_code";
        } else {
            success(action, PluginResponse.success(info).toString());
            streamName = "zzc_rental";
            objUrl = info.isMotorStyle() ? "zentafen://native.to/main/index/motorhome" : "zentafen://native.to/main/index/zzc";
            // Motorhome days are counted from the event's own times, foreign days from storage,
            // and both are suffixed with 天.
            days = (info.isMotorStyle() ? MHLocalStorage.getRentalDays(info.getPickUpMillis(), info.getDropOffMillis()) : ZZCLocalStorage.getInstance().getForeignStorage().getRentalDays()) + "天";
            pickupKey = "pickup_city_id";
            dropoffKey = "dropoff_city_id";
        }
        // Analytics are sent 2000 ms later on the ThreadManager handler; any exception is dropped,
        // so tracking cannot affect the reply that was already sent.
        ThreadManager.getHandler().postDelayed(() -> {
            try {
                JSONObject obj = new JSONObject();
                obj.put("pickup_date", DateUtils.format(info.getPickUpMillis(), "yyyy-MM-dd HH:mm"));
                obj.put("dropoff_date", DateUtils.format(info.getDropOffMillis(), "yyyy-MM-dd HH:mm"));
                obj.put("days", days);
                obj.put("topic", "shortRent");
                obj.put(pickupKey, JSONUtils.notNull(info.pickUpCityId));
                obj.put(dropoffKey, JSONUtils.notNull(info.dropOffCityId));
                obj.put("pickup_city_name", JSONUtils.notNull(info.pickUpCityName));
                obj.put("dropoff_city_name", JSONUtils.notNull(info.dropOffCityName));
                obj.put("pickup_landmark_id", JSONUtils.notNull(info.pickUpLandmarkId));
                obj.put("dropoff_landmark_id", JSONUtils.notNull(info.dropOffLandmarkId));
                obj.put("pickup_landmark_name", JSONUtils.notNull(info.pickUpLandmarkName));
                obj.put("dropoff_landmark_name", JSONUtils.notNull(info.dropOffLandmarkName));
                obj.put("pickup_lat", JSONUtils.notNull(info.pickUpLandmarkLat));
                obj.put("dropoff_lat", JSONUtils.notNull(info.dropOffLandmarkLat));
                obj.put("pickup_lng", JSONUtils.notNull(info.pickUpLandmarkLng));
                obj.put("dropoff_lng", JSONUtils.notNull(info.dropOffLandmarkLng));
                SATracker.click().category("预订流程")
                        .label("search_list")
                        .action("vehicle_search")
                        .objModule(streamName)
                        .objType(objUrl)
                        .objId(objUrl)
                        .extProperties(obj)
                        .track(info.anchorView);
            } catch (Exception e) {
                //nothing to do
            }
        }, 2000);
    }

    /**
     * Static, so the bar can be refreshed by other code too; a null layout is ignored. The index
     * tag is stored first, before any early return.
     */
    public static void updateText(final ViewGroup layout, int currentIndex, CordovaArgs args) {
        if (layout == null) {
            return;
        }
        layout.setTag(currentIndex);

        // The bar's sibling title and tab layouts in the parent are hidden, so the bar takes their
        // place.
        View view = (View) layout.getParent();
        View titleLayout = view.findViewById(R.id.titleLayout);
        if (titleLayout != null) {
            titleLayout.setVisibility(View.GONE);
        }
        View tabLayout = view.findViewById(R.id.tabLayout);
        if (tabLayout != null) {
            tabLayout.setVisibility(View.GONE);
        }
        final TextView rentCarPickLocation = layout.findViewById(R.id.tv_pickup_return_location);
        final TextView pickLocationText = layout.findViewById(R.id.tv_topbar_rent_car_pickup_location);
        final TextView pickupDateText = layout.findViewById(R.id.tv_topbar_rent_car_pickup_date);
        final TextView rentDaysText = layout.findViewById(R.id.tv_topbar_rent_car_days);
        final TextView returnLocationText = layout.findViewById(R.id.tv_topbar_rent_car_return_location);
        final TextView returnDateText = layout.findViewById(R.id.tv_topbar_rent_car_return_date);
        ImageView rentDateIv = layout.findViewById(R.id.iv_topbar_rent_car_days);
        ImageView lineLeftIcon = layout.findViewById(R.id.iv_topbar_rent_car_pickup_arrow);
        ImageView lineRightIcon = layout.findViewById(R.id.iv_topbar_rent_car_return_arrow);
        ImageView iv_topbar_rent_car_edit = layout.findViewById(R.id.iv_topbar_rent_car_edit);

        String pickupLocationStr, returnLocationStr, pickupDateStr, returnDateStr, daysStr;
        // With arguments every text comes from them; without arguments, indexes 1–2 read the
        // foreign storage and 3–4 the motorhome storage, and any other index returns with the
        // views unchanged.
        if (args != null) {
            //0:起始位置名称，1:结束位置名称，2:起始日期 月-日 时:分，3:结束日期 月-日 时:分，4:租赁天数名称，5:点击时执行的JS，6:uiStyle，7:文字颜色
            pickupLocationStr = args.optString(0);
            returnLocationStr = args.optString(1);
            pickupDateStr = args.optString(2);
            returnDateStr = args.optString(3);
            daysStr = args.optString(4);

            // Saves the parsed colour, or null, as a tag for updateColor to read.
            updateTextColor(layout, args.optString(7));

            String uiStyle = args.optString(6);
            // Only uiStyle "crc_h5" hides the days label and re-anchors the return date and the
            // left arrow.
            if ("crc_h5".equals(uiStyle)) {
                rentDaysText.setVisibility(View.GONE);
                setCRC(pickLocationText, returnDateText, returnLocationText, lineLeftIcon);
            }
        } else {
            long pickUpTime;
            long dropOffTime;
            int days;
            switch (currentIndex) {
                case 1:
                case 2:
                    FrcLocalStorage frcLocalStorage = ZZCLocalStorage
                            .getInstance()
                            .getForeignStorage();
                    boolean diffPlace = frcLocalStorage.isDiffPlace();
                    pickupLocationStr = frcLocalStorage.getPickUpLandmarkName();
                    // A same-place trip uses the pickup name for the return, which later selects
                    // the single-location display.
                    returnLocationStr = diffPlace
                            ? frcLocalStorage.getDropOffLandmarkName() : pickupLocationStr;

                    pickUpTime = frcLocalStorage.getPickUpTimeMillis();
                    dropOffTime = frcLocalStorage.getReturnTimeMillis();
                    days = frcLocalStorage.getRentalDays();
                    break;
                case 3:
                case 4:
                    MHLocalStorage mhLocalStorage = ZZCLocalStorage
                            .getInstance()
                            .getMotorhomeStorage();
                    pickupLocationStr = mhLocalStorage.getPickupCityName();
                    returnLocationStr = mhLocalStorage.getReturnCityName();

                    pickUpTime = mhLocalStorage.getPickupTime();
                    dropOffTime = mhLocalStorage.getReturnTime();
                    days = MHLocalStorage.getRentalDays(pickUpTime, dropOffTime);
                    break;
                default:
                    return;
            }

            pickupDateStr = DateUtils.format(pickUpTime, "MM-dd HH:mm");
            returnDateStr = DateUtils.format(dropOffTime, "MM-dd HH:mm");
            // Days render as the number followed by the home_day string, for example 3 then that
            // string.
            daysStr = String.format(Locale.CHINA,
                    "%d%s", days, layout.getContext().getString(R.string.home_day));
        }

        //ui
        if (currentIndex % 2 == 0) {
            // An even index shows the edit icon but does not re-show the arrows hidden by an odd
            // index on an earlier call.
            iv_topbar_rent_car_edit.setVisibility(View.VISIBLE);
        } else {
            // An odd index hides both arrows and the edit icon.
            lineLeftIcon.setVisibility(View.GONE);
            lineRightIcon.setVisibility(View.GONE);
            iv_topbar_rent_car_edit.setVisibility(View.GONE);
        }
        //text
        pickLocationText.setText(pickupLocationStr);
        pickupDateText.setText(pickupDateStr);
        rentDaysText.setText(daysStr);
        returnLocationText.setText(returnLocationStr);
        returnDateText.setText(returnDateStr);
        rentCarPickLocation.setText(pickupLocationStr);

        // Different names show separate pickup and return labels and the days icon; equal names
        // show only the combined label, and INVISIBLE keeps the hidden views' space in the layout.
        if (!TextUtils.equals(pickupLocationStr, returnLocationStr)) {
            pickLocationText.setVisibility(View.VISIBLE);
            returnLocationText.setVisibility(View.VISIBLE);
            rentDateIv.setVisibility(View.VISIBLE);
            rentCarPickLocation.setVisibility(View.GONE);
        } else {
            pickLocationText.setVisibility(View.INVISIBLE);
            returnLocationText.setVisibility(View.INVISIBLE);
            rentDateIv.setVisibility(View.INVISIBLE);
            rentCarPickLocation.setVisibility(View.VISIBLE);
        }

        // The bar is made visible only after it is filled; the early return above leaves its
        // visibility as it was.
        layout.setVisibility(View.VISIBLE);
    }

    /**
     * Colour precedence: an explicit colour tag, then a true Boolean tag keyed by the layout's id,
     * which gives white text, then a gray arrow with dark text for even indexes and gray text for
     * odd ones.
     */
    public static void updateColor(final ViewGroup layout) {
        final Context context = layout.getContext();

        Object currentTextColor = layout.getTag(R.id.tag_car_list_page_title_text_color);
        Integer newColor = currentTextColor instanceof Integer ? (Integer) currentTextColor : null;
        // -1 is 0xFFFFFFFF, opaque white, so the white branch also leaves the days icon white.
        int textColor = -1;
        int arrowColor = -1;
        if (newColor != null) {
            textColor = newColor;
            arrowColor = newColor;
        } else {
            Object height = layout.getTag(layout.getId());
            if (height instanceof Boolean && (Boolean) height) {
                textColor = Color.WHITE;
            } else {
                arrowColor = ContextCompat.getColor(context, R.color.zzc_gray_9ea1b0);
                Object tag = layout.getTag();
                int lastIndex = tag instanceof Integer ? (Integer) tag : 1;
                if (lastIndex % 2 == 0) {
                    textColor = ContextCompat.getColor(context, R.color.textColor_33);
                } else {
                    textColor = arrowColor;
                }
            }
        }

        final TextView daysTv = layout.findViewById(R.id.tv_topbar_rent_car_days);
        daysTv.setTextColor(textColor);
        final Drawable daysBg = daysTv.getBackground();
        if (daysBg instanceof GradientDrawable) {
            // mutate keeps the stroke change from reaching other views that share the same
            // drawable state.
            final GradientDrawable gradientBg = (GradientDrawable) daysBg.mutate();
            // Half a density-independent pixel, rounded, and at least 1 px: density 3 gives 1.5
            // and rounds to 2, density 0.75 gives 0.375 and is raised to 1.
            final int strokeWidth = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density * 0.5F));
            // Without an explicit colour the border uses the line_color_dee1e6 resource.
            final int strokeColor = newColor == null ? ContextCompat.getColor(context, R.color.line_color_dee1e6) : newColor;
            gradientBg.setColor(Color.TRANSPARENT);
            gradientBg.setStroke(strokeWidth, strokeColor);
            daysTv.setBackground(gradientBg);
        }
        final ImageView daysIconIv = layout.findViewById(R.id.iv_topbar_rent_car_days);
        ImageViewCompat.setImageTintMode(daysIconIv, PorterDuff.Mode.SRC_IN);
        ImageViewCompat.setImageTintList(daysIconIv, ColorStateList.valueOf(arrowColor));

        ((TextView) layout.findViewById(R.id.tv_pickup_return_location))
                .setTextColor(textColor);
        ((TextView) layout.findViewById(R.id.tv_topbar_rent_car_pickup_location))
                .setTextColor(textColor);
        ((TextView) layout.findViewById(R.id.tv_topbar_rent_car_pickup_date)).
                setTextColor(textColor);
        ((TextView) layout.findViewById(R.id.tv_topbar_rent_car_return_location)).
                setTextColor(textColor);
        ((TextView) layout.findViewById(R.id.tv_topbar_rent_car_return_date)).
                setTextColor(textColor);

        ImageView leftLineIv = layout.findViewById(R.id.iv_topbar_rent_car_pickup_arrow);
        ImageViewCompat.setImageTintMode(leftLineIv, PorterDuff.Mode.SRC_IN);
        ImageViewCompat.setImageTintList(leftLineIv, ColorStateList.valueOf(textColor));

        ImageView rightLineIv = layout.findViewById(R.id.iv_topbar_rent_car_return_arrow);
        ImageViewCompat.setImageTintMode(rightLineIv, PorterDuff.Mode.SRC_IN);
        ImageViewCompat.setImageTintList(rightLineIv, ColorStateList.valueOf(textColor));

        final ImageView editIv = layout.findViewById(R.id.iv_topbar_rent_car_edit);
        // The edit icon is tinted only for an explicit colour; otherwise its tint is cleared so
        // the drawable shows its own colours.
        if (newColor != null) {
            ImageViewCompat.setImageTintMode(editIv, PorterDuff.Mode.SRC_IN);
            ImageViewCompat.setImageTintList(editIv, ColorStateList.valueOf(newColor));
        } else {
            ImageViewCompat.setImageTintList(editIv, null);
        }
    }

    /**
     * Re-anchors two views for the crc_h5 layout; the changes are posted to each view's queue so
     * they run after the current UI work, and -1 clears a ConstraintLayout constraint.
     */
    private static void setCRC(final TextView pickLocationText,
                               final TextView returnDateText,
                               final TextView returnLocationText,
                               final ImageView lineLeftIcon) {
        returnDateText.post(new Runnable() {
            @Override
            public void run() {
                // The return date is aligned to the left edge of the return location.
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) returnDateText.getLayoutParams();
                lp.leftMargin = 0;
                lp.leftToLeft = returnLocationText.getId();
                lp.rightToRight = -1;
                lp.rightToLeft = -1;
                lp.leftToRight = -1;
                returnDateText.setLayoutParams(lp);
            }
        });
        lineLeftIcon.post(new Runnable() {
            @Override
            public void run() {
                // The left arrow is aligned to the right edge of the pickup location.
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) lineLeftIcon.getLayoutParams();
                lp.rightMargin = 0;
                lp.rightToRight = pickLocationText.getId();
                lp.leftToLeft = -1;
                lp.rightToLeft = -1;
                lp.leftToRight = -1;
                lineLeftIcon.setLayoutParams(lp);
            }
        });
    }

    /**
     * Color.parseColor accepts forms such as "#RRGGBB", "#AARRGGBB" or a colour name; empty or
     * unparseable input stores null, which sends updateColor back to its fallbacks.
     */
    private static void updateTextColor(ViewGroup viewGroup, String color) {
        Integer textColor = null;
        if (!TextUtils.isEmpty(color)) {
            try {
                textColor = Color.parseColor(color);
            } catch (IllegalArgumentException ignored) {
            }
        }
        viewGroup.setTag(R.id.tag_car_list_page_title_text_color, textColor);
    }
}
