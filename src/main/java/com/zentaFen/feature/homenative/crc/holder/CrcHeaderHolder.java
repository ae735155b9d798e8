/*
 * Drives the domestic car-rental search header in a home feed list, and decides whether it shows
 * the normal search button or a customized layout. render copies the pickup and return times and
 * places from the shared CrcLocalStorage into the bound data and fills the date, duration, alert
 * and pre-authorization widgets. It then switches views through updateSearchCustomizationViews,
 * based on whether the pickup city, or the return city when returning elsewhere, appears in the
 * data's customization city codes. Clicks open city or landmark pages, the calendar activity, or a
 * search URL. A search first passes validateSearch, which writes the extra query into storage.
 * After it runs, the data is flagged for reload and published. injectViews must run before render,
 * because render and the click handlers use the views and adapter it sets up.
 */
package com.zentaFen.feature.homenative.crc.holder;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andexert.calendarlistview.library.model.PickDropCalendarBean;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.sensorsdata.analytics.android.sdk.eventbuilder.SATracker;
import com.zentaFen.R;
import com.zentaFen.feature.home.launch.PermissionDialog;
import com.zentaFen.feature.homenative.BaseHeaderHolder;
import com.zentaFen.feature.homenative.ZZCLocalStorage;
import com.zentaFen.feature.homenative.bean.HolidayAlert;
import com.zentaFen.feature.homenative.bean.SearchFeaturedBean;
import com.zentaFen.feature.homenative.crc.CrcLocalStorage;
import com.zentaFen.feature.homenative.crc.bean.CrcHeadersBean;
import com.zentaFen.feature.homenative.crc.calendar.CrcCalendarActivity;
import com.zentaFen.feature.homenative.utils.FeedUtils;
import com.zentaFen.feature.language.LanguageUtils;
import com.zentaFen.feature.react.CNCarRentalActivity;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.framework.livevw.util.ActivityUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.image.ImageLoader;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportAdapter;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@HolderRes(R.layout.item_home_header_crc_new)
public class CrcHeaderHolder extends BaseHeaderHolder<CrcHeadersBean> implements View.OnClickListener {
    /**
     * Shared rental storage. It is re-read from ZZCLocalStorage in render, onClick,
     * setHeaderVisible and openCalendar, and validateSearch depends on it having been assigned by
     * one of them.
     */
    public CrcLocalStorage localStorage;
    /**
     * Default city text, loaded from resources in render. It is the fallback whenever a stored
     * city preference is used.
     */
    public String cityName;
    /**
     * Default landmark text, loaded from resources in render. It is the fallback for stored
     * landmark preferences.
     */
    public String landmarkName;
    public AppCompatTextView authGoTextView;
    /**
     * The first text shows the office-hours time alert and the second shows a holiday or
     * pickup-time alert. diffPlaceDescText shows the different-return-place alert.
     */
    public TextView searchDescText1, searchDescText2, diffPlaceDescText;
    /**
     * Visible only when the pre-authorization has a name. Its checked state feeds validateSearch
     * and is persisted under the pref key m_zzc_crc_ali_zhima_check.
     */
    public CheckBox authCheckBox;

    /**
     * Normal-mode background pieces, hidden while the customized layout is shown.
     */
    public ImageView headerMask, blueBg;
    
    //  开关盖  start
    //  定制搜索按钮
    public AppCompatTextView searchCustomizationText;
    //  定制搜索按钮容器
    public View searchCustomizationContainer;
    //  定制搜索按钮图标
    public ImageView searchCustomizationIcon;
    //  定制搜索按钮文字图片
    public ImageView searchCustomizationIv;
    //  定制搜索按钮角标图片
    public ImageView searchCustomizationTagIv;
    /**
     * Keyword row, hidden in customized mode and shown again in normal mode.
     */
    public View keywordLayout2;
    /**
     * Grid of customization items. It starts with 3 columns, and updateSearchCustomizationViews
     * resets the span count from the data.
     */
    public RecyclerView customizationRecycler;
    public View customizationBlueBg;
    public View customizationTopBg;
    /**
     * Adapter for the customization grid. It holds an optional title item followed by the
     * customization list.
     */
    public TalentSupportAdapter talentAdapter;
    /**
     * Its background and bottom margin differ by mode: white with a 30dp margin when customized,
     * the header shape with a 10dp margin otherwise.
     */
    public View whiteViewBg;
    //  当前城市是否为定制城市
    public boolean isCustomizationCity = false;
    //  搜索附加信息
    public SearchFeaturedBean searchFeatured;
    //  开关盖 end

    public CrcHeaderHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void setSearchFeatured(SearchFeaturedBean searchFeatured) {
        // The value is kept even when hidden, so render can copy it into data and normal mode can
        // restore it later.
        this.searchFeatured = searchFeatured;
        // In a customization city the featured images stay hidden instead of going through the
        // base logic, so they don't show beside the customized button.
        if (isCustomizationCity) {
            if (this.searchFeaturedIv != null) {
                this.searchFeaturedIv.setVisibility(View.GONE);
            }
            if (this.subFeaturedIv != null) {
                this.subFeaturedIv.setVisibility(View.GONE);
            }
        } else {
            super.setSearchFeatured(searchFeatured);
        }
    }

    public void clickSearch() {
        // Simulates a tap, so whatever click listener is on searchTv runs. Nothing happens if the
        // view isn't bound.
        if (this.searchTv != null) {
            this.searchTv.performClick();
        }
    }

    /**
     * Appends fr=5, the encoded pickup city and an encoded summary sentence to the link. For a
     * same-place rental the sentence is "city landmark，pick-drop". For a different-place rental it
     * labels both the pickup and the return place. If encoding throws, the link is returned
     * without the added parameters.
     */
    public final String buildSearchCustomizationUrl(String link) {
        CrcLocalStorage storage = ZZCLocalStorage.getInstance().getCrcStorage();
        // This local value shadows the field. The field is only the fallback when no city
        // preference is stored.
        String cityName = CrcLocalStorage.getPref("m_zzc_crc_get_city_name", this.cityName);
        String pickTime = storage.formatDate(storage.getPickTime(), "yyyy年M月d日 HH:mm");
        String dropTime = storage.formatDate(storage.getDropTime(), "yyyy年M月d日 HH:mm");
        String firstSentence;
        if (storage.isOPlace()) {
            firstSentence = "取车：" + CrcLocalStorage.getPref("m_zzc_crc_get_city_name", this.cityName) + " " +
                    CrcLocalStorage.getPref("m_zzc_crc_get_landmark_name", this.landmarkName) + "，" +
                    "还车：" + CrcLocalStorage.getPref("m_zzc_crc_return_city_name", this.cityName) + " " +
                    CrcLocalStorage.getPref("m_zzc_crc_return_landmark_name", this.landmarkName) + "，" +
                    pickTime + "-" + dropTime;
        } else {
            firstSentence = CrcLocalStorage.getPref("m_zzc_crc_get_city_name", this.cityName) + " " +
                    CrcLocalStorage.getPref("m_zzc_crc_get_landmark_name", this.landmarkName) + "，" +
                    pickTime + "-" + dropTime;
        }
        // Both encodings sit in one assignment, so a failure leaves the link unchanged rather than
        // half appended.
        try {
            link = link + "&fr=5&city=" + URLEncoder.encode(cityName, "UTF-8") +
                    "&1st_sent=" + URLEncoder.encode(firstSentence, "UTF-8");
        } catch (Exception ignored) {
        }
        return link;

    }

    /**
     * Opens the search wrapped by CNCarRentalActivity.buildUrlWithDowngrade under the tag
     * crc_header. The same extProp object goes to buildSearchUrl and then to the click tracker, so
     * anything the builder puts into it gets reported.
     */
    public final void openCarRentalSearch(View view, @Nullable String extraParam) {
        if (!validateSearch(extraParam)) return;
        Context context = getContext();
        JSONObject extProp = new JSONObject();
        AppUrlUtils.routeAndOpen(context, CNCarRentalActivity.buildUrlWithDowngrade("crc_header",
                CrcLocalStorage.buildSearchUrl(extProp)));
        trackSearchClick(view, extProp);
    }

    /**
     * Same flow as openCarRentalSearch, but it opens the built search URL directly, without the
     * downgrade wrapper. It is used by the featured-image click.
     */
    public final void openSearchUrl(View view, @Nullable String extraParam) {
        if (!validateSearch(extraParam)) return;
        Context context = getContext();
        JSONObject extProp = new JSONObject();
        AppUrlUtils.routeAndOpen(context, CrcLocalStorage.buildSearchUrl(extProp));
        trackSearchClick(view, extProp);
    }

    /**
     * Returns true only when data is bound and the pickup time is not before the storage's minimum
     * allowed time. It always overwrites localStorage.extraQuery first, even when it then returns
     * false.
     */
    public final boolean validateSearch(@Nullable String extraParam) {
        if (this.data == null) return false;
        localStorage.extraQuery = extraParam;
        // The pre-auth parameter is added only when the checkbox is both checked and visible. For
        // example, extraParam "a=1" and pre-auth "b=2" give "a=1&b=2", and a null extraParam gives
        // just "b=2".
        if (this.data.preAuth != null && !TextUtils.isEmpty(this.data.preAuth.extraParam)) {
            if (authCheckBox.isChecked() && authCheckBox.getVisibility() == View.VISIBLE) {
                if (TextUtils.isEmpty(localStorage.extraQuery)) {
                    localStorage.extraQuery = this.data.preAuth.extraParam;
                } else {
                    localStorage.extraQuery += "&" + this.data.preAuth.extraParam;
                }
            }
        }
        // A pickup time already past the bookable minimum sends the user to the calendar to choose
        // new dates instead of searching.
        if (this.data.pickupTimestamp < localStorage.getMinAllowedTime()) {
            this.openCalendar(false, "CrcRentCarFragment_search");
            return false;
        }
        return true;
    }

    /**
     * Fills a PickDropCalendarBean from the bound times and the storage limits, then starts
     * CrcCalendarActivity with a bottom-to-top animation. returnCar picks the stored zip code at
     * index 2 of the last search params instead of index 0. evtRef travels as the drop
     * description.
     */
    private void openCalendar(boolean returnCar, String evtRef) {
        localStorage = ZZCLocalStorage.getInstance().getCrcStorage();
        PickDropCalendarBean bean = new PickDropCalendarBean();
        long realPickupTime, realReturnTime;
        realPickupTime = this.data.pickupTimestamp;
        realReturnTime = this.data.returnTimestamp;
        //  取车时间早于可预订的最小时间时，重置为默认取车时间及默认租期
        if (realPickupTime < localStorage.getMinAllowedTime()) {
            realPickupTime = localStorage.getDefaultTime(false);
            // The replacement return time keeps the default rental length. For example, if
            // durationMillis is two days, the return lands two days after the default pickup.
            realReturnTime = realPickupTime + CrcLocalStorage.durationMillis;
            bean.setPickUpDescription(getContext().getString(R.string.app_home_search_message_desc));
        }
        bean.setStartTime(realPickupTime);
        bean.setEndTime(realReturnTime);
        bean.setStartDisplayTime(localStorage.getMinAllowedTime());
        bean.setEndDisplayTime(localStorage.getMaxDropTime());
        bean.setPickUpOffset(localStorage.getPickUpMaxSpace());
        bean.setDuration(localStorage.getMaxDays());
        bean.setReturnOffset(localStorage.getMinHours());
        bean.setLabel(data.landmarkPrompt);
        // The index use relies on the returned array having at least three entries.
        String[] searchParams = FeedUtils.getLastSearchParams("domestic_car_rental");
        bean.setZipCode(returnCar ? searchParams[2] : searchParams[0]);
        bean.setDropDescription(evtRef);
        FragmentActivity activity = ActivityUtils.getFragmentActivity(getContext());
        Intent intent = new Intent(activity, CrcCalendarActivity.class);
        intent.putExtra("data", bean);

        // The time alert is passed only when it has content, so the calendar receives it only if
        // there is text to show.
        if (this.data.timeAlert != null && !TextUtils.isEmpty(this.data.timeAlert.content)) {
            intent.putExtra("timeAlert", this.data.timeAlert);
        }
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_open_from_bottom_to_top, R.anim.activity_keep_status);
    }

    /**
     * Shows the alert only when it has content and storage reports a return place different from
     * the pickup. Otherwise the view is hidden.
     */
    public final void showDiffPlaceAlert(CrcLocalStorage localStorage) {
        if (this.data.diffPlaceAlert != null && !TextUtils.isEmpty(this.data.diffPlaceAlert.content)
        && localStorage.isReturnDifferent()) {
            diffPlaceDescText.setText(this.data.diffPlaceAlert.content);
            diffPlaceDescText.setVisibility(View.VISIBLE);
        } else {
            diffPlaceDescText.setVisibility(View.GONE);
        }
    }

    /**
     * Sends an analytics click event with the given properties. It then sets shouldReload and
     * publishes the data, which both search paths rely on after opening a URL.
     */
    public final void trackSearchClick(View view, JSONObject extraProp) {
        SATracker.click()
                .category("预订流程")
                .label("search_list")
                .action("vehicle_search")
                .extProperties(extraProp)
                .track(view);
        this.data.shouldReload = true;
        publish(this.data);
    }

    @Override
    public void injectViews() {
        // Base views are bound first. subFeaturedIv is then rebound to this layout's own id.
        super.injectViews();
        diffPlaceDescText = findView(R.id.diffPlaceDescTv);
        searchDescText1 = findView(R.id.searchDesc1Tv);
        searchDescText2 = findView(R.id.searchDesc2Tv);
        authCheckBox = findView(R.id.authCheckBox);
        authGoTextView = findView(R.id.authGoTv);
        this.subFeaturedIv = findView(R.id.searchFeaturedSubIv);
        headerMask = findView(R.id.headerMask);
        blueBg = findView(R.id.blueBg);
        
        //  开关盖 start
        customizationRecycler = findView(R.id.customizationRv);
        customizationBlueBg = findView(R.id.customizationBlueBg);
        customizationTopBg = findView(R.id.customizationTopBg);
        whiteViewBg = findView(R.id.whiteViewBg);
        keywordLayout2 = findView(R.id.keywordLayout);
        searchCustomizationText = findView(R.id.searchCustomizationTv);
        searchCustomizationText.setOnClickListener(this);
        searchCustomizationContainer = findView(R.id.searchCustomizationContainer);
        searchCustomizationContainer.setOnClickListener(this);
        searchCustomizationIcon = findView(R.id.searchCustomizationIcon);
        searchCustomizationIv = findView(R.id.searchCustomizationIv);
        searchCustomizationTagIv = findView(R.id.searchCustomizationTagIv);
        // Three vertical columns to start with. updateSearchCustomizationViews later replaces the
        // span count and span lookup.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false);
        customizationRecycler.setLayoutManager(gridLayoutManager);
        talentAdapter = new TalentSupportAdapter();
        // Both holder types are registered, so the adapter can show the title item and the
        // customization items in one list.
        talentAdapter.registerHolder(CrcHeaderCustomizationTitleHolder.class);
        talentAdapter.registerHolder(CrcHeaderCustomizationHolder.class);
        customizationRecycler.setAdapter(talentAdapter);
        //  开关盖 end
        if (PermissionDialog.isRequestExpired()) {
            publish(this.itemView);
        }

    }

    @Override
    public void render() {
        // A featured bean set earlier through setSearchFeatured replaces the one in the data
        // before the base render runs.
        if (searchFeatured != null) {
            this.data.searchFeatured = searchFeatured;
        }
        localStorage = ZZCLocalStorage.getInstance().getCrcStorage();
        boolean oPlace = localStorage.isOPlace();
        // The bound times are refreshed from storage on each render, so later alert checks and
        // validateSearch see the current selection.
        this.data.pickupTimestamp = localStorage.getPickTime();
        this.data.returnTimestamp = localStorage.getDropTime();
        
        //  开关盖  start
        isCustomizationCity = false;
        if (this.data.customizationCityCode != null && !this.data.customizationCityCode.isEmpty()) {
            //  判断定制城市代码
            String currentCityCode = CrcLocalStorage.getCityCode();
            //  异地还车时才比较还车城市
            String currentReturnCityCode = oPlace ? CrcLocalStorage.getReturnCityCode() : "";
            for (String cityCode : this.data.customizationCityCode) {
                // A match on either code is enough. For example, codes [A, B] with pickup C and a
                // different return to B give true, but a same-place rental picking up at C gives
                // false.
                if (TextUtils.equals(cityCode, currentCityCode) || TextUtils.equals(cityCode, currentReturnCityCode)) {
                    isCustomizationCity = true;
                    break;
                }
            }
        }
        //  开关盖   end
        
        super.render();
        // The slide button and the return rows follow the different-place flag.
        this.slideButton.setOpen(oPlace);
        setRowsVisibility(oPlace ? View.VISIBLE : View.GONE);
        cityName = getContext().getString(R.string.default_city_cn);
        landmarkName = getContext().getString(R.string.default_landmark_cn);
        setPickupCity(CrcLocalStorage.getPref("m_zzc_crc_get_city_name", cityName));
        setPickupLandmark(CrcLocalStorage.getPref("m_zzc_crc_get_landmark_name", landmarkName));
        refreshPickupLandmarkWidth();
        setReturnCity(CrcLocalStorage.getPref("m_zzc_crc_return_city_name", cityName));
        setReturnLandmark(CrcLocalStorage.getPref("m_zzc_crc_return_landmark_name", landmarkName));
        if (oPlace) {
            refreshReturnLandmarkWidth();
        }
        localStorage.updateDuration();
        String duration = CrcLocalStorage.formatDuration(getContext(), this.data.pickupTimestamp, this.data.returnTimestamp);
        // The left padding is reused as the base for the other sides.
        int defTopBottomPadding = this.dayCountTv.getPaddingLeft();
        int lineBreakIndex = duration.indexOf('\n');
        // A duration text containing a line break gets 11dp text and half the base padding on top
        // and bottom, so two lines fit. Single-line text gets 12dp with no vertical padding. For
        // example, a base of 8px gives 4px top and bottom.
        if (lineBreakIndex > 0) {
            this.dayCountTv.setGravity(Gravity.CENTER_VERTICAL);
            this.dayCountTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            this.dayCountTv.setPadding(defTopBottomPadding, defTopBottomPadding / 2,
                    defTopBottomPadding, defTopBottomPadding / 2);
        } else {
            this.dayCountTv.setGravity(Gravity.CENTER);
            this.dayCountTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            this.dayCountTv.setPadding(defTopBottomPadding, 0, defTopBottomPadding, 0);
        }
        this.dayCountTv.setText(duration);

        showDiffPlaceAlert(localStorage);

        // The time alert shows only when the current pickup or return time falls outside the
        // office hours.
        if (this.data.timeAlert != null && this.data.timeAlert.isOutsideOfficeTime(this.data.pickupTimestamp, this.data.returnTimestamp)) {
            searchDescText1.setText(this.data.timeAlert.content);
            searchDescText1.setVisibility(View.VISIBLE);
        } else {
            searchDescText1.setVisibility(View.GONE);
        }

        // Picks the first alert whose holiday range contains the pickup or the return time. A
        // non-matching entry resets the variable, so it ends as null when nothing matches.
        HolidayAlert holidayAlert = null;
        if (this.data.holidayAlerts != null && this.data.holidayAlerts.size() > 0) {
            for (int i = 0; i < this.data.holidayAlerts.size(); i++) {
                holidayAlert = this.data.holidayAlerts.get(i);
                if (holidayAlert != null && (holidayAlert.isWithinHolidayRange(this.data.pickupTimestamp) || holidayAlert.isWithinHolidayRange(this.data.returnTimestamp))) {
                    break;
                } else {
                    holidayAlert = null;
                }
            }
        }
        // A holiday alert takes priority over the pickup-time alert for the second description
        // line.
        if (holidayAlert != null) {
            searchDescText2.setText(holidayAlert.content);
            searchDescText2.setVisibility(View.VISIBLE);
        } else if (this.data.pickUpTimeAlert != null && this.data.pickUpTimeAlert.isWithinLimit(this.data.pickupTimestamp)) {
            searchDescText2.setText(this.data.pickUpTimeAlert.content);
            searchDescText2.setVisibility(View.VISIBLE);
        } else {
            searchDescText2.setVisibility(View.GONE);
        }

        // The checkbox appears only when the pre-auth has a name, and the link text only when it
        // has link text. The whole block is hidden when there is no pre-auth content.
        if (this.data.preAuth != null && this.data.preAuth.hasContent()) {
            if (!TextUtils.isEmpty(this.data.preAuth.name)) {
                authCheckBox.setVisibility(View.VISIBLE);
                authCheckBox.setText(this.data.preAuth.name);
                if (this.data.preAuth.checkbox) {
                    authCheckBox.setButtonDrawable(R.drawable.selector_icon_driver_age);
                    authCheckBox.setPadding(SizeUtils.dp2px(4f), 0, 0, 0);
                    // The stored string is parsed as a boolean, so a missing value or anything
                    // other than "true" restores the box unchecked.
                    authCheckBox.setChecked(Boolean.parseBoolean(CrcLocalStorage.getPrefValue("m_zzc_crc_ali_zhima_check")));
                    authCheckBox.setOnCheckedChangeListener(this);
                } else {
                    // Without a checkbox, the listener is removed before unchecking, so the stored
                    // choice is not overwritten with false.
                    authCheckBox.setButtonDrawable(null);
                    authCheckBox.setPadding(0, 0, 0, 0);
                    authCheckBox.setOnCheckedChangeListener(null);
                    authCheckBox.setChecked(false);
                }
            } else {
                authCheckBox.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(this.data.preAuth.linkText)) {
                authGoTextView.setVisibility(View.VISIBLE);
                authGoTextView.setText(this.data.preAuth.linkText);
                // The arrow icon, its tint and the click listener are added only when there is a
                // link to open.
                if (!TextUtils.isEmpty(this.data.preAuth.link)) {
                    authGoTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_right_white_03, 0);
                    TextViewCompat.setCompoundDrawableTintMode(authGoTextView, PorterDuff.Mode.SRC_IN);
                    TextViewCompat.setCompoundDrawableTintList(authGoTextView,
                            ColorStateList.valueOf(0xFF00A0E9));
                    authGoTextView.setOnClickListener(this);
                } else {
                    authGoTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    authGoTextView.setOnClickListener(null);
                }
            } else {
                authGoTextView.setVisibility(View.GONE);
            }
        } else {
            authCheckBox.setVisibility(View.GONE);
            authGoTextView.setVisibility(View.GONE);
        }

        updateSearchCustomizationViews();
    }

    @Override
    public void setHeaderVisible(boolean isVisible) {
        super.setHeaderVisible(isVisible);
        localStorage = ZZCLocalStorage.getInstance().getCrcStorage();
        localStorage.setOPlace(isVisible);
        showDiffPlaceAlert(localStorage);
        if (isVisible) {
            refreshReturnLandmarkWidth();
        }
        refreshPickupLandmarkWidth();

        //  重新判断是否是定制城市
        boolean oldIsCustomizationCity = isCustomizationCity;
        isCustomizationCity = false;
        if (this.data != null && this.data.customizationCityCode != null && !this.data.customizationCityCode.isEmpty()) {
            //  判断定制城市代码
            String currentCityCode = CrcLocalStorage.getCityCode();
            //  异地还车时才比较还车城市
            String currentReturnCityCode = isVisible ? CrcLocalStorage.getReturnCityCode() : "";
            for (String customizationCityCode : this.data.customizationCityCode) {
                if (TextUtils.equals(customizationCityCode, currentCityCode) || TextUtils.equals(customizationCityCode, currentReturnCityCode)) {
                    isCustomizationCity = true;
                    break;
                }
            }
        }

        //  改变了才动态更新状态
        if (oldIsCustomizationCity != isCustomizationCity) {
            updateSearchCustomizationViews();
        }
    }

    @Override
    public void onMainImageLoaded() {
        super.onMainImageLoaded();
        
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The choice is persisted as "true" or "false", which render reads back with parseBoolean.
        if (buttonView == authCheckBox) {
            authCheckBox.setChecked(isChecked);
            CrcLocalStorage.putPref("m_zzc_crc_ali_zhima_check", Boolean.toString(isChecked));
        }
    }

    @Override
    public void onClick(View view) {
        // Storage is refreshed first, so validateSearch and openCalendar work against the current
        // instance.
        localStorage = ZZCLocalStorage.getInstance().getCrcStorage();
        Context context = getContext();
        switch (view.getId()) {
            case R.id.pickupDateLayout:
                openCalendar(false, "CrcRentCarFragment");
                break;
            case R.id.pickupCityTv:
            case R.id.pickupCityArrow:
                AppUrlUtils.routeAndOpen(context, CrcLocalStorage.buildCityUrl(true));
                break;
            case R.id.pickupLandmarkTv:
            case R.id.pickupLandmarkArrow:
                AppUrlUtils.routeAndOpen(context, CrcLocalStorage.buildLandmarkUrl(true));
                break;
            case R.id.returnDateLayout:
                openCalendar(true, "CrcRentCarFragment");
                break;
            case R.id.returnCityTv:
            case R.id.returnCityArrow:
                AppUrlUtils.routeAndOpen(context, CrcLocalStorage.buildCityUrl(false));
                break;
            case R.id.returnLandmarkTv:
            case R.id.returnLandmarkArrow:
                AppUrlUtils.routeAndOpen(context, CrcLocalStorage.buildLandmarkUrl(false));
                break;
            // Opens the customization link with the pickup summary appended. Nothing happens if
            // there is no link.
            case R.id.searchCustomizationContainer:
                if (this.data.searchCustomization != null && !TextUtils.isEmpty(this.data.searchCustomization.link)) {
                    AppUrlUtils.routeAndOpen(context, buildSearchCustomizationUrl(this.data.searchCustomization.link));
                    break;
                }
                break;
            case R.id.searchTv:
            // The base search view and the customized search text run the same search, with the
            // current keyword as the extra query.
            case R.id.searchCustomizationTv:
                String keyword = getSearchKeyword();
                openCarRentalSearch(view, keyword);
                break;
            case R.id.authGoTv:
                // Opening the pre-auth page also flags the data for reload and publishes it, so
                // the header can refresh when the user comes back.
                if (this.data.preAuth != null) {
                    AppUrlUtils.routeAndOpen(context, this.data.preAuth.link);
                    this.data.shouldReload = true;
                    publish(this.data);
                }
                break;
            case R.id.searchFeaturedIv:
                //  zzcConfigUrl 优先于 link
                if (searchFeatured != null && !TextUtils.isEmpty(searchFeatured.zzcConfigUrl)) {
                    AppUrlUtils.routeAndOpen(context, searchFeatured.zzcConfigUrl);
                    break;
                }
                // With no keyword, the featured link is opened if there is one. With a keyword, a
                // direct search runs instead.
                SearchFeaturedBean searchFeaturedBean = this.data == null ? null : this.data.searchFeatured;
                String keyword2 = getSearchKeyword();
                if (keyword2 == null) {
                    if (searchFeaturedBean == null || TextUtils.isEmpty(searchFeaturedBean.link)) return;
                    AppUrlUtils.routeAndOpen(context, searchFeaturedBean.link);
                } else {
                    openSearchUrl(view, keyword2);
                }
                break;
        }
    }

    /**
     * The customized layout applies only when the city matched and customization data exists. It
     * hides the normal search, featured images, keyword row and normal backgrounds, sizes and
     * loads the button images, and fills the grid. Otherwise each customized view is hidden and
     * the normal views are restored.
     */
    public final void updateSearchCustomizationViews() {
        if (isCustomizationCity && this.data.searchCustomization != null) {
            //  定制城市和有定制数据了才真定制 start
            if (searchTv != null) {
                searchTv.setVisibility(View.GONE);
            }
            if (searchFeaturedIv != null) {
                searchFeaturedIv.setVisibility(View.GONE);
            }
            if (subFeaturedIv != null) {
                subFeaturedIv.setVisibility(View.GONE);
            }
            if (customizationBlueBg != null) {
                customizationBlueBg.setVisibility(View.VISIBLE);
            }
            if (customizationTopBg != null) {
                customizationTopBg.setVisibility(View.VISIBLE);
            }
            if (whiteViewBg != null) {
                whiteViewBg.setBackgroundResource(R.color.white);

                ViewGroup.LayoutParams marginLayoutParams = whiteViewBg.getLayoutParams();
                if (marginLayoutParams instanceof ConstraintLayout.LayoutParams) {
                    ((ConstraintLayout.LayoutParams) marginLayoutParams).bottomMargin = SizeUtils.dp2px(30f);
                }
                whiteViewBg.setLayoutParams(marginLayoutParams);
            }
            if (keywordLayout2 != null) {
                keywordLayout2.setVisibility(View.GONE);
            }
            if (headerMask != null) {
                headerMask.setVisibility(View.GONE);
            }
            if (blueBg != null) {
                blueBg.setVisibility(View.GONE);
            }
            if (searchCustomizationText != null) {
                searchCustomizationText.setVisibility(View.VISIBLE);
            }
            if (searchCustomizationContainer != null) {
                searchCustomizationContainer.setVisibility(View.VISIBLE);
            }
            CrcHeadersBean.SearchCustomization searchCustomization = this.data.searchCustomization;
            if (searchCustomizationIcon != null) {
                // The height is fixed at 22dp and the width follows the server aspect ratio. For
                // example, if 22dp is 66px, a 60×20 icon is drawn 198px wide. Non-positive sizes
                // keep the layout's own size.
                if (searchCustomization.buttonIconWidth > 0 && searchCustomization.buttonIconHeight > 0) {
                    ViewGroup.LayoutParams params = searchCustomizationIcon.getLayoutParams();
                    params.height = SizeUtils.dp2px(22f);
                    params.width = (int) (params.height * (searchCustomization.buttonIconWidth / (float)searchCustomization.buttonIconHeight));
                    searchCustomizationIcon.setLayoutParams(params);
                }
                ImageLoader.loadForContext(getContext(), searchCustomization.buttonIcon).into(searchCustomizationIcon);
            }
            if (searchCustomizationIv != null) {
                if (searchCustomization.buttonTextImgWidth > 0 && searchCustomization.buttonTextImgHeight > 0) {
                    ViewGroup.LayoutParams params = searchCustomizationIv.getLayoutParams();
                    params.height = SizeUtils.dp2px(17f);
                    params.width = (int) (params.height * (searchCustomization.buttonTextImgWidth / (float)searchCustomization.buttonTextImgHeight));
                    searchCustomizationIv.setLayoutParams(params);
                }
                ImageLoader.loadForContext(getContext(), searchCustomization.buttonTextImg)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@androidx.annotation.Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // 图片加载失败时显示后备图片
                                if (getSearchCustomizationIcon(CrcHeaderHolder.this) != null) {
                                    getSearchCustomizationIcon(CrcHeaderHolder.this).setImageResource(LanguageUtils.isSimplifiedChinese() ? R.drawable.customization_button_text : R.drawable.customization_button_text_hk);
                                }
                                return true;
                            }
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .into(searchCustomizationIv);
            }
            if (searchCustomizationTagIv != null) {
                if (searchCustomization.tagImgWidth > 0 && searchCustomization.tagImgHeight > 0) {
                    ViewGroup.LayoutParams params = searchCustomizationTagIv.getLayoutParams();
                    params.height = SizeUtils.dp2px(17f);
                    params.width = (int) (params.height * (searchCustomization.tagImgWidth / (float)searchCustomization.tagImgHeight));
                    searchCustomizationTagIv.setLayoutParams(params);
                }
                ImageLoader.loadForContext(getContext(), searchCustomization.tagImg).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (getSearchCustomizationTagIcon(CrcHeaderHolder.this) != null) {
                            getSearchCustomizationTagIcon(CrcHeaderHolder.this).setVisibility(View.GONE);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (getSearchCustomizationTagIcon(CrcHeaderHolder.this) != null) {
                            getSearchCustomizationTagIcon(CrcHeaderHolder.this).setVisibility(View.VISIBLE);
                        }
                        return false;
                    }
                }).into(searchCustomizationTagIv);
            }
            if (this.data.customization == null || this.data.customization.customizationList == null || this.data.customization.customizationList.isEmpty()) {
                if (customizationRecycler != null) {
                    customizationRecycler.setVisibility(View.GONE);
                }
            } else {
                if (customizationRecycler != null) {
                    customizationRecycler.setVisibility(View.VISIBLE);
                }
                // A non-positive column count falls back to 3.
                int gridLayout = this.data.customization.gridLayout <= 0 ? 3 : this.data.customization.gridLayout;
                GridLayoutManager layoutManager = (GridLayoutManager) customizationRecycler.getLayoutManager();
                if (layoutManager != null) {
                    layoutManager.setSpanCount(gridLayout);
                    boolean hasBigTitle = !TextUtils.isEmpty(this.data.customization.bigTitle);
                    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            // Only a title at position 0 takes the whole row. For example, with 4
                            // columns and a big title, position 0 spans 4 and every item spans 1.
                            if (!(hasBigTitle) || position != 0) {
                                return 1;
                            } else {
                                return layoutManager.getSpanCount();
                            }
                        }
                    });
                }
                if (talentAdapter != null) {
                    List<Object> dataList = new ArrayList<>();
                    // The title item comes before the items, matching the span lookup's position
                    // 0.
                    if (!TextUtils.isEmpty(this.data.customization.bigTitle)) {
                        CrcHeadersBean.Customization.CustomizationTitleItem titleItem = new CrcHeadersBean.Customization.CustomizationTitleItem(this.data.customization.bigTitle);
                        dataList.add(titleItem);
                    }
                    dataList.addAll(this.data.customization.customizationList);
                    talentAdapter.setItems(dataList);
                }
            }
            //  定制城市和有定制数据了才真定制 end
        } else {
            //  普通模式 start
            if (searchCustomizationText != null) {
                searchCustomizationText.setVisibility(View.GONE);
            }
            if (searchCustomizationContainer != null) {
                searchCustomizationContainer.setVisibility(View.GONE);
            }
            if (searchCustomizationTagIv != null) {
                searchCustomizationTagIv.setVisibility(View.GONE);
            }
            if (customizationBlueBg != null) {
                customizationBlueBg.setVisibility(View.GONE);
            }
            if (customizationTopBg != null) {
                customizationTopBg.setVisibility(View.GONE);
            }
            if (customizationRecycler != null) {
                customizationRecycler.setVisibility(View.GONE);
            }
            if (whiteViewBg != null) {
                whiteViewBg.setBackgroundResource(R.drawable.shape_bg_home_header);
                ViewGroup.LayoutParams marginLayoutParams = whiteViewBg.getLayoutParams();
                if (marginLayoutParams instanceof ConstraintLayout.LayoutParams) {
                    ((ConstraintLayout.LayoutParams) marginLayoutParams).bottomMargin = SizeUtils.dp2px(10f);
                }
                whiteViewBg.setLayoutParams(marginLayoutParams);
            }
            if (searchTv != null) {
                searchTv.setVisibility(View.VISIBLE);
            }
            if (keywordLayout2 != null) {
                keywordLayout2.setVisibility(View.VISIBLE);
            }
            if (headerMask != null) {
                headerMask.setVisibility(View.VISIBLE);
            }
            if (blueBg != null) {
                blueBg.setVisibility(View.VISIBLE);
            }
            //  恢复特色logo文字
            if (searchFeatured != null) {
                super.setSearchFeatured(searchFeatured);
            }
            //  普通模式 end
        }
    }

    /**
     * Returns the text-image view searchCustomizationIv. The load-failure listener uses it to set
     * the fallback drawable.
     */
    public static ImageView getSearchCustomizationIcon(CrcHeaderHolder crcHeaderHolder) {
        return crcHeaderHolder.searchCustomizationIv;
    }

    /**
     * Returns the tag image view, which the tag load listeners show or hide.
     */
    public static ImageView getSearchCustomizationTagIcon(CrcHeaderHolder crcHeaderHolder) {
        return crcHeaderHolder.searchCustomizationTagIv;
    }
}
